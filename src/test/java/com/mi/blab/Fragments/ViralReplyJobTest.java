/*
 * Runs the viral-reply flow end to end against the test server that JobTestCase starts. bob signs
 * up and sends a blab to carol as a phone contact; the device then drops his sign-in and verifies
 * carol's number, so her viral post is fetched. One test checks that back on the tutorial returns
 * onboarding to number entry. The other plays bob's blab in the tutorial, holds to record and send
 * a reply, taps the success screen and waits until the server reports bob's blab as watched. Each
 * test calls blabToCarol first, because it seeds the server data and device state that both tests
 * rely on.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.exercise.AndroidVideoCapture.CameraWidget;
import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.JobTestCase;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Services.TouchTrackerService;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.PostDao;
import com.mi.blab.dao.Upload;
import com.mi.blab.jobs.RecordSendJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: a new member who was sent a blab as a phone contact sees the sender, watches, replies, and moves on. */
public class ViralReplyJobTest extends JobTestCase {
	/**
	 * carol's number serves both as the contact that bob sends to and as the number this device
	 * verifies.
	 */
	static final String CAROL = "+15551230099";

	/**
	 * Set by blabToCarol so that watchReplyAndFinish can later query the server as bob.
	 */
	private String bob_token;

	/** Bob sends a blab to carol's number; carol's phone, with no member signed in, checks her number and gets it. */
	private Map<String, Object> blabToCarol() throws Exception {
		RecordSendJobTest.cameras();
		bob_token = signUp("+15551230001", "bob");
		// The upload names carol only as a phone contact with lookup id 9; the first result
		// carries the clip and preview upload targets.
		Map<String, Object> res = (Map<String, Object>) WatchInboxJobTest.call("POST", com.mi.blab.Consts.api_url + "/upload", bob_token, "application/json",
				("{\"to_contacts\":[{\"lookup_id\":9,\"full_name\":\"Carol\",\"phones\":[{\"phone_number\":\"" + CAROL + "\"}]}]}").getBytes("UTF-8"));
		Map<String, Object> sent = ((List<Map<String, Object>>) res.get("results")).get(0);
		WatchInboxJobTest.call("POST", (String) sent.get("target"), bob_token, "video/mp4", "clip".getBytes());
		WatchInboxJobTest.call("POST", (String) sent.get("preview_target"), bob_token, "image/jpeg", "preview".getBytes());
		// Deleting all stored values and clearing the preferences removes bob's sign-in, leaving a
		// device with no member signed in.
		DAO.getInstance().getValueDao().deleteAll();
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		BlabInterface blab = new BlabInterface();
		// verifyPhone must succeed, and a viral post must exist for her number, before either test
		// goes on.
		assertTrue(blab.verifyPhone(CAROL));
		assertNotNull(blab.getViralPost(CAROL, null));
		return sent;
	}

	@Test
	public void backOnTheTutorialReturnsToNumberEntry() throws Exception {
		blabToCarol();
		// her number and PIN are stored: onboarding skips number entry and opens the tutorial
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("number", CAROL)
				.putString("pin", server.lastPin(CAROL)).putBoolean("skip", true).commit();
		// The viral flag is a static switch; the finally block turns it off again so later tests
		// run with it off.
		Consts.VIRAL_REPLY_ON = true;
		try {
			Onboarding onboarding = Robolectric.buildActivity(Onboarding.class).setup().get();
			// Onboarding starts the tutorial for a result; the same intent is used both to build
			// the tutorial and to return its result.
			Intent tutorial = shadowOf(onboarding).getNextStartedActivityForResult().intent;
			ViralTutorial viral = Robolectric.buildActivity(ViralTutorial.class, tutorial).setup().get();
			viral.onBackPressed();
			assertTrue(viral.isFinishing());
			// Hands the tutorial's result code back to onboarding, then idles so that onboarding's
			// response runs.
			shadowOf(onboarding).receiveResult(tutorial, shadowOf(viral).getResultCode(), null);
			shadowOf(Looper.getMainLooper()).idle();
			// The number fragment must be visible again, not merely present.
			assertTrue(onboarding.getFragmentManager().findFragmentByTag("OnboardingNumber_").isVisible());
		} finally {
			Consts.VIRAL_REPLY_ON = false;
		}
	}

	@Test
	public void watchReplyAndFinish() throws Exception {
		Map<String, Object> sent = blabToCarol();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The upload service is created and started with start id 1 before any activity is built.
		Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		// the OS hands the activity the in-process service's binder
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TouchTrackerService.class),
				Robolectric.buildService(TouchTrackerService.class).create().get().onBind(null));

		// setup() runs create through resume; the controller is kept so the activity can be paused
		// at the end.
		ActivityController<ViralTutorial> controller = Robolectric.buildActivity(ViralTutorial.class).setup();
		ViralTutorial viral = controller.get();
		RecordSendJobTest.surfaceUp(viral.findViewById(R.id.camera));
		// The tutorial card must name the sender, bob.
		assertEquals("bob", ((TextView) viral.findViewById(R.id.name)).getText().toString());

		// tap the card: bob's blab plays
		viral.findViewById(R.id.tutorial_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SingleVideo video = (SingleVideo) viral.getFragmentManager().findFragmentByTag("video");
		TextureView screen = (TextureView) video.getView().findViewById(R.id.video);
		// The surface callback is fired by hand; 500 ms of looper time then lets the player
		// prepare, with its 0 ms delay, and start.
		screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(video.mMediaPlayer.isPlaying());

		// hold the video: a reply to bob records; letting go sends it
		View page = video.getView();
		long t = SystemClock.uptimeMillis();
		// A down event at the page centre with no up, held for 2 s of looper time, starts the
		// reply; the await polls until the camera widget reports that it is recording.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> CameraWidget.getInstance() != null && CameraWidget.getInstance().isRecording());
		RecordSendJobTest.recordedClip();
		// About 1.1 s of real time passes between the start of recording and the release.
		Thread.sleep(1100);
		t = SystemClock.uptimeMillis();
		// The release is sent to the activity rather than to the video page.
		viral.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
		await(() -> viral.getFragmentManager().findFragmentByTag("success") != null
				&& viral.getFragmentManager().findFragmentByTag("success").isVisible());
		// Exactly one upload row must be stored for the reply.
		await(() -> DAO.getInstance().getUploadDao().count() == 1);

		// tap the success screen: done
		viral.getFragmentManager().findFragmentByTag("success").getView().performClick();
		// Tapping the success screen must finish the tutorial with RESULT_OK.
		assertTrue(viral.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viral).getResultCode());
		// the syncer tells the server: bob's copy reads watched
		await(() -> ((Map<String, Object>) ((List) ((Map) WatchInboxJobTest.call("GET", com.mi.blab.Consts.api_url + "/blab/" + sent.get("id"), bob_token, null, null))
				.get("results")).get(0)).get("viewed_by_other_dttm") != null);
		// The activity is paused before the test ends.
		controller.pause();
	}
}
