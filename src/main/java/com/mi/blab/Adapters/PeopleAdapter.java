/*
 * Shows friends and contacts as one list, friends first, each row with a check box or an add box.
 * A position below the friend count maps to a friend; a later one maps to a contact at the
 * position minus that count. The filter queries both kinds with the same text and swaps both lists
 * in together. Selection lists set through addFriendSelection and addContactSelection decide which
 * rows are checked.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.mi.blab.Holders.PersonViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Model.Person;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends BaseAdapter implements Filterable {
	private BlabInterface blab;

	private Context mContext;
	public List<Friend> friend_list;
	public List<Contact> contacts_list;
	private ArrayList<Person> selection;
	private ArrayList<Friend> friend_selection;
	private ArrayList<Contact> contact_selection;

	public PeopleAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		blab = new BlabInterface();
		contacts_list = blab.getPopularContacts(true);
		friend_list = blab.getFriendsWithoutGroups();
	}

	@Override
	public Object getItem(int position) {
		int friends_size = 0;
		if (friend_list != null) {
			friends_size = friend_list.size();
		}

		// With 3 friends and 5 contacts, position 2 gives friend 2, position 4 gives contact 1,
		// and position 8 gives null because 8 - 3 = 5 is not below 5.
		return (friend_list != null && position < friend_list.size()) ? friend_list
				.get(position)
				: (contacts_list != null && position - friends_size < contacts_list
						.size()) ? contacts_list.get(position - friends_size)
						: null;
	}

	@Override
	public int getCount() {
		// Missing lists count as empty, so the row count is the sum of what is loaded.
		int count = 0;
		if (friend_list != null) {
			count += friend_list.size();
		}
		if (contacts_list != null) {
			count += contacts_list.size();
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		PersonViewHolder viewHolder = null;
		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater
					.inflate(R.layout.view_topten_contact, parent, false);
			viewHolder = new PersonViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (PersonViewHolder) v.getTag();
		}
		Object item = getItem(position);

		if (item != null) {
			String full_name = null;
			boolean contains = false;
			if (viewHolder.person_image_view != null) {
				viewHolder.person_image_view.reset();
			}

			if (item instanceof Friend) {
				Friend friend = (Friend) item;
				full_name = friend.getUser_name();
				friend.getFriendImage();

				// The holder records which item the row shows, and the other field is cleared so
				// at most one of the two is set.
				viewHolder.friend = friend;
				viewHolder.contact = null;
				viewHolder.person_image_view.setFriend(friend);
				// Matched through Friend.equals against the friend selection; a null selection
				// means unchecked.
				if ((friend_selection != null)
						&& (friend_selection.contains(item))) {
					contains = true;
				}
			} else if (item instanceof Contact) {
				Contact contact = (Contact) item;
				full_name = contact.getFull_name();
				contact.getContactImage();

				viewHolder.contact = contact;
				Long.toString(contact.getLookup_id());
				viewHolder.friend = null;
				viewHolder.person_image_view.setContact(contact);
				// Matched the same way, through Contact.equals.
				if ((contact_selection != null)
						&& (contact_selection.contains(item))) {
					contains = true;

				}
			}
			Drawable drawable;
			if (contains) {
				drawable = mContext.getResources().getDrawable(
						R.drawable.check_box);
			} else {
				drawable = mContext.getResources()
						.getDrawable(R.drawable.add_box);
			}

			viewHolder.checkbox.setImageDrawable(drawable);
			viewHolder.name.setText(full_name);
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Both lists are replaced from the single result object, so friends and contacts
				// always reflect the same query.
				PersonsList person_list = (PersonsList) results.values;
				contacts_list = person_list.contacts_list;
				friend_list = person_list.friends_list;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				String query = null;
				if (constraint != null)
					query = constraint.toString();

				PersonsList personsList = new PersonsList();
				personsList.contacts_list = blab.getPopularContacts(query, true);
				// The same query string goes to both lookups, or null when no constraint was
				// given.
				personsList.friends_list = blab.getFriendsWithoutGroups(query);
				results.values = personsList;
				return results;
			}
		};

		return filter;

	}

	/**
	 * Keeps the caller's list itself and does not redraw; the checks update on the next getView
	 * call.
	 */
	public void addContactSelection(ArrayList<Contact> selection) {
		contact_selection = selection;
	}

	public void addFriendSelection(ArrayList<Friend> selection) {
		friend_selection = selection;
	}
}
