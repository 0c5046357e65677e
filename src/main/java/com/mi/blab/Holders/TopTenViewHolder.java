/*
 * Caches the name, checkbox and person image views of a top ten row, each looked up once.
 */
package com.mi.blab.Holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.blab.R;
import com.mi.blab.Views.PersonImageView;

public class TopTenViewHolder {
    public TextView name;
    public ImageView checkbox;
    public PersonImageView personImageView;

    public TopTenViewHolder(View view) {
        this.name = (TextView)view.findViewById(R.id.name);
        this.checkbox = (ImageView)view.findViewById(R.id.checkbox);
        this.personImageView = (PersonImageView)view.findViewById(R.id.person_image_view);
    }
}
