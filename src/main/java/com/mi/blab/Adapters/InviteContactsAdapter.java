/*
 * Lists popular contacts from BlabInterface so the user can pick people to invite. Each row shows
 * a check box or an add box depending on whether the contact is in the selection list set by
 * setSelection. The filter queries popular contacts again with the typed text and swaps the result
 * into contacts_list.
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
import android.widget.RelativeLayout;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.mi.blab.Holders.TopTenViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;

import java.util.ArrayList;
import java.util.List;

@EBean
public class InviteContactsAdapter extends BaseAdapter implements Filterable {
	private BlabInterface blab;
	@RootContext
	Context mContext;
	/**
	 * Replaced wholesale by reload and by filter results, never edited in place.
	 */
	public List<Contact> contacts_list;
	private ArrayList<Contact> selection;

	public InviteContactsAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		blab = new BlabInterface();
		contacts_list = blab.getPopularContacts(true);
	}
	
	public void reload() {
		contacts_list = blab.getPopularContacts(true);
		// Invalidated rather than changed, so the list treats the previous data as no longer
		// valid.
		this.notifyDataSetInvalidated();
	}

	@Override
	public Contact getItem(int position) {

		// Negative or too-large positions give null, and getView then leaves the row's contents
		// unchanged.
		return (contacts_list != null && position < contacts_list.size() && position >= 0) ? contacts_list.get(position) : null;
	}

	@Override
	public int getCount() {
		return (contacts_list == null) ? 0 : contacts_list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled view is reused only when its class is exactly RelativeLayout; any other view
		// is replaced by a fresh inflation that stores its holder in the tag.
		if (v == null || v.getClass() != RelativeLayout.class) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater
					.inflate(R.layout.view_topten_contact, parent, false);
			TopTenViewHolder viewHolder = new TopTenViewHolder(v);
			v.setTag(viewHolder);
		}
		TopTenViewHolder viewHolder = (TopTenViewHolder) v.getTag();
		Contact contact = getItem(position);
		
		if(contact!=null){
			viewHolder.personImageView.reset();
			viewHolder.name.setText(contact.getFull_name());
			viewHolder.personImageView.setContact(contact);
			Drawable drawable;
			// Membership is tested with Contact.equals; a null selection means no row is checked.
			if(selection!=null && selection.contains(contact)){
				drawable = mContext.getResources().getDrawable(R.drawable.check_box);
			}
			else{
				drawable = mContext.getResources().getDrawable(R.drawable.add_box);
			}
			viewHolder.checkbox.setImageDrawable(drawable);
		}
		
		return v;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				contacts_list = (List<Contact>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				String query = null;
				if (constraint != null)
					query = constraint.toString();

				results.values = blab.getPopularContacts(query, true);
				return results;
			}
		};

		return filter;

	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it appear at the next redraw.
	 */
	public void setSelection(ArrayList<Contact> selection) {
		this.selection = selection;
		notifyDataSetChanged();
	}
}
