/*
 * Tests the Top N scene with a fake phone book of three mobile contacts. The upload service
 * imports the contacts into the local store. The scene lists them, lets the user unpick one and
 * then opens Home. Only the picked contacts become friends and are marked in_top, and an SMS
 * invite goes out. The service started during setup is destroyed after each test.
 */
package com.mi.blab.jobs;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mi.blab.DAO;
import com.mi.blab.Fragments.Home;
import com.mi.blab.R;
import com.mi.blab.Services.UploadServiceTest;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.ContactDao;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: after sign-up, pick the Top N contacts; they are sent to the server, invited and made friends, then Home opens. */
public class TopNJobTest extends OnboardingJobBase {

	/**
	 * Set only by annWithHerPhoneBook, so it stays null in any test that fails before that point.
	 * stopSyncer checks for null.
	 */
	private ServiceController<UploadService_> syncer;

	/** The phone book as a phone of the app's era reports it: three mobile contacts, two of them called or texted. */
	public static class TopBook extends UploadServiceTest.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{1L, "(201) 555-0101", "Bea", null, 2, 9, 0, 10L, 0L});
			c.addRow(new Object[]{2L, "(201) 555-0102", "Cal", null, 2, 5, 0, 20L, 0L});
			c.addRow(new Object[]{3L, "(201) 555-0103", "Dot", null, 2, 0, 0, 30L, 0L});
			return c;
		}
	}

	/** Signs ann up; the syncer, as the app starts it, imports the phone book. */
	private void annWithHerPhoneBook() throws Exception {
		signUp(PHONE, "ann");
		// Registering under the contacts authority makes the app's ContactsContract queries
		// resolve to TopBook.
		Robolectric.buildContentProvider(TopBook.class).create(ContactsContract.AUTHORITY);
		syncer = Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		// Waits until all three rows are stored with _status 0, so the scene has every contact to
		// list.
		await(() -> DAO.getInstance().getContactDao().queryBuilder().where(ContactDao.Properties._status.eq(0)).count() == 3);
	}

	@After
	public void stopSyncer() {
		if (syncer != null) {
			syncer.destroy();
		}
	}

	@Test
	public void pickedContactsAreSentAndHomeOpens() throws Exception {
		annWithHerPhoneBook();
		start();
		activity.onEvent(11, 10); // sign-up done
		ListView list = (ListView) frag("OnboardingTopTen").getView().findViewById(R.id.friendList);
		assertEquals(3, list.getAdapter().getCount());

		// Position 2 is Dot, the third row. The item click toggles her off.
		list.performItemClick(null, 2, 2); // all were picked; Dot is dropped
		frag("OnboardingTopTen").getView().findViewById(R.id.done).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		FriendDao friends = DAO.getInstance().getFriendDao();
		// Friends are made asynchronously. Exactly two rows, for contacts 1 and 2, means Dot was
		// excluded.
		await(() -> friends.queryBuilder().count() == 2);
		List<Long> ids = new ArrayList<Long>();
		for (Friend f : friends.loadAll()) {
			ids.add(f.getContact_id());
		}
		assertTrue(ids.contains(1L) && ids.contains(2L));
		assertTrue(DAO.getInstance().getContactDao().load(2L).getIn_top());
		// assertNotEquals against TRUE accepts both null and false, so Dot only has to be not
		// marked.
		assertNotEquals(Boolean.TRUE, DAO.getInstance().getContactDao().load(3L).getIn_top());
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		// The wait ends when the last multipart SMS is addressed to Cal, whose "(201) 555-0102"
		// appears in E.164 form as "+12015550102".
		await(() -> radio.getLastSentMultipartTextMessageParams() != null
				&& "+12015550102".equals(radio.getLastSentMultipartTextMessageParams().getDestinationAddress()));
	}

	@Test
	public void searchNarrowsTheContacts() throws Exception {
		annWithHerPhoneBook();
		start();
		activity.onEvent(11, 10);
		View top = frag("OnboardingTopTen").getView();
		ListView list = (ListView) top.findViewById(R.id.friendList);
		// "ca" is typed in lower case but still matches "Cal", and it excludes "Bea" and "Dot", so
		// the filter ignores case.
		type((EditText) top.findViewById(R.id.search), "ca");
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Cal", ((Contact) list.getAdapter().getItem(0)).getFull_name());
		// The description is hidden while a search narrows the list.
		assertEquals(View.GONE, top.findViewById(R.id.description).getVisibility());
	}
}
