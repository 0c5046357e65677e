/*
 * Runs the inbox flow end to end against JobTestCase's test server. bob and ann sign up, ann is
 * this device's member and adds bob as a friend, and bob sends two blabs 30 s apart, then Home
 * opens bob's tile. The test checks playback of the older blab, likes it, taps the count to move
 * to the newer one, waits until the server and the local store mark the first as watched, holds to
 * record a reply, and finally checks that the inbox adapter closes a swapped-in list on update.
 * call, send, touch and tap are shared helpers; ViralReplyJobTest uses call as well.
 */
package com.mi.blab.Fragments;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;

import com.exercise.AndroidVideoCapture.CameraWidget;
import com.mi.blab.Adapters.VideoViewAdapter;
import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.JobTestCase;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.Post;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.jobs.RecordSendJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import de.greenrobot.dao.query.LazyList;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.BlabServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: open a friend's unread blabs on Home, watch, skip to the next, like, hold to reply. */
public class WatchInboxJobTest extends JobTestCase {

	/**
	 * Sends one request carrying the auth token; a body, when given, is written with its content
	 * type. The reply is read as UTF-8 and parsed by the server's parser; HttpURLConnection throws
	 * on an error status, so a failed call ends the test with an exception.
	 */
	static Object call(String method, String url, String token, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Auth-Token", token);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		return BlabServer.parse(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** What the sender's phone does: the post, then its clip and preview. Returns the post id. */
	static String send(String token, String to_user_id, long created_ts) throws Exception {
		// created_ts is in seconds and to_users names a single member; the first result gives the
		// post id and its two upload targets.
		Map<String, Object> res = (Map<String, Object>) call("POST", Consts.api_url + "/upload", token, "application/json",
				("{\"to_users\":[\"" + to_user_id + "\"],\"created_ts\":" + created_ts + "}").getBytes("UTF-8"));
		Map<String, Object> post = ((List<Map<String, Object>>) res.get("results")).get(0);
		// The clip is uploaded first, then the preview, each to the target the server returned.
		call("POST", (String) post.get("target"), token, "video/mp4", "clip".getBytes());
		call("POST", (String) post.get("preview_target"), token, "image/jpeg", "preview".getBytes());
		return (String) post.get("id");
	}

	/**
	 * The down time and the event time are both now, so each event starts with no gesture history.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Down and up at the same point, followed by an idle so the click handlers run.
	 */
	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playNextLikeAndReply() throws Exception {
		RecordSendJobTest.cameras();
		String bob_token = signUp("+15551230001", "bob");
		signUp("+15551230002", "ann");
		BlabInterface blab = new BlabInterface();
		assertTrue(blab.addFriendByUsername("bob", true));
		// Seconds, to match created_ts: first is 60 s old and second is 30 s old, so first is the
		// older blab and must open first.
		long now = System.currentTimeMillis() / 1000;
		String first = send(bob_token, blab.getMemberMeId(), now - 60), second = send(bob_token, blab.getMemberMeId(), now - 30);
		// Fetches the inbox into the local store before Home is built.
		blab.getMemberInbox(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Home home = controller.get();
		RecordSendJobTest.surfaceUp(home.findViewById(R.id.camera));

		// tap bob's tile: his unread blabs open
		GridView grid = (GridView) home.findViewById(R.id.contactsGrid);
		// The contact tiles appear after setup, so the test waits for bob's tile.
		await(() -> RecordSendJobTest.tileOf(grid, "bob") != null);
		View tile = RecordSendJobTest.tileOf(grid, "bob");
		// The await needs both the real video fragment and its post, since the post is set after
		// the fragment appears.
		grid.performItemClick(tile, grid.getPositionForView(tile), 0);
		await(() -> home.getFragmentManager().findFragmentByTag("realVideo") != null
				&& ((HomeVideo) home.getFragmentManager().findFragmentByTag("realVideo")).getPost() != null);
		HomeVideo video = (HomeVideo) home.getFragmentManager().findFragmentByTag("realVideo");
		assertEquals(first, video.getPost().getId());
		TextureView screen = (TextureView) video.getView().findViewById(R.id.video);
		screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(video.mMediaPlayer.isPlaying());
		// The count view reads "1" while the first of the two blabs plays.
		assertEquals("1", video.countView.getText().toString());

		// like: tap the heart
		View page = video.getView();
		// Taps 5 px inside the heart's top-left corner in page coordinates; the await polls the
		// server until the first blab's like_cnt is 1.
		tap(page, video.fav.getLeft() + 5, video.fav.getTop() + 5);
		await(() -> ((Number) ((Map<String, Object>) ((List) ((Map) call("GET", Consts.api_url + "/blab/" + first, bob_token, null, null))
				.get("results")).get(0)).get("like_cnt")).intValue() == 1);

		// next: tap the count
		tap(page, video.countView.getLeft() + 5, video.countView.getTop() + 5);
		// One second of looper time lets the move to the next post run before the await polls for
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> video.getPost() != null && second.equals(video.getPost().getId()));
		// the syncer tells the server: bob's copy reads watched
		await(() -> ((Map<String, Object>) ((List) ((Map) call("GET", Consts.api_url + "/blab/" + first, bob_token, null, null))
				.get("results")).get(0)).get("viewed_by_other_dttm") != null);
		// The first post's status in the local store must reach 2 as well.
		await(() -> DAO.getInstance().getPostDao().load(first).get_status() == 2);

		// hold: a reply to bob is recorded
		touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f);
		// Two seconds held with no up event start the reply, which the await below confirms
		// through the camera widget.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> CameraWidget.getInstance() != null && CameraWidget.getInstance().isRecording());
		// The overlay must be visible and named for the contact being replied to.
		HomeCameraOverlay overlay = (HomeCameraOverlay) home.getFragmentManager().findFragmentByTag("overlay");
		assertTrue(overlay.isVisible());
		assertEquals("bob", overlay.contactName.getText().toString());
		// The activity is paused before the adapter check, which needs no screen.
		controller.pause();

		// a reload of the inbox closes the list it replaces
		VideoViewAdapter inbox = new VideoViewAdapter(video.getPost().getFriend_id());
		// Loads a fresh lazy list for the same friend to pass to swapPosts.
		LazyList<Post> loaded = blab.getMemberInboxForFriendId(video.getPost().getFriend_id());
		inbox.swapPosts(loaded);
		inbox.update();
		// After update(), the list handed to swapPosts must be closed.
		assertTrue(loaded.isClosed());
	}
}
