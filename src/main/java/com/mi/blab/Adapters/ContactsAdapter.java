/*
 * Lists contacts from BlabInterface's popular-contacts query and marks each row by whether it is
 * in a selection list the caller hands in. The constructor loads the unfiltered list. The Filter
 * reruns the query with the typed text and swaps the result in. setSelection redraws after the
 * caller changes the selection.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import com.mi.blab.Holders.TopTenViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Popular contacts for the top-N pick, checked when in the selection. Filtering replaces the list
 * with the query's results.
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {
	private BlabInterface blab;
	private Context mContext;
	private List<Contact> contacts_list;
	private ArrayList<Contact> selection;

	public ContactsAdapter(Context mContext) {
		this.mContext = mContext;
		blab = new BlabInterface();
		contacts_list = blab.getPopularContacts(true);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for any position outside the list.
		return (contacts_list == null) ? 0 : contacts_list.size();
	}

	@Override
	public Contact getItem(int position) {
		return (contacts_list != null && position < contacts_list.size() && position >= 0) ? contacts_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled view is reused with its holder tag only when its class is exactly
		// RelativeLayout; any other view is replaced by a new inflation.
		if (v == null || v.getClass() != RelativeLayout.class) {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_topten_contact, parent, false);
			v.setTag(new TopTenViewHolder(v));
		}
		TopTenViewHolder viewHolder = (TopTenViewHolder) v.getTag();
		Contact contact = getItem(position);
		// With no contact at the position, the view is returned unchanged.
		if (contact != null) {
			viewHolder.personImageView.reset();
			viewHolder.name.setText(contact.getFull_name());
			viewHolder.personImageView.setContact(contact);
			// A null selection checks nothing. Otherwise the icon follows the selection list's
			// contains.
			viewHolder.checkbox.setImageResource(selection != null && selection.contains(contact) ? R.drawable.check_box : R.drawable.add_box);
		}
		return v;
	}

	public void setSelection(ArrayList<Contact> selection) {
		this.selection = selection;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The query result replaces the list wholesale on the main thread, after
				// performFiltering has finished off it.
				contacts_list = (List<Contact>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = blab.getPopularContacts(constraint == null ? null : constraint.toString(), true);
				return results;
			}
		};
	}
}
