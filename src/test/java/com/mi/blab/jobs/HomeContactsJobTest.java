/*
 * Checks the Home grid's contents and layout. names maps each Friend or Contact item to its name
 * and skips other items, such as the Integer add-friend marker. assertRowsApart compares the
 * laid-out children row by row. The test stores bob as a friend through the server, two more
 * friends, a group and two contacts. It then waits for the expected order, for the search box to
 * filter it, and for clearing the search to restore it, while collecting uncaught exceptions from
 * any thread.
 */
package com.mi.blab.jobs;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Job: the home grid shows friends, groups and phone contacts; typing in search filters them. */
public class HomeContactsJobTest extends JobTestCase {

	/** Names of the tiles the grid holds, in order. */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Friend) {
				names.add(((Friend) item).getUser_name());
			} else if (item instanceof Contact) {
				names.add(((Contact) item).getFull_name());
			}
		}
		return names;
	}

	/** Fails where a row of the grid starts above the bottom of the row before it: its lower half would not take a tap. */
	static void assertRowsApart(GridView grid) {
		int columns = grid.getNumColumns();
		// MIN_VALUE lets the first row pass whatever its top.
		int above = Integer.MIN_VALUE;
		for (int start = 0; start < grid.getChildCount(); start += columns) {
			int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
			for (int i = start; i < Math.min(start + columns, grid.getChildCount()); i++) {
				top = Math.min(top, grid.getChildAt(i).getTop());
				bottom = Math.max(bottom, grid.getChildAt(i).getBottom());
			}
			assertTrue("row at " + top + " starts above " + above, top >= above);
			// The row's largest bottom bounds the next row: with bottoms 120, 130 and 125, the
			// next row's highest top must be 130 or lower on screen.
			above = bottom;
		}
	}

	@Test
	public void gridShowsSectionsAndSearchFilters() throws Exception {
		// a throw on any thread would end the app on a device
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions are recorded instead of ending the run; the old handler is put back
		// before the list is checked to be empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		signUp("+15551230001", "bob");
		signUp("+15551230002", "ann");
		assertTrue(new BlabInterface().addFriendByUsername("bob", true));
		DAO.getInstance().getFriendDao().insert(new Friend(null, "u-dan", null, null, "dan", 1L, null, null));
		DAO.getInstance().getFriendDao().insert(new Friend(null, "u-eve", null, null, "eve", 1L, null, null));
		// A friend row with a group client id and no user id is the group's tile, which sorts
		// after the member friends.
		DAO.getInstance().getFriendDao().insert(new Friend(null, null, 5L, null, "family", 1L, null, null));
		new Contact("Carl", "contact", 10L, 0L, 1, 0, null, false, 0).save();
		new Contact("Dora", "contact", 11L, 0L, 1, 0, null, false, 0).save();

		Home home = Robolectric.buildActivity(Home.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.contactsGrid);
		// bob, added through the server, comes first, then eve before dan, then the group, and the
		// contacts last.
		await(() -> names(grid).equals(Arrays.asList("bob", "eve", "dan", "family", "Carl", "Dora")));

		((EditText) home.findViewById(R.id.search)).setText("ca");
		await(() -> names(grid).equals(Arrays.asList("Carl")));
		((EditText) home.findViewById(R.id.search)).setText("");
		await(() -> names(grid).size() == 6);
		assertRowsApart(grid);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals(new ArrayList<Throwable>(), crashes);
	}
}
