/*
 * Supplies the rows for a list of posts exchanged with one friend or group, loaded through
 * BlabInterface.getHistory. all_posts keeps the full history, and posts holds what the list shows.
 * That is every post, or, while filterLikes is set (the default), only the posts with a positive
 * like count. getView fills each row with a status word, a relative time, a sender name and a
 * preview image. When the preview file is not on disk, an ImageLoadTask is started with this
 * adapter and the row position. setImage then places a bitmap into the image view that imageViews
 * records for that position.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import uk.co.senab.bitmapcache.BitmapLruCache;
import com.mi.blab.BlabApplication;
import com.mi.blab.BlabUtil;
import com.mi.blab.DAO;
import com.mi.blab.Holders.NotificationViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Tasks.ImageLoadTask;
import com.mi.blab.Views.RoundedImageView;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private final Context mContext;
	private final BlabInterface blab;
	private boolean isGroup;
	private Long friendId = null;
	private List<Post> posts;
	private List<Post> all_posts;
	private final BitmapLruCache mCache;
	/**
	 * Maps a list position to the rounded image view currently drawing it, so setImage can find
	 * the right row by position alone.
	 */
	private HashMap<Integer, RoundedImageView> imageViews;
	private Friend friend;
	private boolean filterLikes = true;
	
	public HistoryAdapter(Context context, Long friendId) {
		super();
		mContext = context;
		isGroup = false;
		this.friendId = friendId;
		blab = new BlabInterface();
		// update() runs before mCache and imageViews are assigned; it only needs blab and
		// friendId, which are already set.
		update();
		FriendDao blabFriendDao = DAO.getInstance().getFriendDao();
		Friend friend = blabFriendDao.load(friendId);
		// A non-null group client id marks the conversation as a group, which makes getView label
		// rows with each post's own user name.
		if(friend.getGroup_client_id()!=null){
			isGroup = true;
		}
		mCache = BlabApplication.getApplication(context).getBitmapCache();
		imageViews= new HashMap<Integer,RoundedImageView>();
	}

	public void update() {
		all_posts = blab.getHistory(friendId);
		if (filterLikes) {
			populateLikes();
		} else {
			posts = all_posts;
		}
	}
	
	/**
	 * Builds a new list rather than filtering in place, so all_posts stays complete for
	 * countLikes, getTotalCount and switching the filter off. A null like count counts as not
	 * liked, so like counts [null, 0, 2] keep one post.
	 */
	public void populateLikes(){
		posts = new ArrayList<Post>();
		for (Post p : all_posts) {
			if(p.getLike_cnt() != null && p.getLike_cnt() > 0){
				posts.add(p);
			}
		}
	}
	
	/**
	 * Uses the same rule as populateLikes but always over all_posts, so the result does not depend
	 * on whether the filter is on.
	 */
	public int countLikes(){
		int likes = 0;
		for (Post p : all_posts) {
			if(p.getLike_cnt() != null && p.getLike_cnt() > 0){
				likes++;
			}
		}
		return likes;
	}

	@Override
	public Post getItem(int position) {
		int size = 0;
		if (posts != null){
			size = posts.size();
		}

		// A position at or past the end yields null instead of throwing; getView treats null by
		// logging and requesting a redraw.
		return (size > position) ? posts.get(position) : null;
	}

	@Override
	public int getCount() {
		return (posts != null) ? posts.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		NotificationViewHolder viewHolder = null;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.view_notification, parent, false);
			viewHolder = new NotificationViewHolder(v);

		} else {
			viewHolder = (NotificationViewHolder) v.getTag();
		}
		// A holder with a lastPosition above -1 already showed another row. Dropping that entry
		// stops a bitmap for the old position from landing on this reused view.
		if (viewHolder.lastPosition > -1) {
			imageViews.remove(viewHolder.lastPosition);
		}
		imageViews.put(position,viewHolder.roundedImage);
		viewHolder.lastPosition = position;
		
		Post post = getItem(position);
		// Clears any unread highlight left on a recycled row before the status logic decides
		// whether to set it again.
		viewHolder.row.setBackgroundResource(0);
		viewHolder.direction.setText(BonfireConsts.getActivity().getString(R.string.From));
		if (post != null) {
			// Placeholder that the branches below overwrite; it stays visible only for a status
			// the switch does not handle.
			viewHolder.status.setText("missing: " + post.get_status() + " - " + post.get_indicator_status()); 
			boolean fromMe = post.isFromMe();
			
			// A post counts as outgoing only when it is from me and not to me; a post to myself
			// falls through to the incoming branch.
			if(fromMe && !post.isToMe()){		
				// A liked outgoing post shows Loved whatever its delivery status.
				if(post.getLike_cnt() != null && post.getLike_cnt() > 0){
					viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Loved)); 
				}else{
					switch (post.get_status()) {
					case BlabDao.STATUS_FAILED:
						viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Failed));
						break;
					case BlabDao.STATUS_ACTIVE:
						if (post.getViewed_by_other_dttm() == null) {
							viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Sent_word));
						} else {
							viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Watched));
						}
						break;
					case BlabDao.STATUS_PROCESSING: // sending
					case BlabDao.STATUS_PENDING:
					case BlabDao.STATUS_WAITING:
						viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Sending_word));
						break;
					}
				}	
			} else {
			// An incoming post not yet viewed by me gets the lower-case sent word and the
			// highlighted background.
			if(post.getViewed_by_me_dttm() == null){
				viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Sent_word).toLowerCase());
				viewHolder.row.setBackgroundResource(R.drawable.row_background);	
			} else {
				if(post.getLike_cnt() != null && post.getLike_cnt() > 0){
					viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Loved));
				} else {
					viewHolder.status.setText(BonfireConsts.getActivity().getString(R.string.Watched));
				}
					
			}
				}

			Long created_ts = post.getCreated_ts();
			if (created_ts != null && viewHolder.time != null) {
				viewHolder.time.setText(BlabUtil.timestampToAgoShort(
						BonfireConsts.getContext(), created_ts));
			}
			Friend friend = post.getFriend();
			// In a group the name comes from the post's user; when the post has no user, the name
			// is not set.
			if (isGroup) {
				
				User user =  post.getUser();
				if(user != null){
					if(fromMe){
						viewHolder.name.setText("me");
					} else {
						viewHolder.name.setText(user.getUser_name());
					}
				}
				
			} else {
				if(fromMe){
					viewHolder.name.setText("me");
				}else if (friend != null) {	
					viewHolder.name.setText(friend.getUser_name());
				}	
			}
			
			
			List<Media> medias = post.getMedia();
			boolean set = false;
			// Only the first media item of a post supplies the preview.
			if (medias != null && medias.size() > 0) {
				Media media = medias.get(0);
				if (media.getPreview_path() != null) {
					File file = new File(media.getPreview_path());
					if (file != null) {
						if (file.exists()) {
							BonfireLogger.Log("checker"+viewHolder.name.getText()+"path: "+Uri.fromFile(file));
							viewHolder.image.setImage(Uri.fromFile(file));
							set = true;
						}
					}
				}
				// With no local preview, the image is cleared first so the row does not keep a
				// previous picture while the background load for this position runs.
				if (set == false) {
					viewHolder.roundedImage.setImageBitmap(null);
					new ImageLoadTask(media.getPreview_url(), this, mCache,
							position).execute(null, null);
				}
			}
			
			viewHolder.roundedImage.setRadius(0);
		} else {
			BonfireLogger
					.Log("holder is null and it should never be so doing a notifyDataSetChanged");
			notifyDataSetChanged();
		}
		// The holder is stored on every pass so a freshly inflated view carries it when recycled.
		v.setTag(viewHolder);
		return v;
	}

	/**
	 * A position missing from imageViews means no row currently shows it, so the bitmap is only
	 * logged and dropped.
	 */
	public void setImage(int position, Bitmap result) {
		RoundedImageView imageview = imageViews.get(position);
		if(imageview != null){
			imageview.setImageBitmap(result);
			BonfireLogger.Log("setting image bitmap");
		}else{
			BonfireLogger.Log("image doesn't exist at position bitmap");
		}
		
	}
	
	/**
	 * Acts only on a real change and rebuilds posts from the cached all_posts without querying the
	 * history again.
	 */
	public void setFilterLikes(boolean filterLikes){
		if(this.filterLikes != filterLikes){
			this.filterLikes = filterLikes;
			if(this.filterLikes)
				populateLikes();
			else
				posts = all_posts;
			
			notifyDataSetChanged();	
		}
	}

	/**
	 * Counts the whole history, ignoring the likes filter.
	 */
	public int getTotalCount() {
		return (all_posts != null) ? all_posts.size() : 0;
	}

}
