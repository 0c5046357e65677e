package com.mi.blab.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.blab.Adapters.HistoryAdapter;
import com.mi.blab.DAO;
import com.mi.blab.Fragments.History;
import com.mi.blab.Fragments.SingleVideo;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Services.TouchTrackerService;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.Upload;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the conversation history with a friend: all/loved, replay, retry of a failed upload. */
public class HistoryJobTest extends AnnsDeviceCase {

	private static Post post(String id, String user_id, Long friend_id, long age) {
		Post post = new Post(id);
		post.setUser_id(user_id);
		post.setFriend_id(friend_id);
		post.setCreated_ts(System.currentTimeMillis() / 1000 - age);
		post.set_status(0);
		return post;
	}

	/** A clip to bob that the syncer gave up on, as createPost leaves it. */
	private Upload failedClip(Friend bob) throws Exception {
		File clip = new File(app.getCacheDir(), "clip.mp4"), preview = new File(app.getCacheDir(), "preview.jpg");
		Files.write(clip.toPath(), "clip".getBytes());
		Files.write(preview.toPath(), "preview".getBytes());
		new BlabInterface().createUpload(bob, clip, preview);
		Upload upload = DAO.getInstance().getUploadDao().queryBuilder().unique();
		upload.set_status(3);
		upload.save(true);
		Post pending = post("pendingPost" + bob.getId() + "-0", null, bob.getId(), 0);
		pending.setRecipient_friend_id(bob.getId());
		pending.setRecipient_user_id(bob.getUser_id());
		pending.set_status(3);
		pending.setUpload(upload);
		DAO.getInstance().getPostDao().insert(pending);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pending_count", 1).commit();
		return upload;
	}

	@Test
	public void lovedAndAllPostsReplayAndRetryOfAFailedClip() throws Exception {
		Friend bob = annWithBobAndCarol();
		// bob's blab, synced with its preview file, that ann has watched and loved
		OtherPhone.sendBlab(bob_token, new BlabInterface().getMemberMeId());
		new BlabInterface().getMemberInbox(true);
		Post loved = DAO.getInstance().getPostDao().queryBuilder().unique();
		assertTrue(new File(loved.getMedia().get(0).getPreview_path()).exists());
		loved.setLike_cnt(1);
		loved.setViewed_by_me_dttm("2014-06-01T10:00:00Z");
		loved.setCreated_ts(System.currentTimeMillis() / 1000 - 100);
		DAO.getInstance().getPostDao().update(loved);
		Post sent = post("p2", new BlabInterface().getMemberMeId(), bob.getId(), 50);
		sent.setRecipient_friend_id(bob.getId());
		DAO.getInstance().getPostDao().insert(sent);
		Upload upload = failedClip(bob);
		// the syncer, running as the app runs it
		Robolectric.buildService(UploadService_.class).create().startCommand(0, 1);

		// the player's touch tracker, bound by History
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TouchTrackerService.class),
				Robolectric.buildService(TouchTrackerService.class).create().get().onBind(null));
		Intent intent = new Intent().putExtra("friendId", bob.getId());
		History history = Robolectric.buildActivity(History.class, intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.inbox_list);
		assertEquals("3", ((TextView) history.findViewById(R.id.inbox_txt)).getText().toString());
		assertEquals("1", ((TextView) history.findViewById(R.id.fav_txt)).getText().toString());
		// with a loved post the loved ones show first
		assertEquals(1, list.getAdapter().getCount());
		history.findViewById(R.id.inbox_cnt).performClick();
		assertEquals(3, list.getAdapter().getCount());
		TextView failed = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status);
		assertEquals(history.getString(R.string.Failed), failed.getText().toString());
		// a row recycled to another position no longer takes the image loaded for its old one
		HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		ImageView image = (ImageView) row.findViewById(R.id.contact_image);
		Drawable shown = image.getDrawable();
		adapter.setImage(0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertSame(shown, image.getDrawable());

		// replay: newest first, the loved post is the last row
		list.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		SingleVideo video = (SingleVideo) history.getFragmentManager().findFragmentByTag("video");
		assertNotNull(video);
		assertEquals(R.id.video_container, video.getId());

		// retry: the failed row queues the clip again, and the syncer sends it
		list.performItemClick(null, 0, 0);
		await(() -> DAO.getInstance().getUploadDao().load(upload.getId()).get_status() == 0);

		history.findViewById(R.id.fav_cnt).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void withoutAFriendTheScreenCloses() {
		signUp("+15551230002", "ann");
		assertTrue(Robolectric.buildActivity(History.class).setup().get().isFinishing());
	}
}
