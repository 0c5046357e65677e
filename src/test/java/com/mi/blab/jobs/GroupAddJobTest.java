/*
 * Creates groups through the GroupAdd screen as ann. A tile or the header opens a name dialog,
 * list rows pick members, and done finishes the screen only once a valid name and at least one
 * person are chosen. The first test then polls the server as bob until the group appears, and
 * checks its title and participant counts.
 */
package com.mi.blab.jobs;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mi.blab.Fragments.GroupAdd;
import com.mi.blab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: create a group of a friend and a contact. */
public class GroupAddJobTest extends AnnsDeviceCase {

	@Test
	public void namedGroupWithFriendAndContactIsMadeOnTheServer() throws Exception {
		annWithBobAndCarol();
		GroupAdd add = Robolectric.buildActivity(GroupAdd.class).setup().get();
		add.findViewById(R.id.family_tile).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Idling the main looper lets the shown dialog wire its positive button before it is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) shadowOf(dialog).getView()).setText("Family");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ListView list = (ListView) add.findViewById(R.id.friendList);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		add.findViewById(R.id.done).performClick();
		assertTrue(add.isFinishing());

		await(() -> serverGroups(bob_token).size() == 1);
		Map<String, Object> group = serverGroups(bob_token).get(0);
		assertEquals("Family", group.get("title"));
		// Two user ids, ann and bob, and one contact id, Carol, since both list rows were picked.
		assertEquals(2, ((List<?>) group.get("participant_user_ids")).size());
		assertEquals(1, ((List<?>) group.get("participant_contact_ids")).size());
	}

	@Test
	public void nameMustBeNewAndDoneNeedsSomeoneChosen() throws Exception {
		annWithBobAndCarol();
		GroupAdd add = Robolectric.buildActivity(GroupAdd.class).setup().get();
		add.findViewById(R.id.header).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		EditText input = (EditText) shadowOf(dialog).getView();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty name keeps the dialog open and swaps its title to invalid_name; the same button
		// is then pressed again with new text.
		assertEquals(add.getString(R.string.invalid_name), shadowOf(dialog).getTitle());
		// a group's name may not be a friend's username
		input.setText("bob");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(add.getString(R.string.name_taken), shadowOf(dialog).getTitle());
		assertTrue(dialog.isShowing());
		input.setText("Pals");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());

		add.findViewById(R.id.done).performClick();
		// With nobody picked, done leaves the screen open and the button stays at alpha 0.3.
		assertFalse(add.isFinishing());
		assertEquals(0.3f, add.findViewById(R.id.done).getAlpha(), 0.01);
	}
}
