/*
 * Binds a list of contacts to image cells, one per position, with position used as the item id.
 * getView creates a ContactImageHolder for each newly inflated cell and finds it again through the
 * view tag on reuse. Each cell is reset, made fully opaque, given its contact and set to a fixed
 * colour pair. setSelection swaps the whole list and invalidates the data set.
 */
package com.mi.blab.Adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.blab.Holders.ContactImageHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Views.PersonImageView;
import com.mi.blab.dao.Contact;
import com.solnelix.bonfire.BonfireLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for a selection of contacts.
 */
public class TopNTopAdapter extends BaseAdapter
{
	public List<Contact> contacts_list;
    private BlabInterface blab;

    private Context mContext;
    /**
     * Stored from the constructor; the adapter code never reads it.
     */
    int to_fill;

    private ObjectAnimator anim;

    public TopNTopAdapter(Context context, ArrayList<Contact> contact_selection, int to_fill)
    {
        this.mContext = context;
        blab = new BlabInterface();
        contacts_list = contact_selection;
        this.to_fill = to_fill;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an index past the end, and getView uses that to skip
        // binding.
        return contacts_list != null && position < contacts_list.size() ? contacts_list.get(position) : null;
    }

    @Override
    public int getCount() {
        return contacts_list != null ? contacts_list.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View v, ViewGroup parent)
    {
        ContactImageHolder viewHolder;
        // The holder saves repeated findViewById calls: it is built once at inflation and read
        // back from the tag afterwards.
        if(v == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.view_contact_image_contained, parent, false);
            viewHolder = new ContactImageHolder(v);
            v.setTag(viewHolder);

        } else {
            viewHolder = (ContactImageHolder)v.getTag();
        }

        Object item = getItem(position);
        if(item != null)
        {
            BonfireLogger.Log("trying to show " + position);
            final PersonImageView view = viewHolder.personImageView;
            // The view is cleared and reset before binding, because a recycled cell may still be
            // animating or show another contact.
            view.clearAnimation();

            view.reset();
            if (position < contacts_list.size()) {

                // Alpha is restored explicitly because a reused view keeps whatever alpha it last
                // had.
                view.setAlpha(1.0f);
                final Contact contact = contacts_list.get(position);
                view.setContact(contact);

                view.setColors("#7A8BFF", "#53BEA9");
            }
        }
        return v;




    }
    /**
     * Ends any held animation first, which jumps it to its final values before the list it belongs
     * to is replaced.
     */
    public void setSelection(ArrayList<Contact> selection)
    {
        if(anim != null)
        {
            anim.end();
        }
        contacts_list = selection;
        // Invalidating, not just notifying a change, tells attached views that the old data set is
        // no longer valid.
        notifyDataSetInvalidated();
    }
}
