/*
 * Runs UploadService_ under Robolectric against the test server from JobTestCase. Outcomes are
 * checked through the local DAO tables, the server's HTTP API and the shadowed SmsManager. Helpers
 * sign up members, make bob ann's friend or make Carol a non-member contact, and queue a clip the
 * way recording leaves it: a pending Post, the pending_count preference, two cache files and an
 * Upload row. Each test then builds the service and waits on row counts, mostly the Upload rows
 * with status 0. The row for a post that reached the server is among them. tearDown destroys
 * whatever service a test built.
 */
package com.mi.blab.Services;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.mi.blab.Consts;
import com.mi.blab.JobTestCase;
import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.Phone;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.Sms;
import com.mi.blab.dao.SmsDao;
import com.mi.blab.dao.Upload;
import com.mi.blab.dao.UploadDao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BlabServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The syncer against the replacement server. */
public class UploadServiceTest extends JobTestCase {
	/**
	 * PhoneBook below writes Bob's number as "(555) 123-0001", so it matches BOB only after
	 * formatting. The member-import test relies on that match. Carol's two numbers are the ones
	 * her two Phone rows carry.
	 */
	private static final String BOB = "+15551230001", ANN = "+15551230002", CAROL_HOME = "+15551230098", CAROL_MOBILE = "+15551230099";
	/**
	 * Fixed contents, so the files downloaded from the feed can be compared byte for byte with
	 * what was queued.
	 */
	private static final byte[] CLIP = "clip-bytes".getBytes(), PREVIEW = "preview-bytes".getBytes();
	/**
	 * Null when a test never built the service; tearDown checks for that.
	 */
	private ServiceController<UploadService_> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Sends a plain GET and returns the whole body. The auth header is added only when a token is
	 * given; media URLs are fetched with null. HttpURLConnection throws on an error status, so a
	 * failed fetch fails the test.
	 */
	private static byte[] get(String url, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			c.setRequestProperty("X-Auth-Token", token);
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Signs bob up, then ann on this device with bob as her friend. */
	private Friend bobAsAnnsFriend() {
		signUp(BOB, "bob");
		signUp(ANN, "ann");
		assertTrue(new BlabInterface().addFriendByUsername("bob", true));
		// unique() expects at most one friend named bob, and addFriendByUsername has just made
		// that one.
		return DAO.getInstance().getFriendDao().queryBuilder().where(FriendDao.Properties.User_name.eq("bob")).unique();
	}

	/** Carol, a phone contact with two numbers who is no member. */
	private Friend carol() {
		// 8L is also the value the two Phone rows below carry, which ties both numbers to this
		// contact.
		Contact carol = new Contact("Carol", "contact", 8L, 0L, 1, 0, null, false, 0);
		carol.save();
		DAO.getInstance().getPhoneDao().insert(new Phone(80L, 8L, CAROL_HOME, "FIXED_LINE_OR_MOBILE", 1));
		DAO.getInstance().getPhoneDao().insert(new Phone(81L, 8L, CAROL_MOBILE, "MOBILE", 2));
		return Friend.getFriendFromContact(carol, true);
	}

	/** What HomeCameraFragment and UploadVideoTask leave for the syncer when clip n stops. */
	private File queueClip(Friend friend, int n) throws Exception {
		Post pending = new Post();
		// The id joins the friend id and the clip index, so clips 0 and 1, or clips for different
		// friends, never collide.
		pending.setId("pendingPost" + friend.getId() + "-" + n);
		pending.setFriend_id(friend.getId());
		pending.setRecipient_user_id(friend.getUser_id());
		pending.setCreated_ts(System.currentTimeMillis() / 1000);
		pending.set_status(4);
		pending.save(true);
		// Stores n + 1, so queueing clips 0 and 1 leaves the count at 2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pending_count", n + 1).commit();
		File clip = new File(app.getCacheDir(), "clip" + n + ".mp4"), preview = new File(app.getCacheDir(), "preview" + n + ".jpg");
		Files.write(clip.toPath(), CLIP);
		Files.write(preview.toPath(), PREVIEW);
		// The Upload row is created last, after its pending post and both files exist.
		new BlabInterface().createUpload(friend, clip, preview);
		return clip;
	}

	private static long uploads(int status) {
		// The tests wait on counts of status 0, which is reached once an upload has become a post
		// on the server.
		return DAO.getInstance().getUploadDao().queryBuilder().where(UploadDao.Properties._status.eq(status)).count();
	}

	@Test
	public void recordedClipEndsAsPostWithBothFiles() throws Exception {
		Friend bob = bobAsAnnsFriend();
		// Bob's token from signUp lets the feed be read as bob, the recipient.
		String bob_token = DAO.getInstance().getUserDao().load(bob.getUser_id()).getAuth_token();
		// This test only creates the service and queues the clip afterwards, with no startCommand.
		// The upload still has to go out.
		service = Robolectric.buildService(UploadService_.class).create();
		File clip = queueClip(bob, 0);
		await(() -> uploads(0) == 1);

		// bob's feed holds only posts whose files are both up
		Map<String, Object> feed = (Map<String, Object>) BlabServer.parse(new String(get(Consts.api_url + "/members/me/feed", bob_token), "UTF-8"));
		// Exactly one post is expected, so a duplicate upload of the same clip would fail here.
		List<Map<String, Object>> posts = (List<Map<String, Object>>) feed.get("results");
		assertEquals(1, posts.size());
		Map<String, Object> media = ((List<Map<String, Object>>) posts.get(0).get("media")).get(0);
		// The full and preview URLs are fetched without a token and must return exactly the queued
		// bytes.
		assertArrayEquals(CLIP, get((String) ((Map) media.get("full")).get("url"), null));
		assertArrayEquals(PREVIEW, get((String) ((Map) media.get("preview")).get("url"), null));
		// After the upload the local clip file must be gone; the preview file is not checked.
		assertFalse(clip.exists());
	}

	@Test
	public void clipToContactTextsEachPhoneAndReports() throws Exception {
		// Only ann is a member; Carol stays a phone contact, so the clip has to reach her by text.
		signUp(ANN, "ann");
		queueClip(carol(), 0);
		service = Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		SmsDao sms_dao = DAO.getInstance().getSmsDao();
		// Two Sms rows with status 6, one per Carol number, are the end state this test waits for.
		await(() -> sms_dao.queryBuilder().where(SmsDao.Properties._status.eq(6)).count() == 2);
		Set<String> phones = new HashSet<String>();
		for (Sms sms : sms_dao.loadAll()) {
			phones.add(sms.getTo_phone());
		}
		assertEquals(new HashSet<String>(Arrays.asList(CAROL_HOME, CAROL_MOBILE)), phones);

		// Robolectric records only the last text sent. It must carry a share link under api_url +
		// "/s/".
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertTrue(sent.getText().contains(Consts.api_url + "/s/"));
		// Fires the sent PendingIntent with RESULT_OK, as the radio would after delivery. Idling
		// the main looper then runs the receiver that reports it.
		sent.getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// sms_reports is private to BlabServer, so it is read by reflection.
		Field field = BlabServer.class.getDeclaredField("sms_reports");
		field.setAccessible(true);
		Map<String, Map<String, Object>> reports = (Map<String, Map<String, Object>>) field.get(server);
		await(() -> {
			synchronized (server) {
				// Only one sent intent was fired, so exactly one report, marked "sent", is
				// expected.
				return reports.size() == 1 && "sent".equals(reports.values().iterator().next().get("status"));
			}
		});
	}

	@Test
	public void failedPostIsRetriedAfterAMinute() throws Exception {
		Friend bob = bobAsAnnsFriend();
		String url = Consts.api_url;
		// Nothing listens on port 1, so every request fails with a connection error.
		Consts.api_url = "http://localhost:1";
		queueClip(bob, 0);
		service = Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		Upload upload = DAO.getInstance().getUploadDao().queryBuilder().unique();
		// The first failure must leave retry_count at 1 and the upload in status 1 rather than
		// dropping it.
		await(() -> upload.getRetry_count() != null && upload.getRetry_count() == 1);
		assertEquals(Integer.valueOf(1), upload.get_status());

		// Restored before the retry fires, so the retried request reaches the real test server.
		Consts.api_url = url;
		// a minute on from when the syncer, still finishing its pass, scheduled the retry
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			return uploads(0) == 1;
		});
	}

	@Test
	public void clipsForTwoFriendsBothGoOut() throws Exception {
		Friend bob = bobAsAnnsFriend();
		queueClip(bob, 0);
		// One member friend and one contact: both upload paths share a single service pass, and
		// both rows must finish.
		queueClip(carol(), 1);
		service = Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		await(() -> uploads(0) == 2);
	}

	/** Two phone-book rows: Bob (a member) and Carol. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Built on the caller's projection, so values land in whatever columns were asked for.
			// Each row has nine values, the same shape DataLayerTest builds from
			// ContactsHelper.PHONE_COLUMNS. MatrixCursor rejects a row whose length differs from
			// the projection. The uri and selection are ignored, so every query returns these two
			// rows.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{7L, "(555) 123-0001", "Bob Smith", null, 2, 5, 0, 70L, 0L});
			c.addRow(new Object[]{8L, "(555) 123-0099", "Carol", null, 2, 1, 0, 80L, 0L});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContactsImportedAndMemberBecomesFriend() throws Exception {
		signUp(BOB, "bob");
		// Bob is the only user row at this point, so the first row is his.
		String bob_id = DAO.getInstance().getUserDao().queryBuilder().list().get(0).getId();
		signUp(ANN, "ann");
		// Registered under ContactsContract.AUTHORITY, so the service's phone-book queries reach
		// PhoneBook.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

		service = Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		FriendDao friends = DAO.getInstance().getFriendDao();
		await(() -> friends.queryBuilder().where(FriendDao.Properties.User_id.eq(bob_id)).count() == 1);
		// Bob's friend row is linked to his phone-book row, contact 7.
		assertEquals(Long.valueOf(7), friends.queryBuilder().where(FriendDao.Properties.User_id.eq(bob_id)).unique().getContact_id());
		List<Contact> contacts = DAO.getInstance().getContactDao().loadAll();
		// Both phone-book rows are imported, each with status 0 and its one number.
		assertEquals(2, contacts.size());
		for (Contact contact : contacts) {
			assertEquals(Integer.valueOf(0), contact.get_status());
			assertEquals(1, contact.getPhones().size());
		}
	}
}
