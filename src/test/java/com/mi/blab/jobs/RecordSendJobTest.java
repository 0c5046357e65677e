package com.mi.blab.jobs;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.exercise.AndroidVideoCapture.CameraWidget;
import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.JobTestCase;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Fragments.HomeCameraOverlay;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.dao.UploadDao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.BlabServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: hold a friend's tile on Home, speak, let go: the clip goes out to the friend. */
public class RecordSendJobTest extends JobTestCase {
	static final byte[] CLIP = "clip-bytes".getBytes();

	/** The phone's two cameras, as Robolectric's camera shadows. */
	public static void cameras() {
		// a screen an earlier test left open still holds the one camera widget
		if (CameraWidget.getInstance() != null) {
			CameraWidget.getInstance().onPause();
		}
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(10, 2, 2, 860000, 30, 640, 480, 3, 96000, 44100, 1, CamcorderProfile.QUALITY_HIGH));
	}

	/** The preview surface comes up, as the hardware would make it. */
	public static void surfaceUp(View root) {
		TextureView preview = (TextureView) root.findViewById(R.id.preview);
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
	}

	/** Robolectric's MediaRecorder writes nothing: the clip is put where the recorder was told to write it. */
	public static File recordedClip() throws Exception {
		Field f = CameraWidget.class.getDeclaredField("mMediaRecorder");
		f.setAccessible(true);
		String path = shadowOf((MediaRecorder) f.get(CameraWidget.getInstance())).getOutputPath();
		File clip = new File(path);
		Files.write(clip.toPath(), CLIP);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		return clip;
	}

	static void touch(android.app.Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static byte[] get(String url, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			c.setRequestProperty("X-Auth-Token", token);
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private ActivityController<Home> controller;
	private Home home;
	private float x, y;

	/** Leaving Home lets go of the camera, which is one for the whole process. */
	@After
	public void leave() {
		if (controller != null) {
			controller.pause();
		}
	}

	/** Ann on Home with bob as friend; she holds bob's tile until the camera records. Returns bob's token. */
	private String holdBobsTile() throws Exception {
		cameras();
		String bob_token = signUp("+15551230001", "bob");
		signUp("+15551230002", "ann");
		assertTrue(new BlabInterface().addFriendByUsername("bob", true));
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		surfaceUp(home.getWindow().getDecorView());
		GridView grid = (GridView) home.findViewById(R.id.contactsGrid);
		await(() -> tileOf(grid, "bob") != null);
		View tile = tileOf(grid, "bob");
		int[] at = new int[2];
		tile.getLocationInWindow(at);
		x = at[0] + tile.getWidth() / 2f;
		y = at[1] + tile.getHeight() / 2f;
		touch(home, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> CameraWidget.getInstance() != null && CameraWidget.getInstance().isRecording());
		// the recorder's start is reported on the main thread a moment later, as a finger takes to lift
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_overlay).getVisibility());
		return bob_token;
	}

	/** Nothing of the clip is kept: no post, no upload, the recorder stopped, and the banner says why. */
	private void dropped(int message) throws Exception {
		await(() -> !CameraWidget.getInstance().isRecording());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DAO.getInstance().getPostDao().count());
		assertEquals(0, DAO.getInstance().getUploadDao().count());
		assertEquals(home.getString(message), ((TextView) home.findViewById(R.id.error_msg)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.contacts).getVisibility());
	}

	@Test
	public void holdFriendTileRecordsAndSends() throws Exception {
		String bob_token = holdBobsTile();
		Robolectric.buildService(UploadService_.class).create();
		File clip = recordedClip();
		Thread.sleep(1100);
		touch(home, MotionEvent.ACTION_UP, x, y);
		await(() -> DAO.getInstance().getUploadDao().queryBuilder().where(UploadDao.Properties._status.eq(0)).count() == 1);

		Map<String, Object> feed = (Map<String, Object>) BlabServer.parse(new String(get(Consts.api_url + "/members/me/feed", bob_token), "UTF-8"));
		List<Map<String, Object>> posts = (List<Map<String, Object>>) feed.get("results");
		assertEquals(1, posts.size());
		Map<String, Object> media = ((List<Map<String, Object>>) posts.get(0).get("media")).get(0);
		assertArrayEquals(CLIP, get((String) ((Map) media.get("full")).get("url"), null));
		assertTrue(get((String) ((Map) media.get("preview")).get("url"), null).length > 0);
		assertFalse(clip.exists());
	}

	@Test
	public void clipUnderASecondIsDropped() throws Exception {
		holdBobsTile();
		touch(home, MotionEvent.ACTION_UP, x, y);
		dropped(R.string.too_short);
	}

	@Test
	public void releaseOverTheTrashCancels() throws Exception {
		holdBobsTile();
		Thread.sleep(1100);
		View trash = home.findViewById(R.id.garbage_btn);
		int[] at = new int[2];
		trash.getLocationInWindow(at);
		touch(home, MotionEvent.ACTION_MOVE, at[0] + trash.getWidth() / 2f, at[1] + trash.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(home, MotionEvent.ACTION_UP, at[0] + trash.getWidth() / 2f, at[1] + trash.getHeight() / 2f);
		dropped(R.string.message_cancelled);
	}

	/** In and out of the trash a few times: each move animates its own change alone, none replayed with it. */
	@Test
	public void trashInAndOutAgainAnimatesOnlyTheLastMove() throws Exception {
		holdBobsTile();
		View trash = home.findViewById(R.id.garbage_btn);
		int[] at = new int[2];
		trash.getLocationInWindow(at);
		for (int i = 0; i < 3; i++) {
			touch(home, MotionEvent.ACTION_MOVE, at[0] + trash.getWidth() / 2f, at[1] + trash.getHeight() / 2f);
			touch(home, MotionEvent.ACTION_MOVE, x, y);
		}
		Field f = HomeCameraOverlay.class.getDeclaredField("animSet");
		f.setAccessible(true);
		// alpha, scaleX and scaleY of the last move out
		assertEquals(3, ((AnimatorSet) f.get(home.getFragmentManager().findFragmentByTag("overlay"))).getChildAnimations().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0f, home.findViewById(R.id.trash_container).getAlpha(), 0f);
	}

	public static View tileOf(GridView grid, String user_name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof ContactViewHolder && ((ContactViewHolder) tag).friend != null
					&& user_name.equals(((ContactViewHolder) tag).friend.getUser_name())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}
}
