package com.mi.blab.Holders;

import android.view.View;
import android.widget.TextView;

import com.mi.blab.R;

/**
 * Views of one country row; country is set by the adapter on each bind.
 */
public class CountryViewHolder {
    public View view;
    public CountryHolder country;
    public TextView name;
    public TextView code;

    public CountryViewHolder(View view) {
        this.view = view;
        this.name = (TextView) view.findViewById(R.id.name);
        this.code = (TextView) view.findViewById(R.id.code);
    }
}
