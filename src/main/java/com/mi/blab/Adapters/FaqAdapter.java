/*
 * Feeds a ViewPager three FAQ slides, each inflated when requested and filled with header and body
 * text looked up by name from string resources numbered by position. Each page object is the slide
 * view itself, which the pager adds and removes directly.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mi.blab.R;
import com.solnelix.bonfire.BonfireUtil;

public class FaqAdapter extends PagerAdapter {

    private View mCurrentView;
    /**
     * Must match the numbered FAQ strings, which are looked up for positions 0 to 2.
     */
    private static final int COUNT = 3;

    public FaqAdapter() {
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view as the page key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params from the slide's root element are not
        // applied.
        View v = inflater.inflate(R.layout.view_faq_slide, null);
        TextView headerView = (TextView) v.findViewById(R.id.header_text);
        TextView slideView = (TextView) v.findViewById(R.id.text);
        // Resource names come from the position: for example, position 1 uses "faq_slide_text_1"
        // and "faq_slide_header_text_1".
        int textIdentifier = BonfireUtil.getResourceId("faq_slide_text_" + position, "string");
        int headerTextIdentifier = BonfireUtil.getResourceId("faq_slide_header_text_" + position, "string");
        // Tags each header with its page, for example "header_2", so it can be found by tag.
        headerView.setTag("header_" + position);
        slideView.setText(textIdentifier);
        headerView.setText(headerTextIdentifier);
        ((ViewPager) collection).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

}
