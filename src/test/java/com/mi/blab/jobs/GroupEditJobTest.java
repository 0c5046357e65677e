/*
 * Covers GroupEdit, which is opened by the group's client id passed in the intent. family builds
 * ann's group with bob through createGroup and returns the friend row for it. open launches the
 * screen for a client id, and leave taps ann's own first row and confirms. The tests check
 * renames, member changes and leaving against the local database and against the server as each
 * member's token sees it. They also check paging of the group sync and a group that was never
 * created on the server.
 */
package com.mi.blab.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.Fragments.AllContacts;
import com.mi.blab.Fragments.GroupEdit;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Value;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: edit and leave a group (GroupEdit). */
public class GroupEditJobTest extends AnnsDeviceCase {

	/** Ann's group "Family" with bob, made as GroupAdd makes it. */
	private Friend family() {
		Friend bob = annWithBobAndCarol();
		BlabGroup group = new BlabGroup();
		group.setTitle("Family");
		group.setClient_id(77L);
		group.setFriends(new ArrayList<Friend>(Arrays.asList(bob)));
		group.setContacts(new ArrayList<Contact>());
		// The created group becomes its friend row, whose id the tests later load and expect to be
		// renamed or deleted.
		return Friend.getFriendFromGroup(new BlabInterface().createGroup(group), true);
	}

	private static GroupEdit open(Long client_id) {
		Intent intent = new Intent().putExtra("group_client_id", client_id);
		return Robolectric.buildActivity(GroupEdit.class, intent).setup().get();
	}

	@Test
	public void creatorRenamesAddsAContactAndRemovesAMember() throws Exception {
		Friend family = family();
		String ann_token = Value.get(null, "auth_token");
		GroupEdit edit = open(77L);
		ListView list = (ListView) edit.findViewById(R.id.friendList);
		// ann (leave button), bob; then bob as friend and Carol to add
		assertEquals(4, list.getAdapter().getCount());
		((EditText) edit.findViewById(R.id.header)).setText("Fam");
		// Row 1 is bob, tapped to remove him, and row 3 is Carol, tapped to add her, per the
		// four-row layout above.
		for (int i : new int[]{1, 3}) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		edit.findViewById(R.id.done).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Fam", DAO.getInstance().getFriendDao().load(family.getId()).getUser_name());

		// After the edit bob no longer sees the group, while ann's copy gains Carol as its one
		// contact and keeps one user.
		await(() -> serverGroups(bob_token).isEmpty());
		await(() -> ((List<?>) serverGroups(ann_token).get(0).get("participant_contact_ids")).size() == 1);
		assertEquals(1, ((List<?>) serverGroups(ann_token).get(0).get("participant_user_ids")).size());
	}

	/** Ann taps her own row, then "Yes": the screen closes and the group's tile is gone. */
	private void leave(Friend family) {
		GroupEdit edit = open(77L);
		ListView list = (ListView) edit.findViewById(R.id.friendList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		// Leaving deletes the group's friend row locally at once, before any syncer reaches the
		// server.
		assertNull(DAO.getInstance().getFriendDao().load(family.getId()));
	}

	@Test
	public void leavingMarksTheGroupAndTheSyncerLeavesOnTheServer() throws Exception {
		Friend family = family();
		String ann_token = Value.get(null, "auth_token");
		// the syncer, running as the app runs it, and Home's grid beneath
		Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		GridView grid = (GridView) home.get().findViewById(R.id.contactsGrid);
		await(() -> HomeContactsJobTest.names(grid).contains("Family"));
		// Home is stopped while GroupEdit is in front and restarted afterwards, so its grid must
		// refresh on return to drop the Family tile.
		home.pause().stop();
		leave(family);
		home.restart().resume();
		await(() -> !HomeContactsJobTest.names(grid).contains("Family"));
		BlabGroup group = new BlabInterface().getGroupByClientId(77L);
		await(() -> serverGroups(ann_token).isEmpty());
		// The local group row stays, at status 2, once the server no longer lists the group for
		// ann; bob still sees it.
		await(() -> DAO.getInstance().getBlabGroupDao().load(group.getId()).get_status() == 2);
		assertEquals(1, serverGroups(bob_token).size());
	}

	@Test
	public void pendingLeaveOutlastsAFeedSyncWithAPostToTheGroup() throws Exception {
		Friend family = family();
		// Bob posts to the group before ann leaves, so the next inbox sync brings a post for a
		// group ann has just left.
		String post_id = OtherPhone.sendBlab(bob_token, "to_groups", new BlabInterface().getGroupByClientId(77L).getId());
		// no syncer reached the server yet
		leave(family);
		new BlabInterface().getMemberInbox(true);
		assertNotNull(DAO.getInstance().getPostDao().load(post_id));
		// The inbox sync keeps the post but does not bring the group back: it stays at status 5
		// with no friend row.
		assertEquals(Integer.valueOf(5), new BlabInterface().getGroupByClientId(77L).get_status());
		assertNull(new BlabInterface().getFriendByGroupClientId(77L));
	}

	@Test
	public void groupSyncPagesPastFiftyGroupsUpdatedAcrossSeconds() throws Exception {
		annWithBobAndCarol();
		byte[] with_ann = ("{\"participant_users\":[\"" + new BlabInterface().getMemberMeId() + "\"]}").getBytes("UTF-8");
		// Creates 51 groups, one past a page of fifty. The pause after the first puts them in
		// different seconds of the server's stamps, so getGroups must page across both.
		for (int i = 0; i < 51; i++) {
			OtherPhone.post(Consts.api_url + "/groups", bob_token, with_ann);
			if (i == 0) {
				Thread.sleep(1100); // the server stamps seconds
			}
		}
		new BlabInterface().getGroups(true);
		assertEquals(51, DAO.getInstance().getBlabGroupDao().count());
	}

	@Test
	public void groupNotYetOnTheServerOpenedFromTheContactManagerCloses() {
		signUp("+15551230002", "ann");
		// GroupAdd saves the group's friend before the server call, which failed
		new Friend(null, null, 78L, null, "Offline", 1L, null, null).save();
		AllContacts all = Robolectric.buildActivity(AllContacts.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.friendList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(all).getNextStartedActivity();
		assertEquals(GroupEdit.class.getName(), next.getComponent().getClassName());

		GroupEdit edit = Robolectric.buildActivity(GroupEdit.class, next).setup().get();
		// With no group for client id 78, GroupEdit finishes as soon as it is set up.
		assertTrue(edit.isFinishing());
	}

	@Test
	public void memberWhoDidNotCreateItOnlyRenamesToAFreeName() throws Exception {
		Friend family = family();
		// bob on this device: a member of ann's group
		signUp("+15551230001", "bob");
		GroupEdit edit = open(77L);
		ListView list = (ListView) edit.findViewById(R.id.friendList);
		// only the members: nobody to add
		assertEquals(2, list.getAdapter().getCount());
		EditText header = (EditText) edit.findViewById(R.id.header);
		header.setText("bob");
		edit.findViewById(R.id.done).performClick();
		// bob is a friend's username, so done keeps the screen open.
		assertFalse(edit.isFinishing());

		header.setText("Fam");
		edit.findViewById(R.id.done).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Fam", DAO.getInstance().getFriendDao().load(family.getId()).getUser_name());
		// the empty selections still end in the group sync
		await(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("last_group_fetched_time", 0) > 0);
	}
}
