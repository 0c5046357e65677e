/*
 * Shows HorizontalListView in a 250 x 80 Activity over an adapter of 100 px items. Each test reads
 * back every child's text and left edge. The setup lays the list out, drag sends down, move and up
 * and then idles the looper, and children renders the result.
 */
package com.mi.blab.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {
	private HorizontalListView list;
	/**
	 * Read by getCount on each call, so a test can shrink the list before notifyDataSetChanged.
	 */
	private int count = 10;

	/** count items, each 100 px wide, showing its position. */
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() { return count; }
		public Object getItem(int position) { return position; }
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, so its text and layout params are set again every time.
			TextView v = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
			v.setText(String.valueOf(position));
			return v;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new HorizontalListView(activity);
		list.setAdapter(adapter);
		// 250 px wide: items 0 and 1 fill 200 px, and item 2 is cut off at 250, so three children
		// exist.
		activity.setContentView(list, new ViewGroup.LayoutParams(250, 80));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "position@left" of every child, left to right. */
	private String children() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			s.append(((TextView) v).getText()).append('@').append(v.getLeft()).append(' ');
		}
		// Gives a string such as "0@0 1@100 2@200".
		return s.toString().trim();
	}

	private void drag(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, toX, 40, 0));
		// The move and up share one x, so the drag ends where the move left it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, toX, 40, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laysOutOnlyTheVisibleItemsLeftToRight() {
		assertEquals("0@0 1@100 2@200", children());
		// The items' MATCH_PARENT height resolves to the list's 80 px.
		assertEquals(80, list.getChildAt(0).getHeight());
	}

	@Test
	public void draggingScrollsWithinTheItems() {
		drag(200, 50);
		// Dragging left 150 px moves item 1 to 100 - 150 = -50. Item 0, now wholly off screen at
		// -150, is dropped.
		assertEquals("1@-50 2@50 3@150", children());
		drag(0, 240);
		// Dragging right 240 px would scroll to -90, but scrolling stops at the first item's
		// start, back at 0.
		assertEquals("0@0 1@100 2@200", children());
		drag(240, -5000);
		// Ten items are 1000 px, so the furthest scroll is 1000 - 250 = 750. Item 7 then sits at
		// 700 - 750 = -50.
		assertEquals("7@-50 8@50 9@150", children());
	}

	@Test
	public void dataChangeRebuildsTheRow() {
		drag(200, 50);
		count = 2;
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the count drops to 2, the earlier scroll is gone and both items start from 0.
		assertEquals("0@0 1@100", children());
	}
}
