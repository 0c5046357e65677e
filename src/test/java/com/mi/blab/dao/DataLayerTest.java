/*
 * Checks the DAO entities and BlabInterface queries against a freshly created database. Rows are
 * saved through the entities' own save, insert or Gson-parsed JSON. The session's cache is then
 * cleared, so reads come back from SQLite and not from objects still in memory. setUp sets the
 * Bonfire context, stores ME as the user_id preference, and drops and recreates every table before
 * each test.
 */
package com.mi.blab.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Services.UploadServiceTest;
import com.solnelix.bonfire.ActivityHelper;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.ContactsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;

/** Rows the jobs need, saved and read back through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private static final String ME = "me-0000001";
	/**
	 * Maps camelCase Java field names to lower-case underscore JSON keys, so the test JSON is read
	 * the way the app parses server JSON.
	 */
	private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	private DaoSession session;
	private BlabInterface blab;

	@Before
	public void setUp() {
		Context c = RuntimeEnvironment.getApplication();
		BonfireConsts.setContext(c);
		// ME becomes the current user's id. The tests then build rows that involve "me", such as
		// group membership and outboxes, around it.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("user_id", ME).commit();
		session = DAO.getInstance(c);
		// Dropping and recreating every table means no test sees rows left by another.
		DaoMaster.dropAllTables(session.getDatabase(), true);
		DaoMaster.createAllTables(session.getDatabase(), false);
		// Clears the session's cache of loaded entities, so none from before the drop can be
		// returned.
		session.clear();
		blab = new BlabInterface();
	}

	private User user(String id, String name) {
		User u = new User(id);
		u.setUser_name(name);
		u.save(true);
		return u;
	}

	@Test
	public void memberAndTokenReadBack() {
		User me = new User(ME);
		me.setAuth_token("tok-1");
		session.getUserDao().insertOrReplace(me);
		blab.setSavedAuthToken("tok-1");
		// From here on the member is read from the database, not the session's cached copy.
		session.clear();

		assertEquals("tok-1", blab.getMember().getAuth_token());
		// a new BlabInterface reads the token in its super constructor, before its session is set
		assertEquals("tok-1", new BlabInterface().getAuthToken());
		// Login succeeds once both the member row and the saved token are present.
		assertTrue(blab.loginMember());
	}

	@Test
	public void valueGetPut() {
		// A key never stored reads as null.
		assertNull(Value.get(null, "auth_token"));
		Value.put("auth_token", "a");
		// The second put replaces the first, so one row with "b" remains.
		Value.put("auth_token", "b");
		assertEquals("b", Value.get(null, "auth_token"));
		// Reading with a null session and with the test's session gives the same value.
		assertEquals("b", Value.get(session, "auth_token"));
		assertEquals(1, session.getValueDao().count());
	}

	@Test
	public void postWithMediaAndRecipient() {
		user("u2", "bob");
		Post p = gson.fromJson("{\"id\":\"p1\",\"user_id\":\"" + ME + "\",\"target\":\"t\",\"created_ts\":5,"
				+ "\"recipient_user_ids\":[\"u2\"],\"media\":[{\"id\":\"m1\"},{\"id\":\"m2\"}]}", Post.class);
		// Saving also stores the two media rows and links the post to the recipient's friend row.
		p.save(false);
		session.clear();

		Post back = session.getPostDao().load("p1");
		// The single entry of recipient_user_ids becomes recipient_user_id.
		assertEquals("u2", back.getRecipient_user_id());
		assertEquals(2, back.getMedia().size());
		// Each media row gets the post's id as its post_id.
		assertEquals("p1", back.getMedia().get(0).getPost_id());
		Friend f = back.getFriend();
		assertEquals("u2", f.getUser_id());
		// A friend row is made for user u2, and its id is stored as the post's
		// recipient_friend_id.
		assertEquals(f.getId(), back.getRecipient_friend_id());
		assertEquals("p1", blab.getOutboxForFriend(f).get(0).getId());
		// The same post shows up in that friend's outbox and history.
		assertEquals(1, blab.getHistory(f.getId()).size());
	}

	@Test
	public void groupWithMembers() {
		user(ME, "me");
		user("u2", "bob");
		ServerContact sc = new ServerContact("sc1", "Carl", null, null, null);
		sc.save(true);
		BlabGroup g = gson.fromJson("{\"id\":\"g1\",\"title\":\"Team\",\"participant_user_ids\":[\"" + ME + "\",\"u2\"],"
				+ "\"participant_contact_ids\":[\"sc1\"]}", BlabGroup.class);
		g.save(true);
		// Saving the same group twice must not duplicate its links; the counts below would grow if
		// it did.
		g.save(true);
		session.clear();

		BlabGroup back = session.getBlabGroupDao().load("g1");
		assertEquals("Team", back.getTitle());
		assertEquals(2, back.getUsers().size());
		assertTrue(back.containsMe());
		assertEquals("bob", blab.getGroupUsers("g1").get(1).getUser().getUser_name());
		// An empty filter still returns both members.
		assertEquals(2, blab.getUsersWithGroup("g1", "").size());
		// "ar" matches inside "Carl", so the filter matches anywhere in the name.
		assertEquals("Carl", blab.getServerContactsWithGroup("g1", "ar").get(0).getFull_name());
		assertEquals("sc1", back.getContacts().get(0).getServerContact().getId());

		// a member left: the link stays, marked deleted
		g = gson.fromJson("{\"id\":\"g1\",\"title\":\"Team\",\"participant_user_ids\":[\"u2\"]}", BlabGroup.class);
		g.save(true);
		// Only the active link is returned, and only u2 is counted.
		assertEquals(1, blab.getGroupUsers("g1").size());
		assertEquals(1, blab.getUsersWithGroup("g1", null).size());
		// Both link rows stay in the table, including the one for the member who left.
		assertEquals(2, session.getGroupUserDao().count());
	}

	@Test
	public void groupSelectionSavedAsLinksAndDeepLoadKeepsKeys() {
		user(ME, "me");
		User bob = user("u2", "bob");
		new Contact("Carl", "contact", 9L, 0L, 1, 0, null, false, 0).save(true);
		// The server contact carries the same 9L as the phone contact, and that value links the
		// two.
		new ServerContact("sc1", "Carl", 9L, null, null).save(true);
		gson.fromJson("{\"id\":\"g1\",\"title\":\"Team\",\"participant_user_ids\":[\"" + ME + "\"]}", BlabGroup.class).save(true);
		session.clear();

		// as GroupEdit adds bob and Carl to the stored group
		BlabGroup g = session.getBlabGroupDao().load("g1");
		g.setFriends(new ArrayList<Friend>(Arrays.asList(Friend.getFriendFromUser(bob, false))));
		// Phone contact 9 is picked as GroupEdit would pick it; the save must turn it into a link
		// to its server contact.
		g.setContacts(new ArrayList<Contact>(Arrays.asList(session.getContactDao().load(9L))));
		g.save(true);
		// The group had ME; adding bob makes two member links.
		assertEquals(2, blab.getGroupUsers("g1").size());
		// Contact 9 was stored as a link to server contact sc1, found through the shared 9L.
		assertEquals("sc1", blab.getGroupServerContacts("g1").get(0).getServer_contact_id());

		// a link whose group and contact rows are missing
		session.getGroupServerContactDao().insert(new GroupServerContact("g9", 5L, "sc1", 0));
		// queryDeep joins the related rows. With the group and contact missing, the link must
		// still return its own keys.
		GroupServerContact link = session.getGroupServerContactDao().queryDeep("WHERE T.GROUP_ID = ?", "g9").get(0);
		assertEquals("g9", link.getGroup_id());
		assertEquals(Long.valueOf(5), link.getLookup_id());
	}

	@Test
	public void friendsCompareByIdAndNoContactGivesNoFriend() {
		Friend f = new Friend();
		f.setUser_name("bob");
		f.save();
		session.clear();
		Friend again = session.getFriendDao().load(f.getId());
		// The friend is reloaded as a new object after the clear, and it still compares equal by
		// id.
		assertEquals(f, again);
		assertTrue(new HashSet<Friend>(Arrays.asList(f)).contains(again));
		// An unsaved friend has no id and is not equal to a saved one.
		assertFalse(new Friend().equals(f));
		assertFalse(Arrays.asList(f).contains(new Friend()));
		// A null contact gives null, not an empty friend.
		assertNull(Friend.getFriendFromContact(null, false));
	}

	@Test
	public void deletedCountsTakeOnlyDeletedPosts() {
		Friend bob = Friend.getFriendFromUser(user("u2", "bob"), false);
		// Of the three statuses 0, 2 and 5, the deleted counts below expect exactly two, by user
		// id and by friend id alike.
		for (int status : new int[]{0, 2, 5}) {
			Post p = new Post("p" + status);
			p.setUser_id("u2");
			p.setFriend_id(bob.getId());
			p.set_status(status);
			session.getPostDao().insert(p);
		}
		assertEquals(2, blab.getMemberDeletedCountForId("u2"));
		assertEquals(2, blab.getMemberDeletedCountForFriendId(bob.getId()));
	}

	@Test
	public void uploadQueue() {
		Friend f = new Friend();
		f.setUser_name("bob");
		f.save();
		blab.createUpload(f, new File("/tmp/m.mp4"), new File("/tmp/p.jpg"));
		session.clear();

		// A new upload is listed as processing, with its media path and friend readable after the
		// clear.
		List<Upload> processing = blab.getProcessingUploads();
		assertEquals(1, processing.size());
		Upload u = processing.get(0);
		assertEquals("/tmp/m.mp4", u.getMedia_uri());
		assertEquals("bob", u.getFriend().getUser_name());
		u.set_status(4);
		u.save(true);
		// After its status is set to 4 and saved, the upload counts as pending.
		assertEquals(1, blab.getPendingUploadsCount());
		// remove(false) takes it out of the pending count but leaves the row; only remove(true)
		// deletes it.
		u.remove(false);
		assertEquals(0, blab.getPendingUploadsCount());
		u.remove(true);
		assertNull(session.getUploadDao().load(u.getId()));
	}

	/** The phone's contacts provider, holding a photo for contact 7 only. */
	public static class PhotoBook extends UploadServiceTest.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Only contact 7's photo path returns a row; every other query gets an empty cursor
			// with the caller's columns.
			if (uri.getPath().equals("/contacts/7/photo")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				// The single column holds the PNG bytes of a 4 x 4 bitmap.
				c.addRow(new Object[]{png.toByteArray()});
			}
			return c;
		}
	}

	@Test
	public void contactPhonesPhotoAndPopularQuery() {
		MatrixCursor c = new MatrixCursor(ContactsHelper.PHONE_COLUMNS);
		c.addRow(new Object[]{7L, "(800) 555-0199", "Dana", null, 2, 3, 1418000000000L, 70L, 55L});
		// A new cursor sits before its first row, so it must be moved before Contact reads from
		// it.
		c.moveToFirst();
		Contact contact = new Contact(c);
		// Setting the SMS count gives the popular-contacts query below something to rank by.
		contact.setSms_count(5);
		contact.save(true);
		// Registered under ContactsContract.AUTHORITY, so retrieveContactPhoto reads contact 7's
		// photo from PhotoBook.
		Robolectric.buildContentProvider(PhotoBook.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildActivity(ActivityHelper.class).create();
		assertNotNull(contact.retrieveContactPhoto());
		session.clear();

		Contact back = session.getContactDao().load(7L);
		assertEquals(Long.valueOf(1418000000000L), back.getLast_time_contacted());
		List<Phone> phones = back.getPhones();
		assertEquals(1, phones.size());
		// The phone row keeps the 70 from the cursor row as its id.
		assertEquals(Long.valueOf(70), phones.get(0).getId());
		// The number is stored with type TOLL_FREE.
		assertEquals("TOLL_FREE", phones.get(0).getPhone_number_type());
		assertEquals(Integer.valueOf(2), phones.get(0).getUser_chosen_type());
		// The prefix "Da" finds Dana among the SMS contacts.
		assertEquals("Dana", blab.getSMSContacts("Da", false).get(0).getFull_name());
	}

	@Test
	public void activationsCountedForTrackOnce() {
		Activation a = new Activation();
		a.setCategory("Onboarding");
		a.setAction("Top Ten");
		a.setLabel("x");
		a.setValue(3L);
		a.set_status(4);
		a.save();

		// Saving assigns the activation an id.
		assertNotNull(a.getId());
		assertEquals(1, blab.getActivationCount("Onboarding", "Top Ten", "x", 3));
		// The count only matches when the value is equal; 4 against the stored 3 gives 0.
		assertEquals(0, blab.getActivationCount("Onboarding", "Top Ten", "x", 4));
		// The saved status 4 makes it the one pending activation.
		assertEquals(1, blab.getPendingActivations().size());
	}
}
