/*
 * Exercises the sectioned adapter of the contacts screen on a real activity host and a rebuilt
 * database. setUp stores a friend whose 10L matches the first contact, a friend named family with
 * no user id, a friend with status 2, and two contacts. loaded() builds an adapter and feeds it
 * the friend list, then the contacts queried against those friends. The tests check the sections
 * and their tiles, unread counts taken from an inbox of posts, a header hint driven by a shared
 * preference, and the badge chosen for a last sent post.
 */
package com.mi.blab.Adapters;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.blab.DAO;
import com.mi.blab.Holders.ContactHeaderHolder;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.BadgeView;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.DaoMaster;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.dao.query.LazyList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BlabAdapterTest {

	/**
	 * An empty Activity that also implements Scene; it is the context every adapter and view in
	 * these tests is built with.
	 */
	public static class Host extends Activity implements Scene {
		public void onEvent(int eid) {
		}

		public void onEvent(int eid, Object object) {
		}
	}

	private Host host;
	private DaoSession session;
	private BlabInterface blab;
	private FrameLayout parent;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		BonfireConsts.setContext(host);
		// Stores the current member's id under user_id before any adapter or query runs.
		PreferenceManager.getDefaultSharedPreferences(host).edit().putString("user_id", "me").commit();
		session = DAO.getInstance(host);
		DaoMaster.dropAllTables(session.getDatabase(), true);
		DaoMaster.createAllTables(session.getDatabase(), false);
		session.clear();
		blab = new BlabInterface();
		parent = new FrameLayout(host);

		session.getFriendDao().insert(new Friend(1L, "u1", null, 10L, "ann", 3L, null, null));
		// This friend has no user id and a 5L in the third argument; the tests find it in the
		// groups section by its name.
		session.getFriendDao().insert(new Friend(2L, null, 5L, null, "family", 2L, null, null));
		session.getFriendDao().insert(new Friend(3L, "u3", null, null, "gone", 1L, null, 2));
		for (long id = 10; id <= 11; id++) {
			Contact c = new Contact(id);
			c.setFull_name(id == 10 ? "Ann" : "Carl");
			c.set_status(0);
			session.getContactDao().insert(c);
		}
	}

	/**
	 * Order matters: the friend list is loaded first and then passed to getContacts, so contacts
	 * already matched by a friend can be left out.
	 */
	private BlabAdapter loaded() {
		BlabAdapter adapter = new BlabAdapter(host);
		LazyList<Friend> friends = blab.getFriends(null, false);
		adapter.swapFriendsList(friends);
		adapter.swapContactList(blab.getContacts(friends, null, false));
		return adapter;
	}

	private ContactViewHolder tile(BlabAdapter adapter, int position) {
		return (ContactViewHolder) adapter.getView(position, null, parent).getTag();
	}

	@Test
	public void sectionsWithTilesAndContactsThatAreNotFriends() {
		BlabAdapter adapter = loaded();
		// Three sections: friends (add-friend tile plus ann), groups (add-group tile plus family)
		// and contacts (Carl only); the status-2 friend appears in neither of the first two.
		assertEquals(3, adapter.getNumHeaders());
		assertEquals(2, adapter.getCountForHeader(0));
		assertEquals(2, adapter.getCountForHeader(1));
		assertEquals(1, adapter.getCountForHeader(2));

		// Positions run across sections: 0 and 1 are the friends section, 2 and 3 the groups
		// section, and 4 the contacts section.
		assertEquals(ContactViewHolder.ADD_FRIEND, tile(adapter, 0).getType());
		assertEquals("ann", tile(adapter, 1).friend.getUser_name());
		assertEquals(ContactViewHolder.ADD_GROUP, tile(adapter, 2).getType());
		assertEquals("family", tile(adapter, 3).name.getText().toString());
		// Ann is a friend, so only Carl is left among the contacts
		assertEquals("Carl", tile(adapter, 4).contact.getFull_name());
		assertEquals(0, tile(adapter, 4).getType());
	}

	@Test
	public void emptyListsLeaveOnlyTheTwoTiles() {
		BlabAdapter adapter = loaded();
		// Null lists are accepted; the contacts section goes away and only the two sections
		// holding the add tiles remain, one row each.
		adapter.swapFriendsList(null);
		adapter.swapContactList(null);
		assertEquals(2, adapter.getNumHeaders());
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void unreadCountFromTheInbox() {
		// Two posts from u1 tied to friend 1 make up the inbox, so that friend's tile shows an
		// unread count of 2.
		for (int i = 0; i < 2; i++) {
			Post p = new Post("p" + i);
			p.setUser_id("u1");
			p.setFriend_id(1L);
			session.getPostDao().insert(p);
		}
		BlabAdapter adapter = loaded();
		adapter.swapInbox(session.getPostDao().queryBuilder().listLazy());
		ContactViewHolder ann = tile(adapter, 1);
		assertEquals(2, ann.inbox_cnt);
		assertEquals(View.VISIBLE, ann.count.getVisibility());
		assertEquals("2", ann.count.getText().toString());
		// The contact tile hides its count, and friend 2, with no posts, counts 0.
		assertEquals(View.GONE, tile(adapter, 4).count.getVisibility());
		assertEquals(0, adapter.getInbox().getUnreadCountForFriendId(2L));
	}

	@Test
	public void groupSendHintOnlyOnTheGroupsHeaderWhileFlagged() {
		BlabAdapter adapter = loaded();
		// The preference is written after the adapter is built and read again on each
		// getHeaderView call, as the second half shows by turning it off.
		PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("show_group_send_tutorial", true).commit();
		ContactHeaderHolder friends = (ContactHeaderHolder) adapter.getHeaderView(0, null, parent).getTag();
		ContactHeaderHolder groups = (ContactHeaderHolder) adapter.getHeaderView(1, null, parent).getTag();
		assertEquals(host.getString(R.string.groups), groups.header.getText().toString());
		assertEquals(View.GONE, friends.hint.getVisibility());
		assertEquals(View.VISIBLE, groups.hint.getVisibility());

		PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("show_group_send_tutorial", false).commit();
		assertEquals(View.GONE, ((ContactHeaderHolder) adapter.getHeaderView(1, null, parent).getTag()).hint.getVisibility());
	}

	/**
	 * Builds a post with the given status, indicator status and viewed-by-other time; any of them
	 * may be null.
	 */
	private Post sent(Integer status, Integer indicator, String viewed) {
		Post p = new Post("s");
		p.set_status(status);
		p.set_indicator_status(indicator);
		p.setViewed_by_other_dttm(viewed);
		return p;
	}

	@Test
	public void badgeOfTheLastSentPost() {
		// A null post and status 0 with indicator 0 both give NO_MESSAGES; 3/3 gives FAILED, 4/4
		// SENDING, status 0 with indicator 4 SENT, and indicator 1 with a viewed time SEEN.
		assertEquals(BadgeView.NO_MESSAGES, BlabAdapter.badgeState(null));
		assertEquals(BadgeView.NO_MESSAGES, BlabAdapter.badgeState(sent(0, 0, null)));
		assertEquals(BadgeView.FAILED, BlabAdapter.badgeState(sent(3, 3, null)));
		assertEquals(BadgeView.SENDING, BlabAdapter.badgeState(sent(4, 4, null)));
		assertEquals(BadgeView.SENT, BlabAdapter.badgeState(sent(0, 4, null)));
		assertEquals(BadgeView.SEEN, BlabAdapter.badgeState(sent(0, 1, "2014-06-01")));
	}
}
