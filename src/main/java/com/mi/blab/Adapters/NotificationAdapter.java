/*
 * Supplies rows for the list of notifications, posts loaded through BlabInterface.getOrderedPosts
 * or handed in as a LazyList by swapNotifications. getView sets the direction label, a status word
 * chosen from the post's status and whether it is outgoing, a relative time, and the friend's name
 * and image. Unwatched incoming posts get a highlighted background.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.blab.BlabUtil;
import com.mi.blab.Holders.NotificationViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import de.greenrobot.dao.query.LazyList;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private final Context mContext;
	private final BlabInterface blab;
	private List<Post> notifications;

	public NotificationAdapter(Context context) {
		super();
		mContext = context;
		blab = new BlabInterface();
		update();
	}
	
	/**
	 * Replaces the list and redraws at once, unlike update, which only reloads.
	 */
	public void swapNotifications(LazyList<Post> posts){
		notifications = posts;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the list, so a caller other than the constructor must call
	 * notifyDataSetChanged afterwards.
	 */
	public void update(){
		notifications = blab.getOrderedPosts();
	}

	@Override
	public Post getItem(int position) {
		int size = 0;
		if (notifications != null)
			size = notifications.size();

		// Positions past the end give null, which getView handles by logging and asking for a
		// redraw.
		return (size > position) ? notifications.get(position) : null;
	}

	@Override
	public int getCount() {
		return (notifications != null) ? notifications.size() : 0;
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

		Post post = getItem(position);
		// Clears the highlight a recycled row may still carry from an unwatched post.
		viewHolder.row.setBackgroundResource(0);
		if (post != null) {
			// Placeholder kept only for statuses the switches below leave unhandled.
			viewHolder.status.setText("missing: " + post.get_status() + " - " + post.get_indicator_status()); 
			// For outgoing posts, an active post reads Sent until the other side has viewed it;
			// processing, pending and waiting all read Sending.
			if (post.isFromMe()) {
				viewHolder.direction.setText("To");
				switch (post.get_status()) {
				case BlabDao.STATUS_ACTIVE:
					if (post.getViewed_by_other_dttm() == null) {
						viewHolder.status.setText("Sent");
					} else {
						viewHolder.status.setText("Watched");
					}
					break;
				case BlabDao.STATUS_PROCESSING:
					viewHolder.status.setText("Sending");
					break;
				case BlabDao.STATUS_FAILED:
					viewHolder.status.setText("Failed");
					break;
				case BlabDao.STATUS_PENDING:
				case BlabDao.STATUS_WAITING:
					viewHolder.status.setText("Sending");
					break;
				}
			} else {
				viewHolder.direction.setText("From");
				switch (post.get_status()) {
				// For incoming posts, active means not watched yet, so the row is highlighted;
				// pending-delete and deleted posts read Watched.
				case BlabDao.STATUS_ACTIVE:
					viewHolder.status.setText("Tap to Watch!");
					viewHolder.row
							.setBackgroundResource(R.drawable.row_background);
						break;
				case BlabDao.STATUS_PENDING_DELETE:
				case BlabDao.STATUS_DELETED:
					viewHolder.status.setText("Watched");
					break;
				}
				
			}

			Long created_ts = post.getCreated_ts();
			if (created_ts != null && viewHolder.time != null) {
				viewHolder.time.setText(BlabUtil.timestampToAgoShort(
						BonfireConsts.getContext(), created_ts));
			}
			Friend friend = post.getFriend();
			// With no friend attached, the name and image are left as they were.
			if (friend != null) {
				viewHolder.name.setText(friend.getUser_name());
				viewHolder.image.setFriend(friend);
				viewHolder.roundedImage.setRadius(0);
			}
		} else {
			BonfireLogger
					.Log("holder is null and it should never be so doing a notifyDataSetChanged");
			notifyDataSetChanged();
		}
		v.setTag(viewHolder);
		return v;
	}
}
