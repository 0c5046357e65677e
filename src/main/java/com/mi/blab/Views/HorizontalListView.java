/*
 * Lays out only the adapter items that fall inside the view width, positioned by a scroll offset
 * that drags and flings change. Gestures only change mScrollX or start the Scroller and then
 * request layout; onLayout does all the work. It drops children that left the viewport into a pool
 * keyed by view type, adds children at either end, clamps the scroll range once the last item is
 * present, and positions the children. An adapter change sets mDataChanged, and the next layout
 * rebuilds from position 0.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * An AdapterView that lays its adapter's views out in one row, left to right, creating only the
 * visible ones (scrolled-off views are reused), and scrolls with drags and flings.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mScrollX;                         // scroll offset from the first item's left edge
    private int mMaxScrollX = Integer.MAX_VALUE;  // known once the last item has been laid out
    private int mFirstIndex;                      // adapter position of child 0
    private int mFirstLeft;                       // left edge of child 0, in content coordinates
    /**
     * Set by the observer; the next onLayout discards all children and pooled views and starts
     * again from the first item.
     */
    private boolean mDataChanged;
    /**
     * mRecycled and mRecycledTypes are parallel: the view at index i has the view type at index i,
     * and they are always added and removed together.
     */
    private final ArrayList<View> mRecycled = new ArrayList<View>();
    private final ArrayList<Integer> mRecycledTypes = new ArrayList<Integer>();
    private final Scroller mScroller;
    private final GestureDetector mGestures;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector go on to report scrolls and
                // flings for this gesture; touching also stops a running fling.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which moves the content left;
                // onLayout clamps the offset to 0 and mMaxScrollX.
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling must raise the offset; until
                // the end is known the upper bound is Integer.MAX_VALUE.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children span the full height at top 0, so only x decides which one was
                    // tapped.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = mFirstIndex + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer trigger rebuilds here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mScrollX = 0;
        // This marks the data changed and requests layout, so the row rebuilds from the start with
        // the new adapter.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // Items are tapped, never selected.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Items are tapped, never selected.
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still get their touches; the row scrolls as well.
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child consumed it, so a drag that begins on a
        // child still scrolls the row.
        return mGestures.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDataChanged) {
            // The pooled views belong to the old data and may not match its view types, so they
            // are cleared too.
            removeAllViewsInLayout();
            mRecycled.clear();
            mRecycledTypes.clear();
            mFirstIndex = 0;
            mFirstLeft = 0;
            mMaxScrollX = Integer.MAX_VALUE;
            mDataChanged = false;
        }
        if (mAdapter == null) {
            return;
        }
        // computeScrollOffset advances the fling to the current time and returns true while it is
        // still moving.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        mScrollX = Math.max(0, mScrollX);
        int width = getWidth();

        // Drop views scrolled off the right, then fill to the right; once the last item is in,
        // the scroll range is known.
        int end = mFirstLeft;
        // end is the right edge of the last child in content coordinates: mFirstLeft plus every
        // child's width.
        for (int i = 0; i < getChildCount(); i++) {
            end += getChildAt(i).getMeasuredWidth();
        }
        // Example: width 300, scroll 0, four 100 px children from 0 give end 400; the last child's
        // left edge is 300 >= 300, so it is dropped and end becomes 300.
        while (getChildCount() > 0 && end - getChildAt(getChildCount() - 1).getMeasuredWidth() - mScrollX >= width) {
            end -= getChildAt(getChildCount() - 1).getMeasuredWidth();
            recycle(getChildCount() - 1);
        }
        int next = mFirstIndex + getChildCount();
        // Each item added extends end by its measured width until the right edge passes the view
        // width or the items run out.
        while (end - mScrollX < width && next < mAdapter.getCount()) {
            end += addChild(next++, -1);
        }
        // Example: five 100 px items in a 300 px view give end 500, so mMaxScrollX becomes 200; an
        // empty adapter gives 0.
        if (next == mAdapter.getCount()) {
            mMaxScrollX = Math.max(0, end - width);
            mScrollX = Math.min(mScrollX, mMaxScrollX);
        }

        // Drop views scrolled off the left, then fill to the left.
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() - mScrollX <= 0) {
            // A child is dropped only when its right edge is at or left of the view's left edge.
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            recycle(0);
            // recycle(0) reads the type from mFirstIndex + 0, so it must run before mFirstIndex is
            // advanced.
            mFirstIndex++;
        }
        // The first child is pre-decremented, so the item before it is inserted at index 0 and
        // mFirstLeft moves left by its width.
        while (mFirstLeft - mScrollX > 0 && mFirstIndex > 0) {
            mFirstLeft -= addChild(--mFirstIndex, 0);
        }

        // Content coordinates become view coordinates by subtracting the scroll offset.
        int x = mFirstLeft - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        // While a fling is running, a layout is requested again after this pass so the next pass
        // reads a later scroller position.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void recycle(int index) {
        mRecycled.add(getChildAt(index));
        // The type is looked up by the position the child shows now, so mFirstIndex must still
        // describe the current children.
        mRecycledTypes.add(mAdapter.getItemViewType(mFirstIndex + index));
        removeViewInLayout(getChildAt(index));
    }

    // Adds the view for position at index (-1 = end), reusing a dropped view of its type; returns its width.
    private int addChild(int position, int index) {
        // indexOf takes the first pooled view of a matching type; no matching view means getView
        // inflates a new one.
        int i = mRecycledTypes.indexOf(mAdapter.getItemViewType(position));
        View convert = i < 0 ? null : mRecycled.remove(i);
        if (i >= 0) {
            mRecycledTypes.remove(i);
        }
        View child = mAdapter.getView(position, convert, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout with preventRequestLayout true adds the child without requesting another
        // layout while this one is running.
        addViewInLayout(child, index, params, true);
        // Width is measured unconstrained, so a WRAP_CONTENT child takes its content width; height
        // is exactly this view's height, so a MATCH_PARENT child fills it.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
        return child.getMeasuredWidth();
    }
}
