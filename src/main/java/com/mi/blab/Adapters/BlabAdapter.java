/*
 * Flattens friends, groups and contacts into one list of grid items, for a grid with sticky
 * headers. Two parallel lists record which sections are present and how many items each holds. The
 * swap methods take fresh query results: swapping friends or contacts rebuilds the flattened
 * lists, while swapping inbox or outbox only redraws, since those affect counts and badges, not
 * layout. Header index i covers sectionCounts.get(i) consecutive items, in the order given by
 * sections.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.blab.Holders.ContactHeaderHolder;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.InboxInterface;
import com.mi.blab.Interfaces.OutboxInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.StickyGridHeadersBaseAdapter;
import com.mi.blab.Views.BadgeView;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The home grid: a friends section (add-friend tile first), a groups section (add-group tile
 * first) and, when there are any, a contacts section. Contacts that are already friends show only
 * as friends. Tiles carry the unread count from the inbox and the state of the last sent post.
 */
public class BlabAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
	static final int FRIENDS = 0;
	static final int GROUPS = 1;
	static final int CONTACTS = 2;

	private Scene scene;
	private Context mContext;
	private List<Friend> friends;
	private List<Contact> contacts;
	private InboxInterface inbox;
	private OutboxInterface outbox;

	// flattened items: Integer tile type, Friend or Contact
	private List<Object> items = new ArrayList<Object>();
	/**
	 * Holds the section constants of the headers that exist, in display order; sectionCounts holds
	 * each one's item count at the same index.
	 */
	private List<Integer> sections = new ArrayList<Integer>();
	private List<Integer> sectionCounts = new ArrayList<Integer>();

	public BlabAdapter(Scene scene) {
		this.scene = scene;
		this.mContext = (Context) scene;
		rebuild();
	}

	public void swapFriendsList(LazyList<Friend> list) {
		// The lazy list is copied into an ArrayList, so the grid keeps these rows until the next
		// swap. Null empties that part of the grid.
		friends = list == null ? null : new ArrayList<Friend>(list);
		rebuild();
	}

	public void swapContactList(LazyList<Contact> list) {
		contacts = list == null ? null : new ArrayList<Contact>(list);
		rebuild();
	}

	public void swapInbox(LazyList<Post> list) {
		inbox = list == null ? null : new InboxInterface(list);
		notifyDataSetChanged();
	}

	public void swapOutbox(LazyList<Post> list) {
		outbox = list == null ? null : new OutboxInterface(list);
		notifyDataSetChanged();
	}

	public InboxInterface getInbox() {
		return inbox;
	}

	/**
	 * A friend with a group client id goes to the groups section. Other friends go to the friends
	 * section and record their contact id, and contacts whose lookup id was recorded are left out.
	 * The add tiles come first, so the friends and groups sections are never empty, while the
	 * contacts section can be. For example, 2 friends, 1 group and no contacts give sections
	 * [FRIENDS, GROUPS], counts [3, 2] and 5 items.
	 */
	private void rebuild() {
		List<Object> friendItems = new ArrayList<Object>();
		List<Object> groupItems = new ArrayList<Object>();
		List<Object> contactItems = new ArrayList<Object>();
		friendItems.add(ContactViewHolder.ADD_FRIEND);
		groupItems.add(ContactViewHolder.ADD_GROUP);
		HashSet<Long> friendContacts = new HashSet<Long>();
		if (friends != null) {
			for (Friend friend : friends) {
				if (friend.getGroup_client_id() != null) {
					groupItems.add(friend);
				} else {
					friendItems.add(friend);
					if (friend.getContact_id() != null) {
						friendContacts.add(friend.getContact_id());
					}
				}
			}
		}
		if (contacts != null) {
			for (Contact contact : contacts) {
				if (!friendContacts.contains(contact.getLookup_id())) {
					contactItems.add(contact);
				}
			}
		}
		// The three lists are cleared together and refilled in section order, which keeps header
		// indexes, counts and item positions aligned.
		items.clear();
		sections.clear();
		sectionCounts.clear();
		addSection(FRIENDS, friendItems);
		addSection(GROUPS, groupItems);
		addSection(CONTACTS, contactItems);
		notifyDataSetChanged();
	}

	private void addSection(int section, List<Object> sectionItems) {
		// An empty section gets no header and adds no items.
		if (sectionItems.size() > 0) {
			sections.add(section);
			sectionCounts.add(sectionItems.size());
			items.addAll(sectionItems);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getNumHeaders() {
		return sections.size();
	}

	@Override
	public int getCountForHeader(int header) {
		return sectionCounts.get(header);
	}

	@Override
	public View getHeaderView(int header, View view, ViewGroup parent) {
		ContactHeaderHolder holder;
		// A recycled view is reused only when its tag is a header holder; any other view is
		// replaced by a fresh inflation.
		if (view == null || !(view.getTag() instanceof ContactHeaderHolder)) {
			view = LayoutInflater.from(mContext).inflate(R.layout.view_contact_header, parent, false);
			holder = new ContactHeaderHolder();
			holder.header = (TextView) view.findViewById(R.id.header);
			holder.hint = (RelativeLayout) view.findViewById(R.id.hint);
			holder.hint_text = (TextView) view.findViewById(R.id.hint_text);
			holder.arrow_hint = (LinearLayout) view.findViewById(R.id.arrow_hint);
			holder.arrow_hint_text = (TextView) view.findViewById(R.id.arrow_hint_text);
			view.setTag(holder);
		} else {
			holder = (ContactHeaderHolder) view.getTag();
		}
		int section = sections.get(header);
		holder.header.setText(section == FRIENDS ? R.string.friends : section == GROUPS ? R.string.groups : R.string.menu_contacts);
		// The group-send hint shows after a group was made in the tutorial, until the first long press.
		boolean hint = section == GROUPS && PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("show_group_send_tutorial", false);
		holder.hint.setVisibility(hint ? View.VISIBLE : View.GONE);
		holder.hint_text.setText(R.string.hint_group_send);
		// This adapter hides the arrow hint on every call.
		holder.arrow_hint.setVisibility(View.GONE);
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.view_contact, parent, false);
		}
		// A new holder is made on each call, even for a recycled view, so no count or reference
		// carries over from the row the view showed before.
		ContactViewHolder holder = new ContactViewHolder(view);
		view.setTag(holder);
		holder.contactImageView.reset();
		// The count bubble starts hidden and is shown only for a friend or group with unread inbox
		// posts.
		holder.count.setVisibility(View.GONE);
		Object item = getItem(position);
		Post last = null;
		if (item instanceof Integer) {
			// An Integer item is one of the add tiles, and its type picks the label.
			holder.setType((Integer) item);
			holder.name.setText(holder.getType() == ContactViewHolder.ADD_FRIEND ? R.string.add_friend_normal : R.string.create_group_single_line);
			holder.contactImageView.setImage(R.drawable.add_box);
		} else if (item instanceof Friend) {
			holder.friend = (Friend) item;
			holder.name.setText(holder.friend.getUser_name());
			holder.contactImageView.setFriend(holder.friend);
			if (inbox != null) {
				holder.inbox_cnt = (int) inbox.getUnreadCountForFriendId(holder.friend.getId());
			}
			if (holder.inbox_cnt > 0) {
				holder.count.setText(String.valueOf(holder.inbox_cnt));
				holder.count.setVisibility(View.VISIBLE);
			}
			last = outbox == null ? null : outbox.getLastPostForFriend(holder.friend);
		} else {
			holder.contact = (Contact) item;
			holder.name.setText(holder.contact.getFull_name());
			holder.contactImageView.setContact(holder.contact);
			last = outbox == null ? null : outbox.getLastPostForContact(holder.contact);
		}
		int state = badgeState(last);
		// outbox_cnt only records whether a last post exists, as 0 or 1.
		holder.outbox_cnt = last == null ? 0 : 1;
		holder.badge.setState(state);
		// The layout may have no spinner. When it does, the spinner shows only while the post is
		// sending.
		if (holder.spinner != null) {
			holder.spinner.setVisibility(state == BadgeView.SENDING ? View.VISIBLE : View.GONE);
		}
		return view;
	}

	/**
	 * Badge for the last sent post; a cleared indicator (0) shows none. Status 3 failed, 1/4/6
	 * sending, 0 sent or seen once the other side viewed it.
	 */
	static int badgeState(Post post) {
		// A missing status or indicator means no badge. This check also keeps the switch below
		// from unboxing a null status.
		if (post == null || post.get_status() == null || post.get_indicator_status() == null || post.get_indicator_status() == 0) {
			return BadgeView.NO_MESSAGES;
		}
		switch (post.get_status()) {
			case BlabDao.STATUS_FAILED:
				return BadgeView.FAILED;
			case BlabDao.STATUS_PROCESSING:
			case BlabDao.STATUS_PENDING:
			case BlabDao.STATUS_WAITING:
				return BadgeView.SENDING;
			case BlabDao.STATUS_ACTIVE:
				return post.getViewed_by_other_dttm() == null ? BadgeView.SENT : BadgeView.SEEN;
		}
		// Any status not listed in the switch shows no badge.
		return BadgeView.NO_MESSAGES;
	}
}
