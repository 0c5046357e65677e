/*
 * Runs the invite flow end to end. Ann picks Carol, the only contact, on HomeInvite and presses
 * invite, and the screen closes. The test then waits on Robolectric's SMS shadow for a multipart
 * text to Carol's number that contains the server's /s/ path. Last, it waits for a friend row tied
 * to Carol's contact id.
 */
package com.mi.blab.jobs;

import android.telephony.SmsManager;
import android.widget.ListView;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.HomeInvite;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: invite contacts by SMS from the menu's invite screen. */
public class HomeInviteJobTest extends JobTestCase {

	@Test
	public void invitedContactGetsTheServersTextAndBecomesAFriend() throws Exception {
		signUp("+15551230002", "ann");
		new Contact("Carol", "contact", 8L, 0L, 1, 0, null, false, 0).save();
		DAO.getInstance().getPhoneDao().insert(new Phone(80L, 8L, "+15551230099", "MOBILE", 2));

		HomeInvite invite = Robolectric.buildActivity(HomeInvite.class).setup().get();
		ListView list = (ListView) invite.findViewById(R.id.contact_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		invite.findViewById(R.id.invite).performClick();
		assertTrue(invite.isFinishing());

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await(() -> sms.getLastSentMultipartTextMessageParams() != null);
		assertEquals("+15551230099", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The text comes from the server, so its first part must contain a link under the running
		// server's /s/ path.
		assertTrue(sms.getLastSentMultipartTextMessageParams().getParts().get(0).contains(server.url() + "/s/"));
		// fewer than 16 invited: each becomes a friend
		await(() -> DAO.getInstance().getFriendDao().queryBuilder().where(FriendDao.Properties.Contact_id.eq(8L)).count() == 1);
	}
}
