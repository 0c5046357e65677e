/*
 * Checks that a tap on a friend's push reaches that friend's inbox. Two members sign up, the app
 * befriends bob, and bob sends a blab to the app's own member. MainActivity_ is then started with
 * the "show_friend_inbox" extra. It must forward the id to Home as "show_inbox" and finish, and
 * Home must then show its "realVideo" fragment.
 */
package com.mi.blab.jobs;

import android.content.Intent;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.JobTestCase;
import com.mi.blab.MainActivity_;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: start the app as a signed-up member; a group push's extras open that friend's inbox on Home. */
public class StartRoutingJobTest extends JobTestCase {

	@Test
	public void signedUpMemberWithFriendInboxExtraLandsInThatInbox() throws Exception {
		String bob_token = signUp("+15551230001", "bob");
		signUp("+15551230002", "ann");
		BlabInterface blab = new BlabInterface();
		assertTrue(blab.addFriendByUsername("bob", true));
		// Reads the local Friend row, because the push extra carries that row's id.
		Friend bob = DAO.getInstance().getFriendDao().queryBuilder().where(FriendDao.Properties.User_name.eq("bob")).unique();
		// Gives the inbox real content, sent with bob's token to the app's own member id.
		OtherPhone.sendBlab(bob_token, blab.getMemberMeId());

		Intent tap = new Intent(app, MainActivity_.class).putExtra("show_friend_inbox", bob.getId());
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
		// The next activity is started asynchronously, so the test waits for it before taking it.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		// A default of -1 can never equal a row id, so a missing extra fails here.
		assertEquals(bob.getId().longValue(), next.getLongExtra("show_inbox", -1));
		assertTrue(main.isFinishing());

		Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		await(() -> home.getFragmentManager().findFragmentByTag("realVideo") != null);
	}
}
