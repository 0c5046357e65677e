/*
 * Inflates the search bar into an ActivityHelper and hands it to SearchViewController. It then
 * checks that the FontEditText inside has a typeface and hides its hint while focused. When
 * another view takes focus, the hint returns from R.string.search.
 */
package com.mi.blab.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.R;
import com.solnelix.bonfire.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontEditTextTest {

	@Test
	public void searchFieldHidesItsHintWhileFocusedAndShowsItAfter() {
		Activity activity = Robolectric.buildActivity(ActivityHelper.class).setup().get();
		activity.setContentView(R.layout.include_search_bar);
		View bar = activity.findViewById(R.id.search_bar_container);
		// Both callbacks return false, so neither the submit nor the text change is handled here.
		new SearchViewController(bar, bar, new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) { return false; }
			public boolean onQueryTextChange(String newText) { return false; }
		});
		FontEditText search = (FontEditText) activity.findViewById(R.id.search);
		assertNotNull(search.getTypeface());

		search.requestFocus();
		// Focus alone clears the hint.
		assertNull(search.getHint());
		View other = new View(activity);
		// the window is in touch mode, where only a view focusable in touch mode takes focus
		other.setFocusableInTouchMode(true);
		((ViewGroup) bar).addView(other);
		other.requestFocus();
		// Moving focus to the added view brings back the hint text.
		assertEquals(activity.getString(R.string.search), search.getHint().toString());
	}
}
