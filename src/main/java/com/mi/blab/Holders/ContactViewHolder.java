/*
 * Caches the views of one contact row and links them to the friend or contact record the row
 * shows. A row has a friend, a contact, or both, and the friend always wins when deciding or
 * changing hidden status. Hiding and showing write the status into that record and save it at
 * once. The copy constructor reloads both records from the database by key, so the copy holds
 * current rows rather than the originals' objects.
 */
package com.mi.blab.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.DAO;
import com.mi.blab.R;
import com.mi.blab.Views.BadgeView;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.Views.Spinner;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

public class ContactViewHolder {
    public ContactImageView contactImageView;
    /**
     * Type codes for setType; the type field starts at 0, which is neither of them, until setType
     * is called.
     */
    public static final int ADD_FRIEND = 1;
    public static final int ADD_GROUP = 2;
    public View container;
    public TextView name;
    public ImageView picture;
    public BadgeView badge;
    public TextView count;
    public Contact contact;
    public int inbox_cnt;
    public Spinner spinner;
    public Friend friend;
    public int outbox_cnt;
    private int type = 0;
    public ImageView hide;

    public ContactViewHolder(Friend friend) {
        this.friend = friend;
    }

    /**
     * Shares the source's view references but reloads contact by lookup id and friend by id;
     * spinner, contactImageView, outbox_cnt and type are not copied and keep their defaults. A
     * null source gives an empty holder.
     */
    public ContactViewHolder(ContactViewHolder c) {
        if(c != null) {
            if(c.contact != null) {
                this.contact = DAO.getInstance().getContactDao().load(c.contact.getLookup_id());
            }
            if(c.friend != null) {
                this.friend = DAO.getInstance().getFriendDao().load(c.friend.getId());
            }
            this.inbox_cnt = c.inbox_cnt;
            this.name = c.name;
            this.picture = c.picture;
            this.badge = c.badge;
            this.count = c.count;
            this.container = c.container;
            this.hide = c.hide;
        }
    }

    public ContactViewHolder(View view) {
        // Lets ButterKnife bind any annotated fields first; the explicit lookups then set the
        // fields used here.
        ButterKnife.inject(this, view);
        this.container = view;
        this.name = (TextView)view.findViewById(R.id.name);
        this.picture = (ImageView)view.findViewById(R.id.contact_image);
        this.badge = (BadgeView)view.findViewById(R.id.badge);
        this.count = (TextView)view.findViewById(R.id.count);
        this.spinner = (Spinner)view.findViewById(R.id.blab_spinner);
        this.contactImageView = (ContactImageView)view.findViewById(R.id.contact_image_view);
    }

    // status 2 marks a hidden (deleted) entry
    public boolean isDeleted() {
        // The friend's status decides when a friend exists; the contact's status is checked only
        // when there is no friend, and a null status never counts as deleted.
        return (friend != null && friend.get_status() != null && (friend.get_status().intValue() == BlabDao.STATUS_DELETED)) ||
                (friend == null && contact != null && contact.get_status() != null && (contact.get_status().intValue() == BlabDao.STATUS_DELETED));

    }

    /**
     * Changes the friend when present, else the contact, and saves it; with neither set, nothing
     * happens.
     */
    public void hide() {
        if (friend != null) {
            friend.set_status(BlabDao.STATUS_DELETED);
            friend.save(true);
        } else if (contact != null) {
            contact.set_status(BlabDao.STATUS_DELETED);
            contact.save(true);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * A friend's status is cleared to null, which isDeleted treats as not deleted, while a contact
     * is set to STATUS_ACTIVE.
     */
    public void show() {
        if (friend != null) {
            friend.set_status(null);
            friend.save(true);
        } else if (contact != null) {
            contact.set_status(BlabDao.STATUS_ACTIVE);
            contact.save(true);
        }
    }
}
