/*
 * Covers the contact manager (AllContacts). Tapping a row flips the stored status of a contact, or
 * of a friend and its source contact together, between 0 and 2. The home grid's loaders count only
 * entries at 0. The grid helper runs a BlabLoader synchronously through loadInBackground, closes
 * the lazy list and returns its size, so the grid's data is checked without opening Home.
 */
package com.mi.blab.jobs;

import android.widget.ListView;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.AllContacts;
import com.mi.blab.JobTestCase;
import com.mi.blab.Loaders.BlabLoader;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

import de.greenrobot.dao.query.LazyList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** Job: hide and show contacts in the contact manager; the home grid leaves hidden ones out. */
public class AllContactsJobTest extends JobTestCase {

	private int grid(int loader) {
		LazyList<?> list = new BlabLoader(app, loader, null).loadInBackground();
		// The list is closed before its size is returned, so no cursor stays open across
		// assertions.
		list.close();
		return list.size();
	}

	@Test
	public void tapHidesAContactFromTheGridAndTapAgainShowsIt() {
		signUp("+15551230002", "ann");
		new Contact("Carol", "contact", 8L, 0L, 1, 0, null, false, 0).save();
		assertEquals(1, grid(BlabLoader.CONTACTS_LOADER));

		AllContacts all = Robolectric.buildActivity(AllContacts.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.friendList);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// One tap sets Carol's status to 2, which CONTACTS_LOADER leaves out, so the grid count
		// drops from 1 to 0.
		assertEquals(Integer.valueOf(2), DAO.getInstance().getContactDao().load(8L).get_status());
		assertEquals(0, grid(BlabLoader.CONTACTS_LOADER));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Integer.valueOf(0), DAO.getInstance().getContactDao().load(8L).get_status());
		assertEquals(1, grid(BlabLoader.CONTACTS_LOADER));
	}

	@Test
	public void aFriendMadeFromAContactHidesWithIt() {
		signUp("+15551230002", "ann");
		Contact carol = new Contact("Carol", "contact", 8L, 0L, 1, 0, null, false, 0);
		carol.save();
		// Carol is turned into a friend, so the manager lists her once, as the friend, and hiding
		// must reach both records.
		Friend friend = Friend.getFriendFromContact(carol, true);

		AllContacts all = Robolectric.buildActivity(AllContacts.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.friendList);
		// the contact is listed once, as the friend
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Integer.valueOf(2), DAO.getInstance().getFriendDao().load(friend.getId()).get_status());
		assertEquals(Integer.valueOf(2), DAO.getInstance().getContactDao().load(8L).get_status());
		assertEquals(0, grid(BlabLoader.FRIENDS_LOADER));
		assertEquals(0, grid(BlabLoader.CONTACTS_LOADER));
	}

	@Test
	public void backOnTheScreenListsWhatChangedMeanwhile() {
		signUp("+15551230002", "ann");
		ActivityController<AllContacts> all = Robolectric.buildActivity(AllContacts.class).setup();
		ListView list = (ListView) all.get().findViewById(R.id.friendList);
		assertEquals(0, list.getAdapter().getCount());
		// away on another screen (group edit), a contact comes in; then back
		all.pause().stop();
		new Contact("Carol", "contact", 8L, 0L, 1, 0, null, false, 0).save();
		all.restart().resume();
		assertEquals(1, list.getAdapter().getCount());
	}
}
