/*
 * Keeps the person image view found in a row, so the lookup is done once when the holder is built.
 */
package com.mi.blab.Holders;

import android.view.View;

import com.mi.blab.R;
import com.mi.blab.Views.PersonImageView;

public class ContactImageHolder {
    public PersonImageView personImageView;

    public ContactImageHolder(View v) {
        personImageView = (PersonImageView) v.findViewById(R.id.person_image_view);
    }
}
