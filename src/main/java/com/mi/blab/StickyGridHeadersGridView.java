/*
 * Shows a sectioned adapter in a grid by wrapping it in StickyGridHeadersBaseAdapterWrapper. The
 * wrapper turns each header into a row-wide cell. The grid tells the wrapper the column count
 * before every measure so its row padding matches the layout. After the children are drawn it
 * draws the header of the section holding the first visible cell at the top padding edge.
 */
package com.mi.blab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView showing a StickyGridHeadersBaseAdapter in sections, each under a full-width header
 * row. With sticky headers on, the header of the topmost section is also drawn over the top edge.
 */
public class StickyGridHeadersGridView extends GridView {

    private boolean mAreHeadersSticky = true;
    /**
     * The last value passed to setNumColumns, possibly AUTO_FIT; it stays 0 if setNumColumns was
     * never called.
     */
    private int mRequestedNumColumns;
    private StickyGridHeadersBaseAdapterWrapper mWrapper;
    private View mStickyHeader;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAreHeadersSticky(boolean useStickyHeaders) {
        mAreHeadersSticky = useStickyHeaders;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            mWrapper = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, (StickyGridHeadersBaseAdapter) adapter);
            // Math.max keeps the wrapper at one column or more when the request is AUTO_FIT
            // (negative) or 0; onMeasure sets the real count later.
            mWrapper.setNumColumns(Math.max(1, mRequestedNumColumns));
            adapter = mWrapper;
        } else {
            mWrapper = null;
        }
        // The cached sticky header came from the old delegate, so it must not be passed back as a
        // convertView to the new one.
        mStickyHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // The super constructor calls this before any field initialiser of this class runs.
        mRequestedNumColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWrapper != null) {
            int columns = mRequestedNumColumns;
            if (columns == AUTO_FIT) {
                // Same rule as GridView: as many requested widths (plus spacing) as fit.
                int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
                // Example: 730 px available, 100 px columns, 10 px spacing gives (730 + 10) / (100
                // + 10) = 6 columns; with no column width the count falls back to 2.
                int columnWidth = getRequestedColumnWidth();
                int spacing = getRequestedHorizontalSpacing();
                columns = columnWidth > 0 ? (available + spacing) / (columnWidth + spacing) : 2;
            }
            // This runs before super.onMeasure so the wrapper's positions already match the
            // columns the grid is about to lay out; it only notifies observers when the count
            // changes.
            mWrapper.setNumColumns(Math.max(1, columns));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super.dispatchDraw puts the header over the cells.
        if (!mAreHeadersSticky || mWrapper == null || getChildCount() == 0) {
            return;
        }
        // translate gives section -1 when the delegate reports no headers, and then there is
        // nothing to pin.
        int section = mWrapper.translate(getFirstVisiblePosition())[0];
        if (section < 0) {
            return;
        }
        // Passing the previous header as convertView lets the delegate reuse one view across
        // frames.
        mStickyHeader = mWrapper.mDelegate.getHeaderView(section, mStickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width is the grid's inner width and height is unconstrained, so the header takes its
        // natural height.
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
        canvas.save();
        // The header is laid out at 0,0 and then shifted onto the padding corner.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mStickyHeader.draw(canvas);
        canvas.restore();
    }
}
