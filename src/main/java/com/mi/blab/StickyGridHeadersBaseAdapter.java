package com.mi.blab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose items fall into sections, each shown under a header row in a
 * StickyGridHeadersGridView. Items are numbered across all sections, section 0 first.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getNumHeaders();

    int getCountForHeader(int header);

    View getHeaderView(int header, View convertView, ViewGroup parent);
}
