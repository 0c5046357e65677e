/*
 * Caches the views of one notification row: name, status, direction, time and two image views.
 * ButterKnife binds first, then each field is set by an explicit lookup, with container being the
 * row's root view.
 */
package com.mi.blab.Holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.R;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.Views.RoundedImageView;

public class NotificationViewHolder {
    public View row;
    public View container;
    public TextView name;
    public TextView status;
    public TextView direction;
    public TextView time;
    /**
     * Starts at -1, a value no list position takes, so a first comparison with any real position
     * differs.
     */
    public int lastPosition = -1;
    public ContactImageView image;
    public RoundedImageView roundedImage;

    public NotificationViewHolder(View view) {
        ButterKnife.inject(this, view);
        this.container = view;
        this.direction = (TextView)view.findViewById(R.id.direction);
        this.name = (TextView)view.findViewById(R.id.name);
        this.status = (TextView)view.findViewById(R.id.status);
        this.time = (TextView)view.findViewById(R.id.time);
        this.image = (ContactImageView)view.findViewById(R.id.contact_image_view);
        this.roundedImage = (RoundedImageView)view.findViewById(R.id.contact_image);
        // The cast needs the view with id row to be a RelativeLayout, or it throws
        // ClassCastException, though the field keeps only the View type.
        this.row = (RelativeLayout)view.findViewById(R.id.row);
    }

}
