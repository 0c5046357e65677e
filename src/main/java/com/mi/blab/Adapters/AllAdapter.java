/*
 * Builds two lists through load: friends from BlabInterface, then contacts with no matching
 * friend. Both refresh and the Filter call load, with refresh passing no query and the Filter
 * passing the typed text. Positions run through the friends first and then the contacts. Each
 * row's icon comes from the status of the record it shows.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.mi.blab.Holders.PersonViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every friend and group, then every contact that is not a friend, hidden ones (status 2)
 * included; the check box shows whether a row is shown on the home grid.
 */
public class AllAdapter extends BaseAdapter implements Filterable {
	private BlabInterface blab;
	private Context mContext;
	private List<Friend> friend_list;
	private List<Contact> contacts_list;

	public AllAdapter(Context mContext) {
		this.mContext = mContext;
		blab = new BlabInterface();
		refresh();
	}

	public void refresh() {
		PersonsList list = load(null);
		friend_list = list.friends_list;
		contacts_list = list.contacts_list;
		notifyDataSetChanged();
	}

	/**
	 * A contact whose lookup id equals some friend's contact id is dropped, so a person with both
	 * records appears once, as the friend.
	 */
	private PersonsList load(String query) {
		PersonsList list = new PersonsList();
		list.friends_list = new ArrayList<Friend>(blab.getFriends(query, true));
		HashSet<Long> friendContacts = new HashSet<Long>();
		for (Friend friend : list.friends_list) {
			friendContacts.add(friend.getContact_id());
		}
		list.contacts_list = new ArrayList<Contact>();
		for (Contact contact : blab.getContacts(null, query, true)) {
			if (!friendContacts.contains(contact.getLookup_id())) {
				list.contacts_list.add(contact);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return friend_list.size() + contacts_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the friends index into contacts: with 3 friends, position 4 is
		// contacts.get(1).
		return position < friend_list.size() ? friend_list.get(position) : contacts_list.get(position - friend_list.size());
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so they change whenever the lists are reloaded.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_topten_contact, parent, false);
			v.setTag(new PersonViewHolder(v));
		}
		PersonViewHolder viewHolder = (PersonViewHolder) v.getTag();
		Object item = getItem(position);
		// Holders are reused across rows, so the image is reset, and whichever of friend or
		// contact does not apply is cleared so it does not linger from an earlier row.
		viewHolder.person_image_view.reset();
		Integer status;
		if (item instanceof Friend) {
			viewHolder.friend = (Friend) item;
			viewHolder.contact = null;
			viewHolder.name.setText(viewHolder.friend.getUser_name());
			viewHolder.person_image_view.setFriend(viewHolder.friend);
			status = viewHolder.friend.get_status();
		} else {
			viewHolder.friend = null;
			viewHolder.contact = (Contact) item;
			viewHolder.name.setText(viewHolder.contact.getFull_name());
			viewHolder.person_image_view.setContact(viewHolder.contact);
			status = viewHolder.contact.get_status();
		}
		// Status is an Integer that may be null. The null check comes first because comparing a
		// null Integer with the int constant would unbox it and throw. Rows with that status get
		// the add icon, all others the check icon.
		boolean hidden = status != null && status == BlabDao.STATUS_DELETED;
		viewHolder.checkbox.setImageResource(hidden ? R.drawable.add_box : R.drawable.check_box);
		return v;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				PersonsList list = (PersonsList) results.values;
				friend_list = list.friends_list;
				contacts_list = list.contacts_list;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = load(constraint == null ? null : constraint.toString());
				return results;
			}
		};
	}
}
