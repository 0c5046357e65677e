/*
 * Caches the name, image and checkbox views of a person row; friend and contact are left for the
 * caller to set.
 */
package com.mi.blab.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.blab.R;
import com.mi.blab.Views.PersonImageView;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

public class PersonViewHolder {
    public TextView name;
    public Friend friend;
    public Contact contact;
    public PersonImageView person_image_view;
    public ImageView checkbox;

    public PersonViewHolder(View view) {
        this.name = (TextView)view.findViewById(R.id.name);
        this.person_image_view = (PersonImageView)view.findViewById(R.id.person_image_view);
        this.checkbox = (ImageView)view.findViewById(R.id.checkbox);
    }

}
