/*
 * Runs the video fragments inside a bare host activity that logs every scene event as an [id,
 * object] pair. data() resets the database and seeds friend 7 with posts p1 and p2. withMedia()
 * attaches one media row to a post and reloads it. added() commits a fragment into the host's
 * container and idles the looper so its view exists. The tests cover a long-press reply and back,
 * playback once the surface is ready, a late preview load for an earlier post, and adding a video
 * after the host has saved its state.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mi.blab.DAO;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.TransitionLayout;
import com.mi.blab.dao.DaoMaster;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleVideoTest {

	/**
	 * Minimal Scene host: a frame layout holding the back and front transition layouts, plus an
	 * event log that the tests read from its end.
	 */
	public static class Host extends Activity implements Scene {
		List<Object[]> events = new ArrayList<Object[]>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			// 4243 is the container id that added() commits fragments into.
			container.setId(4243);
			// the two stacked layouts that Video drives
			for (int id : new int[] { R.id.back_video, R.id.front_video }) {
				TransitionLayout layout = new TransitionLayout(this);
				layout.setId(id);
				container.addView(layout);
			}
			setContentView(container);
		}

		/**
		 * Single-argument events are logged with a null object, so in the log they differ from
		 * two-argument events only by that second slot.
		 */
		public void onEvent(int eid) {
			onEvent(eid, null);
		}

		public void onEvent(int eid, Object object) {
			events.add(new Object[] { eid, object });
		}
	}

	/** A fresh database with ann (friend 7) and her posts p1 and p2 on the host. */
	static DaoSession data(Host host) {
		BonfireConsts.setContext(host);
		DaoSession session = DAO.getInstance(host);
		// Dropping and recreating every table, then clearing the session cache, gives each test an
		// empty store with no cached entities left over from an earlier test.
		DaoMaster.dropAllTables(session.getDatabase(), true);
		DaoMaster.createAllTables(session.getDatabase(), false);
		session.clear();
		// Friend 7, whose user id is u7, is the friend that both posts point at through user_id
		// and friend_id.
		session.getFriendDao().insert(new Friend(7L, "u7", null, null, "ann", 1L, null, null));
		for (String id : new String[] { "p1", "p2" }) {
			Post post = new Post(id);
			post.setUser_id("u7");
			post.setFriend_id(7L);
			session.getPostDao().insert(post);
		}
		return session;
	}

	/** The post with one clip: its url, or its local preview file. */
	static Post withMedia(DaoSession session, String post_id, String url, String preview_path) {
		// The media id is the post id plus "m", for example p1m; full and preview urls get the
		// same value.
		Media media = new Media(post_id + "m");
		media.setPost_id(post_id);
		media.setFull_url(url);
		media.setPreview_url(url);
		media.setPreview_path(preview_path);
		session.getMediaDao().insert(media);
		// Clearing the session drops the cached post, so the load returns a fresh entity that can
		// see the new media row.
		session.clear();
		return session.getPostDao().load(post_id);
	}

	/**
	 * Adds the fragment under the tag "video" into container 4243 and idles the looper so its view
	 * is created; returns the same fragment.
	 */
	static <T extends Fragment> T added(Host host, T fragment) {
		host.getFragmentManager().beginTransaction().add(4243, fragment, "video").commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	@Test
	public void longPressRepliesWithTheSenderAndBackCloses() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		DaoSession session = data(host);

		SingleVideo video = new SingleVideo();
		video.setScene(host);
		video.setPost(session.getPostDao().load("p1"), false, host);
		added(host, video);

		// The same timestamp serves as both the down time and the event time.
		long t = SystemClock.uptimeMillis();
		// below the top buttons, above the seek band
		video.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		// Two seconds of looper time with no ACTION_UP let a long-press fire; the last logged
		// event must be 5, carrying friend 7, the sender of p1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Object[] reply = host.events.get(host.events.size() - 1);
		assertEquals(5, reply[0]);
		assertEquals(7L, (long) ((Friend) reply[1]).getId());

		// Back is consumed (returns true) and logs event 5 again, this time with a null object.
		assertTrue(video.onBackPressed());
		assertEquals(5, host.events.get(host.events.size() - 1)[0]);
		assertNull(host.events.get(host.events.size() - 1)[1]);
	}

	@Test
	public void firstPostSetOnceTheSurfaceIsUpPlays() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		DaoSession session = data(host);
		// Every data source reports a 10000 ms clip with a 0 ms preparation delay, so preparing
		// finishes on the next idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		HomeVideo_ video = new HomeVideo_();
		video.setScene(host);
		added(host, video);
		((TextureView) video.getView().findViewById(R.id.video)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
		// The post is set only after the surface callback has already run; the idle that follows
		// must be enough to start playing.
		video.setPost(withMedia(session, "p1", "http://localhost/p1.mp4", null), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.mMediaPlayer.isPlaying());
	}

	/** A preview still downloading for the earlier post: the current post's preview stays. */
	@Test
	public void lateDownloadOfAnEarlierPostLeavesTheCurrentPreview() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		DaoSession session = data(host);
		// Work that AsyncTasks hand to the executor runs at once on the calling thread, so the
		// preview loads begin in the order the posts are set.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		HomeVideoFake_ fake = new HomeVideoFake_();
		fake.setScene(host);
		added(host, fake);
		// A 4x4 PNG in the cache directory serves as p2's local preview file.
		File png = new File(host.getCacheDir(), "p2.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// p1's preview is not on the phone yet (its download ends with nothing), p2's is
		fake.setPost(withMedia(session, "p1", "http://localhost:1/p1.jpg", null), host);
		// p2 is set second, with no url and a local path; nothing that p1's load produces
		// afterwards may replace p2's image.
		fake.setPost(withMedia(session, "p2", null, png.getPath()), host);
		shadowOf(Looper.getMainLooper()).idle();
		// The preview image must still hold a bitmap after idling; if p1's empty result had
		// replaced it, the drawable or the bitmap would be missing.
		assertNotNull(((BitmapDrawable) ((ImageView) fake.getView().findViewById(R.id.preview_image)).getDrawable()).getBitmap());
	}

	@Test
	public void videoAddedAfterTheHostSavedItsStateShowsOnceBack() {
		// setup() runs the host from create through resume; the controller is kept so that its
		// lifecycle can be driven.
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Host host = controller.get();
		Post post = data(host).getPostDao().load("p1");
		Video video = new Video(host);
		// Pausing, saving state and stopping leaves the host's fragment manager past its saved
		// state before the first addVideo.
		controller.pause().saveInstanceState(new Bundle()).stop();
		video.addVideo(post);
		shadowOf(Looper.getMainLooper()).idle();
		// Restarting and resuming the host and then calling addVideo again must end with both
		// fragments in place.
		controller.restart().resume();
		video.addVideo(post);
		shadowOf(Looper.getMainLooper()).idle();
		// Both the real and the fake video fragments must be found under their tags.
		assertNotNull(host.getFragmentManager().findFragmentByTag("realVideo"));
		assertNotNull(host.getFragmentManager().findFragmentByTag("fakeVideo"));
	}
}
