/*
 * Runs the sign-up scene end to end against the test server. Each test reaches a verified-PIN
 * state first, then fills the three fields and supplies a photo in some way: a camera result, a
 * gallery pick or a Uri handed straight to the fragment. It then taps done and checks the outcome
 * through the stored auth token and the server's own record of the member. The negative cases
 * check that the error view explains a missing photo or a taken username and that no sign-up goes
 * through.
 */
package com.mi.blab.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.blab.Fragments.ImageCapture;
import com.mi.blab.Fragments.OnboardingUsername;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.Value;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: after the PIN, sign up with username, name, e-mail and a photo; the Top N scene follows. */
public class SignUpJobTest extends OnboardingJobBase {

	/** The state a verified PIN leaves: Onboarding opens on the sign-up scene. */
	private View verified() {
		// The phone must be verified on the server first, because the PIN stored below comes from
		// the server's record for this number.
		assertTrue(new BlabInterface().verifyPhone(PHONE));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("number", PHONE)
				.putString("pin", server.lastPin(PHONE)).putBoolean("skip", true).commit();
		// The preferences must be committed before start(), so that the activity reads them when
		// it opens.
		start();
		return frag("OnboardingUsername_").getView();
	}

	private static void fill(View v, String username, String name) {
		((EditText) v.findViewById(R.id.username)).setText(username);
		((EditText) v.findViewById(R.id.your_name)).setText(name);
		((EditText) v.findViewById(R.id.your_email)).setText("ann@mail.example");
	}

	/**
	 * Builds a real, decodable JPEG from a blank 64×48 bitmap at quality 90, so the upload carries
	 * genuine image bytes and not an arbitrary array.
	 */
	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Reads the member record straight from the server, authenticated with the token the app
	 * stored. The "\A" delimiter matches only the start of input, so next() returns the whole body
	 * as one string.
	 */
	private String me() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/members/me").openConnection();
		c.setRequestProperty("X-Auth-Token", Value.get(null, "auth_token"));
		try (InputStream in = c.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void signUpWithACapturedPhotoReachesTopN() throws Exception {
		View v = verified();
		fill(v, "ann", "Ann Lee");
		v.findViewById(R.id.person_image_view).performClick();
		// The photo view must launch ImageCapture for a result, and the same intent is needed to
		// deliver the result back.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImageCapture.class.getName(), capture.getComponent().getClassName());
		// Stands in for ImageCapture by returning the JPEG bytes under the "image" extra.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("image", jpeg()));

		v.findViewById(R.id.done).performClick();
		// The scene change and the photo upload are awaited separately, so the test does not
		// require the upload to be finished when OnboardingTopTen appears.
		await(() -> frag("OnboardingTopTen") != null);
		assertNotNull(Value.get(null, "auth_token"));
		await(() -> me().contains("\"image\""));
		String me = me();
		// The body is passed as the assertion message, so a failure shows what the server actually
		// stored.
		assertTrue(me, me.contains("\"user_name\":\"ann\"") && me.contains("\"full_name\":\"Ann Lee\""));
	}

	private File galleryPhoto() throws Exception {
		File photo = new File(app.getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg());
		}
		return photo;
	}

	@Test
	public void aGalleryPhotoIsUploadedToo() throws Exception {
		View v = verified();
		fill(v, "ann", "Ann Lee");
		File photo = galleryPhoto();
		// a photo taken first, then replaced by the picked one
		v.findViewById(R.id.person_image_view).performClick();
		// The first capture returns camera bytes, so the gallery pick below has to replace an
		// image that is already set.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("image", jpeg()));
		v.findViewById(R.id.person_image_view).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;

		// ImageCapture's gallery button picks the photo, with no camera app on the device
		ImageCapture picker = Robolectric.buildActivity(ImageCapture.class, capture).setup().get();
		// Drives the real ImageCapture activity, built from the intent the fragment sent, so its
		// gallery path is tested and not simulated.
		picker.findViewById(R.id.gallery).performClick();
		Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The gallery button wraps an ACTION_GET_CONTENT request in a chooser, so the action is
		// read from the chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(picker.isFinishing());
		// Forwards the picker's actual result code and intent to the main activity, the same way
		// the system returns a finished activity's result.
		shadowOf(activity).receiveResult(capture, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		v.findViewById(R.id.done).performClick();
		await(() -> Value.get(null, "auth_token") != null && me().contains("\"image\""));
		// The source file must still exist after the upload, so sign-up does not consume the
		// picked photo.
		assertTrue(photo.exists());
	}

	@Test
	public void aPictureGivenAsAUriIsUploaded() throws Exception {
		View v = verified();
		fill(v, "ann", "Ann Lee");
		File photo = galleryPhoto();
		((OnboardingUsername) frag("OnboardingUsername_")).onEvent(22, Uri.fromFile(photo));
		v.findViewById(R.id.done).performClick();
		await(() -> Value.get(null, "auth_token") != null && me().contains("\"image\""));
		assertTrue(photo.exists());
	}

	@Test
	public void noPhotoAsksForOne() throws Exception {
		View v = verified();
		fill(v, "ann", "Ann Lee");
		v.findViewById(R.id.done).performClick();
		// The wait ends as soon as the error view holds any text. The text is then compared
		// exactly.
		await(() -> ((TextView) v.findViewById(R.id.error_view)).length() > 0);
		assertEquals(activity.getString(R.string.choose_profile_pic), ((TextView) v.findViewById(R.id.error_view)).getText().toString());
		// No token means the missing photo stopped sign-up before any account was created.
		assertNull(Value.get(null, "auth_token"));
	}

	@Test
	public void aTakenUsernameIsShown() throws Exception {
		// Another phone claims "ann" first. Below, "Ann" is still rejected, so the taken check
		// ignores case.
		signUp("+12015550999", "ann");
		View v = verified();
		fill(v, "Ann", "Ann Lee");
		v.findViewById(R.id.person_image_view).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("image", jpeg()));
		v.findViewById(R.id.done).performClick();
		TextView error = (TextView) v.findViewById(R.id.error_view);
		await(() -> error.length() > 0);
		assertEquals(activity.getString(R.string.username_taken), error.getText().toString());
		// Sign-up must stay on its own scene when the username is rejected.
		assertNull(frag("OnboardingTopTen"));
	}
}
