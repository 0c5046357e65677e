/*
 * Supplies the cells of a friend-picker grid from a single JSON array: friends followed by
 * contacts, optionally preceded by one tile per social network. getView reuses or inflates a cell,
 * keeps its child views in a FriendHolder stored as the view's tag, and dispatches on the entry's
 * "_type" to a network renderer or to renderContact. Selection state and tile images come from the
 * Friends object passed in. The filter from getFilter matches names against the full list and
 * replaces the filtered array that getCount and getItem read.
 */
package com.solnelix.bonfire.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;
import com.solnelix.bonfire.DisplayHelper;
import com.solnelix.bonfire.Friends;
import com.solnelix.bonfire.Holder.FriendHolder;
import com.solnelix.bonfire.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	/**
	 * Full, unfiltered list; every filter pass starts from it.
	 */
	private JSONArray friends;
  /**
   * What the grid actually shows. It starts as the same array object as friends and is replaced
   * only by publishResults.
   */
  private JSONArray filtered_friends;
	private String TAG = "FRIEND";
	static ProgressDialog pd;
	protected AQuery aq;
	/**
	 * Side length of a square cell, computed once in the constructor and applied to overlays and
	 * thumbnails.
	 */
	protected int grid_item_width;
	JSONArray arrayList, mOriginalValues;
	/**
	 * Index order drives dispatch in getView and the renderers: 0 is Facebook and 1 is Twitter.
	 * The Tumblr branch runs only if a third entry exists.
	 */
	public static String[] social_networks = new String[] { "fb", "twitter" };
	/**
	 * Used for remote thumbnail loads; ratio is set to 1 in the constructor so images come out
	 * square.
	 */
	protected ImageOptions options;
	protected Friends fh;
	private Point display_size;

	public FriendsAdapter(Context c, JSONArray friends, JSONArray contacts, boolean social_included, Friends fh) {
	  this.aq = new AQuery(BonfireConsts.getActivity());
    // Friends come first and contacts after them, so positions follow that order.
    this.friends = BonfireUtil.concatArray(friends, contacts);

    // Each social tile is an object holding only "_type". The tiles are put in front, so with the
    // two networks, 3 friends and 2 contacts there are 7 entries, with tiles at positions 0 and 1.
    if (social_included) {
      JSONArray social = new JSONArray();
  		for (int s = 0; s < social_networks.length; s++) {
  			JSONObject tile = new JSONObject();
  			try {
  				tile.put("_type", social_networks[s]);
  			} catch (JSONException e) {
  			  BonfireLogger.Log(e);
  			}
  			social.put(tile);
  		}
      this.friends = BonfireUtil.concatArray(social, this.friends);
  	}
    
    // No filter has run yet, so the shown list is the full list itself.
    filtered_friends = this.friends;
  	mContext = c;
  	display_size = DisplayHelper.getDisplaySize();
  	// A third of the screen width in pixels (integer division, so 1080 gives 360), less the pixel
  	// size of 6 dp, converted back through getDpFromPx.
  	grid_item_width = BonfireUtil.getDpFromPx(display_size.x / 3 - BonfireUtil.getPxFromDp(6));
  	options = new ImageOptions();
  	options.ratio = 1;
  	this.fh = fh;
  }

	@Override
  public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FriendHolder holder;

		// Only a null convertView is inflated; recycled views are rebound below.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_friend, null);

		}

		// A recycled view already carries its holder, which saves repeated findViewById calls.
		holder = (FriendHolder) v.getTag();

		if (holder == null) {
			holder = new FriendHolder();
			holder.name = (TextView) v.findViewById(R.id.txtTitle);
			holder.thumbnail = (ImageView) v.findViewById(R.id.imgIcon);
			holder.sms_image = (ImageView) v.findViewById(R.id.friendsSms);
			holder.overlay = (ImageView) v.findViewById(R.id.overlay);
		}

		JSONObject item = getItem(position);
		// Entries with "_type" are social tiles. An unrecognised type falls through to contact
		// rendering, as does an entry without the key.
		if (item.has("_type")) {
			try {
				String type = item.getString("_type");
				if (type.equals(social_networks[0])) {
					holder = renderFB(holder);
					holder._type = social_networks[0];
				} else if (type.equals(social_networks[1])) {
					holder = renderTwit(holder);
					holder._type = social_networks[1];
				} else if (social_networks.length > 2 && type.equals(social_networks[2])) {
					holder = renderTumblr(holder);
					holder._type = social_networks[2];
				} else {
					holder = renderContact(item, holder);
					holder._type = "contact";
				}
			} catch (JSONException e) {
			  BonfireLogger.Log(e);
			}
		} else {
			holder = renderContact(item, holder);
			holder._type = "contact";
		}

		// Storing the holder lets the next reuse of this view skip the lookups and carry its
		// _type.
		v.setTag(holder);

		return v;
	}

	protected FriendHolder renderTumblr(FriendHolder holder) {
		aq.id(holder.thumbnail).image(fh.tumblrImage);
		// The pressed background marks a network the user has already selected; the same check
		// appears in the other network renderers.
		if (fh.selectedSocialContains(social_networks[2])) {
			aq.id(holder.overlay).image(fh.tumblrImageBg_pressed).width(grid_item_width)
					.height(grid_item_width);
		} else {
			aq.id(holder.overlay).image(fh.tumblrImageBg).width(grid_item_width)
					.height(grid_item_width);
		}
		aq.id(holder.name).text("Tumlbr");
		// Network tiles never show the SMS marker.
		aq.id(holder.sms_image).gone();
		return holder;
	}

	protected FriendHolder renderTwit(FriendHolder holder) {
		aq.id(holder.thumbnail).image(fh.twitImage);
		if (fh.selectedSocialContains(social_networks[1])) {
			aq.id(holder.overlay).image(fh.twitImageBg_pressed).width(grid_item_width)
					.height(grid_item_width);
		} else {
			aq.id(holder.overlay).image(fh.twitImageBg).width(grid_item_width)
					.height(grid_item_width);
		}
		aq.id(holder.name).text("Twitter");
		aq.id(holder.sms_image).gone();
		return holder;
	}

	protected FriendHolder renderFB(FriendHolder holder) {
		aq.id(holder.thumbnail).image(fh.fbImage);
		if (fh.selectedSocialContains(social_networks[0])) {
			aq.id(holder.overlay).image(fh.fbImageBg_pressed).width(grid_item_width)
					.height(grid_item_width);
		} else {
			aq.id(holder.overlay).image(fh.fbImageBg).width(grid_item_width)
					.height(grid_item_width);
		}
		aq.id(holder.name).text("Facebook");
		aq.id(holder.sms_image).gone();
		return holder;
	}

	/**
	 * The identifier is member_id when present, otherwise phone_number. For example,
	 * {"member_id":"42","phone_number":"555"} yields "42" with the SMS icon hidden. Only
	 * phone-only contacts show the SMS icon.
	 */
	protected FriendHolder renderContact(JSONObject contact, FriendHolder holder) {
		// The icon is reset to visible because a recycled holder may have hidden it while showing
		// another entry.
		aq.id(holder.sms_image).visible();

		try {
			String friend_id = null;
			holder.member = contact;
			if (contact.has("member_id")) {
				friend_id = contact.getString("member_id");
				aq.id(holder.sms_image).gone();
				holder.member_id = friend_id;
			} else if (contact.has("phone_number")) {
				friend_id = contact.getString("phone_number");
				aq.id(holder.sms_image).visible();
				holder.member_id = friend_id;
			} else {
				// Clears any id left on a recycled holder by a previous entry.
				holder.member_id = null;
			}

			// Selected when the whole id or phone number is among the selected friends.
			if (friend_id != null && fh != null && fh.selectedFriendContains(friend_id)) {
				aq.id(holder.overlay).image(fh.contactImageBg_pressed);
			} else {
				aq.id(holder.overlay).image(fh.contactImageBg);
			}

			if (holder.name != null) {
				try {
					// user_name takes precedence over full_name, matching the filter's order.
					if (contact.has("user_name")) {
						holder.name.setText(contact.getString("user_name"));
					} else if (contact.has("full_name")) {
						holder.name.setText(contact.getString("full_name"));
					}
				} catch (JSONException e) {
				  BonfireLogger.Log(e);
				}
			}

			if (holder.thumbnail != null) {
				String profile_url = null;
				try {
					// Member entries carry the photo URL nested under image.full.url; device
					// contacts carry photo_uri instead.
					if (contact.has("image")) {
						profile_url = contact.getJSONObject("image").getJSONObject("full").getString("url");
					} else if (contact.has("photo_uri")) {
						profile_url = contact.getString("photo_uri");
					}
				} catch (JSONException e) {
				  BonfireLogger.Log(e);
				}
				if (profile_url != null) {
					// Content URIs are decoded to a bitmap through BonfireUtil. Any other URL is
					// handed to AQuery with the square-ratio options.
					if (profile_url.contains("content://")) {
						Bitmap bm = BonfireUtil.getContactBitmapFromURI(mContext, Uri.parse(profile_url));
						aq.id(holder.thumbnail).image(bm, 1.0f).width(grid_item_width)
								.height(grid_item_width);
					} else {
						aq.id(holder.thumbnail).image(profile_url, options).width(grid_item_width)
								.height(grid_item_width);
					}
				} else {
					// With no photo, the generic profile drawable fills the cell.
					aq.id(holder.thumbnail).image(R.drawable.profile_generic).width(
							grid_item_width).height(grid_item_width);
				}
			}
		} catch (JSONException e) {
		  BonfireLogger.Log(e);
		}

		return holder;
	}

	@Override
	public int getCount() {
		// Counts the filtered list, so the grid shrinks while a filter is applied.
		return filtered_friends.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject user_friend = null;
		try {
			// An out-of-range position raises JSONException here, and the method then returns
			// null.
			user_friend = filtered_friends.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user_friend;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the filter changes the list.
		return position;
	}

	@Override
	public Filter getFilter() {
		// A new filter is created on each call; all the state it touches lives in the adapter
		// fields.
		return new FriendsFilter();
	}

	private class FriendsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Empty or null text restores the full list, including the social tiles.
			if (prefix == null || prefix.length() == 0) {
				results.values = friends;
				results.count = friends.length();
			} else {
				// The match is a substring test, not a prefix test: "ann" matches "Joanne".
				// user_name is checked in place of full_name when present. Social tiles have
				// neither key, so any non-empty text drops them.
				String prefixString = prefix.toString().toLowerCase();

				JSONArray items = friends;
				int count = items.length();

				JSONArray newItems = new JSONArray();

				for (int i = 0; i < count; i++) {
					try {
						JSONObject item = items.getJSONObject(i);
						if (item.has("user_name")) {
							String user_name = item.getString("user_name").toLowerCase(Locale.US);
							if (user_name.contains(prefixString)) {
								newItems.put(item);
							}
						} else if (item.has("full_name")) {
							String full_name = item.getString("full_name").toLowerCase(Locale.US);
							if (full_name.contains(prefixString)) {
								newItems.put(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				results.values = newItems;
				results.count = newItems.length();
			}

			return results;
		}

	  @Override
	  protected void publishResults(CharSequence prefix, FilterResults results) {
	    // Replaces the shown array; getCount and getItem read it from here on.
	    filtered_friends = (JSONArray) results.values;

	    // An empty result invalidates the data set rather than reporting a change.
	    if (results.count > 0) {
	      notifyDataSetChanged();
	    } else {
	      notifyDataSetInvalidated();
	    }
	  }
	}
}
