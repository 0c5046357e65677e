/*
 * Checks custom views the way a screen would, by measuring, laying out and drawing them into
 * bitmaps or by reading their child views. Rows are inserted through DAO and photos put in the
 * BlabUtil cache before a view is given its Friend. The views checked are GroupImageView's
 * initials, PersonImageView's background after reuse, ContactImageView's fixed width,
 * ScrubberView's colours under a VideoPlayer, and CustomViewPager's drag distance.
 */
package com.mi.blab.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.VideoPlayer;
import com.mi.blab.DAO;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.GroupServerContact;
import com.mi.blab.dao.GroupUser;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The avatar, scrubber and strip views, drawn or measured as a screen would. */
public class ViewsTest extends JobTestCase {

	private static Bitmap photo() {
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Measures exactly, lays out at the origin and draws into an ARGB bitmap, so single pixels can
	 * be read.
	 */
	private static Bitmap drawn(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static String initials(GroupImageView v, int id) {
		// Reads the initials text of one PersonImageView slot inside the group avatar, found by
		// its id.
		return ((PersonImageView) v.findViewById(id)).initials.getText().toString();
	}

	/** A group's avatar: members and contacts shown by photo take no second slot by name. */
	@Test
	public void groupAvatarShowsEachMemberOnce() {
		DaoSession s = DAO.getInstance();
		s.getUserDao().insert(new User("va1", null, null, "ann lee", null, null, null, null, null, null, 1));
		s.getUserDao().insert(new User("va2", null, null, "bob ray", null, null, null, null, null, null, 1));
		s.getUserDao().insert(new User("va3", null, null, "cal fox", null, null, null, null, null, null, 1));
		s.getBlabGroupDao().insert(new BlabGroup(901L, "vg1", "va1", null, 0, "users", null, null, 1));
		for (String u : new String[]{"va1", "va2", "va3"}) {
			s.getGroupUserDao().insert(new GroupUser("vg1", u, 1));
		}
		// Only va1 has a cached photo, so ann is the member shown by picture.
		BlabUtil.saveToCache("user_photo_uri_va1", photo());
		s.getServerContactDao().insert(new ServerContact("vc1", "dee gray", 9101L, null, 1));
		s.getServerContactDao().insert(new ServerContact("vc2", "eve hunt", 9102L, null, 1));
		s.getServerContactDao().insert(new ServerContact("vc3", "fay iles", 9103L, null, 1));
		s.getBlabGroupDao().insert(new BlabGroup(902L, "vg2", "va1", null, 0, "contacts", null, null, 1));
		for (long c = 1; c <= 3; c++) {
			s.getGroupServerContactDao().insert(new GroupServerContact("vg2", 9100L + c, "vc" + c, 1));
		}
		// Contact 9101, dee gray, is likewise the only contact with a photo.
		BlabUtil.saveToCache("contact_photo_uri_9101", photo());

		GroupImageView users = new GroupImageView(app);
		// 901L is the value given to the first BlabGroup, which picks group vg1 for this avatar.
		users.setFriend(new Friend(null, null, 901L, null, "users", null, null, 1));
		// With ann shown by photo, the two named slots go to bob ray and cal fox: "BR" and "CF".
		assertEquals("BR CF", initials(users, R.id.right_top_user) + " " + initials(users, R.id.right_bottom_user));
		GroupImageView contacts = new GroupImageView(app);
		contacts.setFriend(new Friend(null, null, 902L, null, "contacts", null, null, 1));
		// For contacts it works the same way: dee gray has the photo, and eve hunt and fay iles
		// fill the slots.
		assertEquals("EH FI", initials(contacts, R.id.right_top_user) + " " + initials(contacts, R.id.right_bottom_user));
		// the group's own member list is left whole for the screens that read it
		assertEquals(3, s.getBlabGroupDao().load("vg1").getUsers().size());
	}

	/** A reused avatar: a friend with a photo, then one without, shows the gradient behind the initials. */
	@Test
	public void reusedAvatarDrawsTheGradientForAFriendWithoutPhoto() {
		BlabUtil.saveToCache("user_photo_uri_vp1", photo());
		PersonImageView v = new PersonImageView(app);
		v.setFriend(new Friend(null, "vp1", null, null, "pam", null, null, 1));
		// The second friend has no cached photo, so the view must drop the first friend's picture.
		v.setFriend(new Friend(null, "vp2", null, null, "quinn", null, null, 1));
		// A non-transparent pixel near the top centre shows that something is drawn behind the
		// initials.
		assertNotEquals(0, Color.alpha(drawn(v, 100, 100).getPixel(50, 4)));
	}

	/** A view given a fixed pixel width is that wide, square. */
	@Test
	public void contactImageKeepsAFixedWidth() {
		ContactImageView v = new ContactImageView(app);
		// The width field is set directly; the 400 px AT_MOST bound then does not change either
		// side.
		v.width = 120;
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		assertEquals(120, v.getMeasuredWidth());
		assertEquals(120, v.getMeasuredHeight());
	}

	/** 45 minutes into an hour-long clip, fully buffered: three quarters played, the rest loaded. */
	@Test
	public void scrubberOfALongFullyLoadedClip() throws Exception {
		// The duration is given in milliseconds: 3,600,000 ms is one hour.
		ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(3600000, 50);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/clips/hour.mp4")), clip);
		ScrubberView scrubber = new ScrubberView(app);
		// The scrubber is measured and laid out at 1080 px before the player is attached.
		drawn(scrubber, 1080, 8);
		VideoPlayer player = new VideoPlayer(null, scrubber);
		player.setDataSource(app, "/clips/hour.mp4");
		player.start();
		// Advances the main looper's clock 45 minutes, so playback reaches three quarters of the
		// clip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
		// the player's buffering callback: all of the clip is loaded
		player.onBufferingUpdate(null, 100);
		Bitmap b = drawn(scrubber, 1080, 8);
		// 45 of 60 minutes across 1080 px ends the played part at 810 px, so pixel 760 is inside
		// it and blue.
		assertEquals(app.getColor(R.color.playback_blue), b.getPixel(760, 4));
		// Pixel 1000 lies past 810 but within the fully loaded rest, so it is grey.
		assertEquals(app.getColor(R.color.grey), b.getPixel(1000, 4));
	}

	/** A drag on the strip before it has an adapter moves nothing. */
	@Test
	public void pagerDragWithoutAdapter() {
		CustomViewPager pager = new CustomViewPager(app);
		long t = SystemClock.uptimeMillis();
		pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, 10, 0));
		// A 200 px drag on a pager with no adapter must leave dist at 0.
		assertEquals(0, pager.dist);
	}
}
