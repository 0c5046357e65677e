/*
 * Caches the views of one group member row and the model objects it currently shows. The
 * constructor only finds views; callers set friend, user, contact or serverContact themselves.
 */
package com.mi.blab.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.blab.R;
import com.mi.blab.Views.PersonImageView;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;

public class GroupPersonViewHolder {
    public TextView name;
    public Friend friend;
    public User user;
    public Contact contact;
    public ServerContact serverContact;
    public PersonImageView person_image_view;
    public ImageView checkbox;
    public TextView leave;

    public GroupPersonViewHolder(View view) {
        this.name = (TextView)view.findViewById(R.id.name);
        this.person_image_view = (PersonImageView)view.findViewById(R.id.person_image_view);
        this.checkbox = (ImageView)view.findViewById(R.id.checkbox);
        this.leave = (TextView)view.findViewById(R.id.leave);
    }

    /**
     * Clears all four model references but keeps the views, so a reused row does not carry over
     * the previous person before new data is set.
     */
    public void reset() {
        this.user = null;
        this.friend = null;
        this.contact = null;
        this.serverContact = null;
    }
}
