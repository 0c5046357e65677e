/*
 * Drives the add-friend flow on the Home screen. Setup signs up bob, erases the local user table
 * so the device no longer knows him, signs up ann, opens Home, then finds the add-friend tile and
 * taps it to open the dialog. The add helper types into the dialog's field and presses its
 * positive button. Because the lookup finishes asynchronously, the tests wait on the grid, the
 * error text view or the button label.
 */
package com.mi.blab.jobs;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: add a friend by username through the add-friend tile's dialog. */
public class AddFriendJobTest extends JobTestCase {
	private Home home;
	private GridView grid;
	private AlertDialog dialog;

	/** Bob is a member the device does not know yet; ann is on Home and taps the add-friend tile. */
	@Before
	public void openDialog() throws Exception {
		signUp("+15551230001", "bob");
		// Clearing local users between the two sign-ups leaves bob only on the server, so adding
		// him must look him up there.
		DAO.getInstance().getUserDao().deleteAll();
		signUp("+15551230002", "ann");
		home = Robolectric.buildActivity(Home.class).setup().get();
		grid = (GridView) home.findViewById(R.id.contactsGrid);
		await(() -> grid.getAdapter().getCount() > 0);
		int tile = 0;
		// Scans the adapter items from position 0 until one equals the ADD_FRIEND marker, so the
		// tap lands on that tile wherever it sorts.
		while (!Integer.valueOf(ContactViewHolder.ADD_FRIEND).equals(grid.getAdapter().getItem(tile))) {
			tile++;
		}
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// the dialog wires its Add button once shown
		ShadowLooper.idleMainLooper();
	}

	private void add(String username) {
		((EditText) shadowOf(dialog).getView()).setText(username);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private String message() {
		return ((TextView) home.findViewById(R.id.error_msg)).getText().toString();
	}

	@Test
	public void usernameFoundOnTheServerBecomesAFriendTile() throws Exception {
		add("bob");
		await(() -> HomeContactsJobTest.names(grid).equals(Arrays.asList("bob")));
		assertFalse(dialog.isShowing());
		assertEquals(home.getString(R.string.added_user_msg, "bob"), message());
	}

	@Test
	public void emptyOrUnknownNameKeepsTheDialogWithTheError() throws Exception {
		add("");
		await(() -> home.getString(R.string.could_not_find_username).equals(message()));
		add("nobody");
		// An unknown name does not close the dialog; instead the positive button's label turns to
		// try_again.
		await(() -> home.getString(R.string.try_again).equals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
		assertTrue(dialog.isShowing());
		assertEquals(0, DAO.getInstance().getFriendDao().count());
	}
}
