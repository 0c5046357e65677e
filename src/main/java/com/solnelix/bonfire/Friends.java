/*
 * Builds a friend picker over the current activity: the constructor inflates the friends layout on
 * top of the content, starts a FriendsTask to fill its list or grid, and wires the header's
 * continue and back buttons. Rows call the add and remove methods to keep three selections: member
 * ids, phone contact objects and social network entries. Each add is guarded by a membership check
 * and tracked as an analytics event, and a header label shows how many friends and contacts are
 * picked. Continue or back removes the view, then notifies every registered listener; continue
 * passes all three selections.
 */
package com.solnelix.bonfire;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.solnelix.bonfire.Listeners.OnFriendsCancel;
import com.solnelix.bonfire.Listeners.OnFriendsContinue;
import com.solnelix.bonfire.Tasks.FriendsTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {

	private static String TAG = "FRIENDS";

	protected boolean friends_included = true;
	protected boolean contacts_included;
	protected boolean social_included;
	private Activity activity;
	private AQuery aq;
	private BonfireREST rest;
	private TrackerClass tracker;
	protected ListView lv;
	protected GridView gv;
	protected Friends fh; // a reference to this general friend helper
	String hashtag = null;

	/*
	 * Img UIs & RES
	 */
	public int contactImageBg = R.drawable.trans;
	public int contactImageBg_pressed = R.drawable.trans;
	public int fbImage = R.drawable.btn_facebook;
	public int fbImageBg = R.drawable.trans;
	public int fbImageBg_pressed = R.drawable.trans;
	public int twitImage = R.drawable.btn_twitter;
	public int twitImageBg = R.drawable.trans;
	public int twitImageBg_pressed = R.drawable.trans;
	public int tumblrImage = R.drawable.btn_tumblr;
	public int tumblrImageBg = R.drawable.trans;
	public int tumblrImageBg_pressed = R.drawable.trans;

	/*
	 * Data
	 */
	private ArrayList<OnFriendsCancel> cancelListeners = new ArrayList<OnFriendsCancel>();
	/**
	 * Listeners are called in registration order; any number can be added and none are ever
	 * removed.
	 */
	private ArrayList<OnFriendsContinue> continueListeners = new ArrayList<OnFriendsContinue>();

	/**
	 * selected_friends holds member id strings, selected_phone_contacts whole contact JSON objects
	 * with a phone_number key, and selected_social objects of the form {network: name}.
	 */
	private JSONArray selected_friends = new JSONArray();
	private JSONArray selected_phone_contacts = new JSONArray();
	private JSONArray selected_social = new JSONArray();
	/*
	 * Event Listeners
	 */
	private View.OnClickListener on_click_continue = new View.OnClickListener() {
		// Reads the fields at click time, so the current selections are passed; selected_social is
		// taken from the field inside the callback.
		public void onClick(View v) {
			OnFriendsContinueCallback(selected_friends, selected_phone_contacts);
		}
	};

	private View.OnClickListener on_click_cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnFriendsCancelCallback();
		}
	};

	/**
	 * The view is removed before listeners run, so a listener sees the picker already gone; the
	 * cancel event is tracked after all listeners return.
	 */
	public void OnFriendsCancelCallback() {
		hide();
		for (OnFriendsCancel cancelListener : this.cancelListeners) {
			cancelListener.onFriendsCancel();
		}
		BonfireConsts.getTracker().track("click_shareCancel");
	}

	/**
	 * The two arguments are passed on as given, while the social selection always comes from this
	 * object's field.
	 */
	public void OnFriendsContinueCallback(JSONArray selected_friends,
			JSONArray selected_contacts) {
		hide();
		for (OnFriendsContinue continueListener : this.continueListeners) {
			continueListener.onFriendsContinue(selected_friends,
					selected_contacts, selected_social);
		}
		BonfireConsts.getTracker().track("click_shareContinue");
	}

	/**
	 * contacts is a Boolean that init unboxes, so passing null throws a NullPointerException.
	 * Construction at once builds the view and starts loading, so BonfireConsts must already hold
	 * the activity, AQuery and tracker.
	 */
	public Friends(Boolean contacts, boolean friends, boolean social) {
		init(contacts, friends, social);
	}

	// removes the friends view from its parent
	private void hide() {
		// Finds the picker root by id and detaches it from its parent; it assumes the view is
		// still attached.
		ViewGroup v = (ViewGroup) aq.id(R.id.activity_friends).getView()
				.getParent();
		v.removeView(aq.id(R.id.activity_friends).getView());
	}

	private void init(boolean contacts, boolean friends, boolean social) {
		friends_included = friends;
		social_included = social;
		contacts_included = contacts;

		this.activity = BonfireConsts.getActivity();
		this.aq = BonfireConsts.getAQuery();
		this.fh = this;

		this.tracker = BonfireConsts.getTracker();
		// Order matters: populate needs lv or gv from setupView, and setOnClicks needs the
		// inflated header views to exist.
		setupView();
		populate();
		setOnClicks();

	}

	public void setOnFriendsCancel(OnFriendsCancel listener) {
		this.cancelListeners.add(listener);
	}

	public void setOnFriendsContinue(OnFriendsContinue listener) {
		this.continueListeners.add(listener);
	}

	// Get & Build a VIEW FOR FRIENDS
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.activity_friends, null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The picker is added over the activity's existing content, filling it.
		activity.addContentView(v, params);

		try {
			// The same friendsList view is read as a list and as a grid; only the cast matching
			// its type succeeds, and the other failure is logged and leaves that field null.
			this.lv = aq.id(R.id.friendsList).getListView();
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
		try {
			this.gv = aq.id(R.id.friendsList).getGridView();
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
	}

	@SuppressWarnings("unused")
	// UNUSED
	private void contactsAllowed() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		if (!sp.contains(ContactsHelper.CONTACTS_ALLOWED)) {
			boolean contacts_allowed = sp.getBoolean(
					ContactsHelper.CONTACTS_ALLOWED, false);
			if (!contacts_allowed) {
				// prompt allowed
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(ContactsHelper.CONTACTS_ALLOWED, false);
				editor.commit();
				DisplayHelper.modal(
						"Find More Friends by allowing Stitch to access your address book?",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean(
										ContactsHelper.CONTACTS_ALLOWED, true);
								editor.commit();
								populate();
							}
						});
			}
		}
	}

	/**
	 * Prefers the ListView; the grid is used only when no list was found, and nothing loads if
	 * neither exists.
	 */
	protected void populate() {
		if (lv != null) {
			new FriendsTask(fh, contacts_included, friends_included,
					social_included, lv).execute();
		} else if (gv != null) {
			new FriendsTask(fh, contacts_included, friends_included,
					social_included, gv).execute();
		}

	}

	private void setOnClicks() {
		aq.id(R.id.headerFriendsContinue)
				.clicked(on_click_continue);
		aq.id(R.id.headerFriendsBack).clicked(on_click_cancel);
	}

	/**
	 * Social selections are not counted: two members and one contact show "(3)", and zero hides
	 * the label.
	 */
	private void updateFriendCount() {
		int count = selected_friends.length()
				+ selected_phone_contacts.length();
		if (count > 0) {
			aq.id(R.id.headerFriendsSelected).visible();
			String num_selected = "(" + count + ")";
			aq.id(R.id.headerFriendsSelected).text(num_selected);
		} else {
			aq.id(R.id.headerFriendsSelected).invisible();
		}
	}

	public void addSelectedFriend(String member_id) {
		// The duplicate check matches only a whole id, so an id already selected is never added
		// twice.
		if (friendSelected(member_id) == false) {
			selected_friends.put(member_id);
			tracker.track("click_postFriendAdd", new JSONObject());
		}
		updateFriendCount();
	}

	public void removeSelectedFriend(String member_id) {
		if (friendSelected(member_id) == true) {
			selected_friends = BonfireUtil.removeItemFromJSONArray(
					selected_friends, member_id);
			tracker.track("click_postFriendRemove", new JSONObject());
		}
		updateFriendCount();
	}

	/**
	 * A contact without a phone_number key throws JSONException, which is printed; nothing is
	 * added but the count is still refreshed.
	 */
	public void addContactFriend(JSONObject contact) {
		try {
			String phone_number = contact.getString("phone_number");

			// Contacts are deduplicated by a selected contact having the same "phone_number", the
			// key that removal below matches on.
			if (contactSelected(phone_number) == false) {
				selected_phone_contacts.put(contact);
				tracker.track("click_postContactAdd", new JSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateFriendCount();
	}

	/**
	 * Removal matches on phone_number, the same key used when adding, so the passed object need
	 * not be the one stored.
	 */
	public void removeContactFriend(JSONObject contact) {
		try {
			String phone_number = contact.getString("phone_number");
			if (contactSelected(phone_number) == true) {
				selected_phone_contacts = BonfireUtil
						.removeItemFromJSONArrayOfJSONObjects(
								selected_phone_contacts, "phone_number",
								phone_number);
				tracker.track("click_postContactRemove");
			}
		} catch (JSONException e) {
			BonfireLogger.Log(e);
		}
		updateFriendCount();
	}

	/**
	 * Adds {network: name} unless selectedSocialContains reports it; social picks do not change
	 * the header count.
	 */
	public void addSocial(String network) {
		JSONObject social = new JSONObject();
		if (selectedSocialContains(network) == false) {
			try {
				social.put("network", network);
				selected_social.put(social);
				tracker.track("click_postSocialAdd");
			} catch (JSONException e) {
				BonfireLogger.Log(e);
			}
		}
	}

	public void removeSocial(String network) {
		if (selectedSocialContains(network)) {
			selected_social = BonfireUtil
					.removeItemFromJSONArrayOfJSONObjects(selected_social,
							"network", network);
			tracker.track("click_postSocialRemove");
		}
	}

	public boolean selectedFriendContains(String member_id) {
		// The search covers both selected members and selected phone contacts' numbers, each
		// matched whole.
		return friendSelected(member_id) || contactSelected(member_id);
	}

	private boolean friendSelected(String member_id) {
		// Membership is derived by comparing lengths: true when the array without member_id is
		// shorter than selected_friends.
		return BonfireUtil.removeItemFromJSONArray(selected_friends, member_id).length() < selected_friends.length();
	}

	/**
	 * Same length test over the contact objects, matched on their phone_number value.
	 */
	private boolean contactSelected(String phone_number) {
		return BonfireUtil.removeItemFromJSONArrayOfJSONObjects(selected_phone_contacts, "phone_number",
				phone_number).length() < selected_phone_contacts.length();
	}

	/**
	 * Tests for the network name as a substring of the serialized array text, for example "tumblr"
	 * matches once {"network":"tumblr"} is present.
	 */
	public boolean selectedSocialContains(String network) {
		boolean contains = false;
		JSONArray selected_social = getSelectedSocial();
		if (selected_social.toString().contains(network)) {
			contains = true;
		}
		return contains;
	}

	/**
	 * Joins member ids and contact objects into one array, so its elements are of mixed types;
	 * social picks are not included.
	 */
	public JSONArray getSelectedFriends() throws JSONException {
		return BonfireUtil.concatArray(selected_friends,
				selected_phone_contacts);
	}

	public JSONArray getSelectedSocial() {
		return selected_social;
	}

}
