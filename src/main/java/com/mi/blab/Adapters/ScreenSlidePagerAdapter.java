package com.mi.blab.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mi.blab.Fragments.Slides;
import com.mi.blab.R;
import com.solnelix.bonfire.BonfireUtil;

/**
 * The five welcome pages; their text is looked up by name ("slide_text_2" for page 2). A tap on
 * a page goes to Slides, which turns the page or leaves on the last one.
 */
public class ScreenSlidePagerAdapter extends PagerAdapter {

    private static final int COUNT = 5;
    private Slides slides;

    public ScreenSlidePagerAdapter(Slides slides) {
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_slide, null);
        ((TextView) v.findViewById(R.id.text)).setText(BonfireUtil.getResourceId("slide_text_" + position, "string"));
        v.setOnClickListener(slides);
        ((ViewPager) collection).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

}
