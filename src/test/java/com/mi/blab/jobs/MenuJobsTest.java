/*
 * Drives the home menu's rows as a signed-in member and checks what each row leads to. The @Before
 * step signs ann up and opens Home; each test then taps a row by its position through tap(), which
 * returns the activity the tap started. The photo tests open Profile, feed it a camera or gallery
 * result through Robolectric's shadows and the Media provider, then save and read the stored photo
 * back from the server over HTTP. The last test walks feedback mail, the rating dialogs and the
 * long-press database copy.
 */
package com.mi.blab.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabUtil;
import com.mi.blab.Consts;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Fragments.MenuFaq;
import com.mi.blab.Fragments.Profile;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;
import com.solnelix.bonfire.BonfireUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.BlabServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the home menu: profile photo, FAQ, feedback e-mail, rate, database export. */
public class MenuJobsTest extends JobTestCase {
	/**
	 * Auth token ann got at sign-up; save() sends it to read her profile back.
	 */
	private String token;
	private Home home;
	private ListView menu;

	@Before
	public void openHome() {
		token = signUp("+15551230002", "ann");
		home = Robolectric.buildActivity(Home.class).setup().get();
		menu = (ListView) home.findViewById(R.id.menuitems);
	}

	/**
	 * Builds a fresh row view from the adapter, passing no view to reuse, so a test can read or
	 * click it without it being laid out in the list.
	 */
	private View row(int position) {
		return menu.getAdapter().getView(position, null, menu);
	}

