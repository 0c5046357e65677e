/*
 * Checks the adapter that lists friends and phone contacts together, against a database rebuilt
 * empty before each test. setUp stores two friends and three contacts; friend 1 carries 10L, the
 * id of the first contact, and friend 2 and contact 12 carry status 2. Rows are read back by
 * rendering each position with getView and taking the PersonViewHolder kept in the view's tag.
 */
package com.mi.blab.Adapters;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mi.blab.DAO;
import com.mi.blab.Holders.PersonViewHolder;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.DaoMaster;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Friend;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllAdapterTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BonfireConsts.setContext(app);
		DaoSession session = DAO.getInstance(app);
		// Dropping and recreating the tables, then clearing the session's cached entities, starts
		// each test from exactly the rows inserted below.
		DaoMaster.dropAllTables(session.getDatabase(), true);
		DaoMaster.createAllTables(session.getDatabase(), false);
		session.clear();
		// The 10L here matches contact 10, which is why that contact is not listed again on its
		// own and the count below is 4 rather than 5.
		session.getFriendDao().insert(new Friend(1L, "u1", null, 10L, "ann", 2L, null, null));
		session.getFriendDao().insert(new Friend(2L, "u2", null, null, "bob", 1L, null, 2));
		for (long id = 10; id <= 12; id++) {
			Contact c = new Contact(id);
			c.setFull_name(id == 10 ? "Ann" : id == 11 ? "Carl" : "Dora");
			c.set_status(id == 12 ? 2 : 0);
			session.getContactDao().insert(c);
		}
	}

	/**
	 * Renders the row with no view to recycle and a throwaway parent, then returns the name text
	 * from the holder in the view's tag.
	 */
	private String name(AllAdapter adapter, int position) {
		return ((PersonViewHolder) adapter.getView(position, null, new FrameLayout(app)).getTag()).name.getText().toString();
	}

	@Test
	public void listsHiddenRowsButNotContactsThatAreFriends() {
		AllAdapter adapter = new AllAdapter(app);
		// ann, bob (hidden), then Carl and Dora (hidden); Ann is ann's contact
		assertEquals(4, adapter.getCount());
		assertEquals("ann", name(adapter, 0));
		assertEquals("bob", name(adapter, 1));
		assertEquals("Carl", name(adapter, 2));
		assertEquals("Dora", name(adapter, 3));
		PersonViewHolder bob = (PersonViewHolder) adapter.getView(1, null, new FrameLayout(app)).getTag();
		assertEquals(2L, (long) bob.friend.getId());
		// Friend bob gets the add_box drawable and contact Carl the check_box one, checked through
		// the resource id Robolectric records for each drawable.
		assertEquals(R.drawable.add_box, shadowOf(bob.checkbox.getDrawable()).getCreatedFromResId());
		PersonViewHolder carl = (PersonViewHolder) adapter.getView(2, null, new FrameLayout(app)).getTag();
		assertEquals(R.drawable.check_box, shadowOf(carl.checkbox.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void filterKeepsMatchingFriendsAndContacts() throws Exception {
		AllAdapter adapter = new AllAdapter(app);
		adapter.getFilter().filter("o");
		// Filtering runs off the main thread and publishes its results on it, so the loop sleeps
		// and drains the main looper until the count moves off 4, giving up after 100 rounds of 20
		// ms.
		for (int i = 0; i < 100 && adapter.getCount() == 4; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Of ann, bob, Carl and Dora only bob and Dora contain the letter o, and they keep their
		// order.
		assertEquals(2, adapter.getCount());
		assertEquals("bob", name(adapter, 0));
		assertEquals("Dora", name(adapter, 1));
	}
}
