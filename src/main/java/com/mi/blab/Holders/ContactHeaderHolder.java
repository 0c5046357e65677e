/*
 * Holds the views of a contact list header: a title, a hint block, and an arrow hint, each with
 * its text.
 */
package com.mi.blab.Holders;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactHeaderHolder {
    public TextView header;
    public RelativeLayout hint;
    public TextView hint_text;
    public LinearLayout arrow_hint;
    public TextView arrow_hint_text;
}
