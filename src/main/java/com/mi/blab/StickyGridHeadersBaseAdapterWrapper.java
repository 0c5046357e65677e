package com.mi.blab;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Lays a sectioned adapter out on a grid: each section starts with a full row holding its header
 * (the header cell spans the row, the other cells are empty fillers) and its last row of items is
 * completed with empty fillers, so every section starts on a new row.
 */
public class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {

    static final int HEADER = -1;
    static final int FILLER = -2;

    public final StickyGridHeadersBaseAdapter mDelegate;
    private final Context mContext;
    private final StickyGridHeadersGridView mGridView;
    private int mNumColumns = 1;
    private View mRowStart;

    public StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersGridView gridView, StickyGridHeadersBaseAdapter delegate) {
        mContext = context;
        mGridView = gridView;
        mDelegate = delegate;
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setNumColumns(int numColumns) {
        if (numColumns > 0 && numColumns != mNumColumns) {
            mNumColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    // Fillers needed to complete the last row of a section of count items.
    private int rowPadding(int count) {
        int rest = count % mNumColumns;
        return rest == 0 ? 0 : mNumColumns - rest;
    }

    @Override
    public int getCount() {
        int headers = mDelegate.getNumHeaders();
        if (headers == 0) {
            return mDelegate.getCount();
        }
        int count = 0;
        for (int s = 0; s < headers; s++) {
            int items = mDelegate.getCountForHeader(s);
            count += mNumColumns + items + rowPadding(items);
        }
        return count;
    }

    /**
     * Returns {section, delegate position} for a grid position; the delegate position is HEADER or
     * FILLER for the cells that hold no item. Without headers the section is -1.
     */
    int[] translate(int position) {
        int headers = mDelegate.getNumHeaders();
        if (headers == 0) {
            return new int[] { -1, position };
        }
        int first = 0;
        for (int s = 0; s < headers; s++) {
            if (position < mNumColumns) {
                return new int[] { s, position == 0 ? HEADER : FILLER };
            }
            position -= mNumColumns;
            int items = mDelegate.getCountForHeader(s);
            if (position < items) {
                return new int[] { s, first + position };
            }
            position -= items;
            if (position < rowPadding(items)) {
                return new int[] { s, FILLER };
            }
            position -= rowPadding(items);
            first += items;
        }
        throw new IndexOutOfBoundsException("grid position past the last section");
    }

    @Override
    public Object getItem(int position) {
        int item = translate(position)[1];
        return item < 0 ? null : mDelegate.getItem(item);
    }

    @Override
    public long getItemId(int position) {
        int item = translate(position)[1];
        return item < 0 ? -1 : mDelegate.getItemId(item);
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int item = translate(position)[1];
        return item >= 0 && mDelegate.isEnabled(item);
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int item = translate(position)[1];
        if (item == HEADER) {
            return mDelegate.getViewTypeCount();
        }
        if (item == FILLER) {
            return mDelegate.getViewTypeCount() + 1;
        }
        return mDelegate.getItemViewType(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // GridView builds a row left to right, so a filler's row start has just been made.
        View view = makeView(position, convertView, parent);
        if (position % mNumColumns == 0) {
            mRowStart = view;
        }
        return view;
    }

    private View makeView(int position, View convertView, ViewGroup parent) {
        int[] at = translate(position);
        if (at[1] == HEADER) {
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(mContext);
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View header = mDelegate.getHeaderView(at[0], old, cell);
            if (header != old) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
        if (at[1] == FILLER) {
            FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(mContext);
            filler.mRowStart = mRowStart;
            // GridView measures a reused cell only when it asks for layout: else it keeps its last row's height
            filler.forceLayout();
            return filler;
        }
        return mDelegate.getView(at[1], convertView, parent);
    }

    /** Holds a header and measures it across the grid's whole inner width. */
    class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell as tall as the first cell of its row: GridView places the next row below the
     * last cell of a row.
     */
    static class FillerCell extends View {
        View mRowStart;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), mRowStart == null ? 0 : mRowStart.getMeasuredHeight());
        }
    }
}
