package com.mi.blab.jobs;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.Home;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: after sign-up, pick the Top N contacts; they are sent to the server, invited and made friends, then Home opens. */
public class TopNJobTest extends OnboardingJobBase {

	private static void contact(long id, String name, String phone, int timesContacted) {
		DAO.getInstance().getContactDao().insert(new Contact(name, "contact", id, 0, timesContacted, 0, null, false, 0));
		DAO.getInstance().getPhoneDao().insert(new Phone(id, id, phone, "MOBILE", 2));
	}

	@Test
	public void pickedContactsAreSentAndHomeOpens() throws Exception {
		signUp(PHONE, "ann");
		contact(1, "Bea", "+12015550101", 9);
		contact(2, "Cal", "+12015550102", 5);
		contact(3, "Dot", "+12015550103", 1);
		start();
		activity.onEvent(11, 10); // sign-up done
		ListView list = (ListView) frag("OnboardingTopTen").getView().findViewById(R.id.friendList);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 2, 2); // all were picked; Dot is dropped
		frag("OnboardingTopTen").getView().findViewById(R.id.done).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		FriendDao friends = DAO.getInstance().getFriendDao();
		await(() -> friends.queryBuilder().count() == 2);
		List<Long> ids = new ArrayList<Long>();
		for (Friend f : friends.loadAll()) {
			ids.add(f.getContact_id());
		}
		assertTrue(ids.contains(1L) && ids.contains(2L));
		assertTrue(DAO.getInstance().getContactDao().load(2L).getIn_top());
		assertFalse(DAO.getInstance().getContactDao().load(3L).getIn_top());
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		await(() -> radio.getLastSentMultipartTextMessageParams() != null
				&& "+12015550102".equals(radio.getLastSentMultipartTextMessageParams().getDestinationAddress()));
	}

	@Test
	public void searchNarrowsTheContacts() throws Exception {
		signUp(PHONE, "ann");
		contact(1, "Bea", "+12015550101", 9);
		contact(2, "Cal", "+12015550102", 5);
		start();
		activity.onEvent(11, 10);
		View top = frag("OnboardingTopTen").getView();
		ListView list = (ListView) top.findViewById(R.id.friendList);
		type((EditText) top.findViewById(R.id.search), "ca");
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Cal", ((Contact) list.getAdapter().getItem(0)).getFull_name());
		assertEquals(View.GONE, top.findViewById(R.id.description).getVisibility());
	}
}
