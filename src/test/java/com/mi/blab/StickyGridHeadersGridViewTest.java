/*
 * Builds StickyGridHeadersGridView over a two-section adapter and checks the wrapper it puts in
 * front of that adapter. The wrapper gives each header a full row of numColumns positions and pads
 * each section to whole rows. Those padded positions return null and are disabled. The first test
 * also lays the grid out in an Activity to check real child positions. The second changes the
 * column count after setAdapter and measures to see the padding recomputed.
 */
package com.mi.blab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyGridHeadersGridViewTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Two sections: "a" with items a0 a1, "b" with b0 b1 b2. */
	private static class Sections extends BaseAdapter implements StickyGridHeadersBaseAdapter {
		/**
		 * Five items split 2 + 3 by getCountForHeader, matching getCount.
		 */
		final String[] items = { "a0", "a1", "b0", "b1", "b2" };

		public int getNumHeaders() { return 2; }
		public int getCountForHeader(int header) { return header == 0 ? 2 : 3; }
		public View getHeaderView(int header, View convertView, ViewGroup parent) {
			TextView v = new TextView(parent.getContext());
			v.setText(header == 0 ? "A" : "B");
			return v;
		}
		public int getCount() { return items.length; }
		public Object getItem(int position) { return items[position]; }
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(parent.getContext());
			v.setText(items[position]);
			return v;
		}
	}

	/**
	 * Three columns are set before the adapter, so the first wrapper already pads to rows of
	 * three.
	 */
	private StickyGridHeadersGridView grid(Sections adapter) {
		StickyGridHeadersGridView grid = new StickyGridHeadersGridView(ctx);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		return grid;
	}

	@Test
	public void eachSectionStartsARowUnderAFullWidthHeader() {
		Sections adapter = new Sections();
		StickyGridHeadersGridView grid = grid(adapter);
		StickyGridHeadersBaseAdapterWrapper wrapper = (StickyGridHeadersBaseAdapterWrapper) grid.getAdapter();
		// mDelegate holds the caller's adapter unchanged inside the wrapper.
		assertSame(adapter, wrapper.mDelegate);

		// row 0: A _ _ | row 1: a0 a1 _ | row 2: B _ _ | row 3: b0 b1 b2
		assertEquals(12, wrapper.getCount());
		Object[] expected = { null, null, null, "a0", "a1", null, null, null, null, "b0", "b1", "b2" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals("position " + i, expected[i], wrapper.getItem(i));
			assertEquals("position " + i, expected[i] != null, wrapper.isEnabled(i));
		}
		// Position 6 opens row 2, so the wrapper's view there holds header B as its first child.
		assertEquals("B", ((TextView) ((ViewGroup) wrapper.getView(6, null, grid)).getChildAt(0)).getText());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(grid, new ViewGroup.LayoutParams(300, 600));
		shadowOf(Looper.getMainLooper()).idle();
		// The header child spans the grid's full 300 px, not one 100 px column.
		assertEquals(300, grid.getChildAt(0).getWidth());
		// Child 3 is the first slot of row 1, the first item a0.
		assertEquals("a0", ((TextView) grid.getChildAt(3)).getText());
		// The first item row starts at or below the bottom of the header above it.
		assertTrue(grid.getChildAt(3).getTop() >= grid.getChildAt(0).getBottom());
	}

	@Test
	public void fewerColumnsChangeTheRowPadding() {
		StickyGridHeadersGridView grid = grid(new Sections());
		grid.setNumColumns(2);
		// Measuring is what makes the new column count take effect before the wrapper is read.
		grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		// row 0: A _ | row 1: a0 a1 | row 2: B _ | rows 3-4: b0 b1 b2 _
		StickyGridHeadersBaseAdapterWrapper wrapper = (StickyGridHeadersBaseAdapterWrapper) grid.getAdapter();
		// 2 header slots + 2 items + 2 header slots + 3 items + 1 filler = 10, so b2 sits at 8 and
		// the filler at 9.
		assertEquals(10, wrapper.getCount());
		assertEquals("b2", wrapper.getItem(8));
		assertNull(wrapper.getItem(9));
		assertFalse(wrapper.isEnabled(9));
	}
}
