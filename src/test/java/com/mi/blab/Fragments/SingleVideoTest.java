package com.mi.blab.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mi.blab.DAO;
import com.mi.blab.Scene;
import com.mi.blab.dao.DaoMaster;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleVideoTest {

	public static class Host extends Activity implements Scene {
		List<Object[]> events = new ArrayList<Object[]>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(4243);
			setContentView(container);
		}

		public void onEvent(int eid) {
			onEvent(eid, null);
		}

		public void onEvent(int eid, Object object) {
			events.add(new Object[] { eid, object });
		}
	}

	@Test
	public void longPressRepliesWithTheSenderAndBackCloses() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		BonfireConsts.setContext(host);
		DaoSession session = DAO.getInstance(host);
		DaoMaster.dropAllTables(session.getDatabase(), true);
		DaoMaster.createAllTables(session.getDatabase(), false);
		session.clear();
		session.getFriendDao().insert(new Friend(7L, "u7", null, null, "ann", 1L, null, null));
		Post post = new Post("p1");
		post.setUser_id("u7");
		post.setFriend_id(7L);
		session.getPostDao().insert(post);

		SingleVideo video = new SingleVideo();
		video.setScene(host);
		video.setPost(session.getPostDao().load("p1"), false, host);
		host.getFragmentManager().beginTransaction().add(4243, video, "video").commit();
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		// below the top buttons, above the seek band
		video.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Object[] reply = host.events.get(host.events.size() - 1);
		assertEquals(5, reply[0]);
		assertEquals(7L, (long) ((Friend) reply[1]).getId());

		assertTrue(video.onBackPressed());
		assertEquals(5, host.events.get(host.events.size() - 1)[0]);
		assertNull(host.events.get(host.events.size() - 1)[1]);
	}
}
