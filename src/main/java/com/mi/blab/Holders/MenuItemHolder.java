/*
 * Keeps the text view of a menu row, found once when the holder is built.
 */
package com.mi.blab.Holders;

import android.view.View;
import android.widget.TextView;

import com.mi.blab.R;

public class MenuItemHolder {
    public TextView text;
    public MenuItemHolder(View v) {
        text = (TextView)v.findViewById(R.id.text);
    }
}