	/** Taps a menu row; returns the activity it started. */
	private Intent tap(int position) {
		// Idling the main looper after the click runs work the click posted, so the started
		// activity is on record before it is read; rows that open a dialog instead leave null
		// here.
		menu.performItemClick(row(position), position, position);
		ShadowLooper.idleMainLooper();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Plain GET with the member's token; HttpURLConnection throws from getInputStream on an error
	 * status, so a failed request fails the test rather than returning bytes.
	 */
	private static byte[] get(String url, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("X-Auth-Token", token);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The media store: a scanned capture target stays a file; a gallery image is the file at path. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; a test sets it before the app
		 * queries a gallery URI, and it keeps its value across later tests.
		 */
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call with the file at arg as a file URI under EXTRA_STREAM, whatever the
			// method name.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row whose only value is path; MatrixCursor.addRow throws if the
			// projection names any count of columns other than one.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{path});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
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

	/** Opens Profile from the menu, with a camera app on the device, and taps the photo. */
	private Profile tapPhoto() {
		// Row 0 opens Profile; its intent is reused below to build the Profile activity itself.
		Intent open = tap(0);
		assertEquals(Profile.class.getName(), open.getComponent().getClassName());
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// Registers a camera app for ACTION_IMAGE_CAPTURE and the Media provider under the media
		// authority before the photo tap, so the tap's chooser can offer a capture intent and
		// gallery URIs resolve here.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		Profile profile = Robolectric.buildActivity(Profile.class, open).setup().get();
		assertEquals("ann", ((TextView) profile.findViewById(R.id.username)).getText().toString());
		profile.findViewById(R.id.my_photo).performClick();
		return profile;
	}

	/** Saves; returns the size of the photo the server then holds for ann. */
	private int save(Profile profile) throws Exception {
		// Saving finishes Profile once done, so waiting for isFinishing is the sign the upload has
		// ended before the server is asked.
		profile.findViewById(R.id.save).performClick();
		await(() -> profile.isFinishing());
		Map<String, Object> me = (Map<String, Object>) ((List) ((Map) BlabServer.parse(
				new String(get(Consts.api_url + "/members/me", token), "UTF-8"))).get("results")).get(0);
		return get((String) ((Map) ((Map) me.get("image")).get("full")).get("url"), token).length;
	}

	@Test
	public void profilePhotoFromTheCameraIsUploaded() throws Exception {
		// Row 0 shows the username in capitals, "ann" as "ANN".
		assertEquals("ANN", ((TextView) row(0).findViewById(R.id.text)).getText().toString());
		Profile profile = tapPhoto();
		ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
		// The capture intent is the first initial intent of the chooser; its EXTRA_OUTPUT names
		// the file the camera must fill.
		Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// the camera app writes its photo where it was asked to
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 256 by 192 black JPEG stands where a camera would have written; the result carries no
		// data, so the app must read the photo from the output file it chose.
		ImageIO.write(new BufferedImage(256, 192, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertTrue(save(profile) > 0);
		// A captured photo is deleted once uploaded.
		assertFalse(photo.exists());
	}

	@Test
	public void aCancelOrAnUnreadablePickKeepsTheEarlierPhoto() throws Exception {
		Profile profile = tapPhoto();
		ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
		Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		ImageIO.write(new BufferedImage(256, 192, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		profile.findViewById(R.id.my_photo).performClick();
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A text file under the gallery URI: the provider reports notes.txt as the picked image's
		// path.
		File text = new File(app.getFilesDir(), "notes.txt");
		Files.write(text.toPath(), "not a picture".getBytes());
		Media.path = text.getPath();
		profile.findViewById(R.id.my_photo).performClick();
		Intent gallery = new Intent().setData(Uri.parse("content://media/external/images/media/8"));
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, gallery);
		assertTrue(save(profile) > 0);
	}

	@Test
	public void galleryPhotoIsUploadedAndKept() throws Exception {
		File picked = new File(app.getFilesDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(256, 192, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		Media.path = picked.getPath();
		Profile profile = tapPhoto();
		Intent gallery = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, gallery);
		assertTrue(save(profile) > 0);
		// Unlike a capture, the gallery file belongs to the user and stays after upload.
		assertTrue(picked.exists());
	}

	@Test
	public void faqPagesEachPlayTheirClip() {
		// Row 4 opens the FAQ; the version shown comes from BlabUtil so the test follows the app's
		// version.
		Intent open = tap(4);
		assertEquals(MenuFaq.class.getName(), open.getComponent().getClassName());
		MenuFaq faq = Robolectric.buildActivity(MenuFaq.class, open).setup().get();
		assertEquals("ann - " + BlabUtil.getAppVersion(), ((TextView) faq.findViewById(R.id.userinfo)).getText().toString());
		ViewPager pager = (ViewPager) faq.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		VideoView video = (VideoView) faq.findViewById(R.id.video);
		pager.setCurrentItem(2);
		// Page 2 plays the raw clip named faq_slide_video_2, found by BonfireUtil's resource
		// lookup.
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + BonfireUtil.getResourceId("faq_slide_video_2", "raw")));
		// back steps through the pages first
		faq.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(faq.isFinishing());
	}

	@Test
	public void feedbackMailRatingAndDatabaseExport() throws Exception {
		// Row 5 starts a chooser; the mail intent sits inside it under EXTRA_INTENT.
		Intent chooser = tap(5);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		tap(6);
		AlertDialog stars = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup row = (ViewGroup) shadowOf(stars).getView();
		// Clicking the fifth child of the first dialog's view opens a second dialog, whose
		// positive button leads to the store page.
		row.getChildAt(4).performClick();
		AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(stars, rate);
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Uri.parse("market://details?id=com.mi.blab"), shadowOf(home).getNextStartedActivity().getData());

		File copy = new File(Environment.getExternalStorageDirectory(), AppConsts.DB_NAME);
		// Deleting any copy left from before makes the length check prove this long-press wrote
		// it.
		copy.delete();
		// The long-press listener is called directly on row 5, the same row whose tap opens mail.
		menu.getOnItemLongClickListener().onItemLongClick(menu, row(5), 5, 5);
		assertEquals(app.getDatabasePath(AppConsts.DB_NAME).length(), copy.length());
	}
}
