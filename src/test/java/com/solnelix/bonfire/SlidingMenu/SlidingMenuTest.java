/*
 * Robolectric tests that attach a right-hand SlidingMenu over a plain activity's content and check
 * that toggle calls and synthetic drags open and close it. setUp builds the same menu before each
 * test and counts onOpen callbacks in opened. touch and settle feed a gesture, then run the main
 * looper before any assert reads state.
 */
package com.solnelix.bonfire.SlidingMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	private Activity activity;
	private View content;
	private SlidingMenu menu;
	/**
	 * Incremented by the onOpen listener; it starts at zero in each test because JUnit 4 makes a
	 * new instance per test method.
	 */
	private int opened;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = new View(activity);
		content.setId(View.generateViewId());
		activity.setContentView(content);
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				opened++;
			}
		});
		menu.setBehindWidth(200);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(android.R.layout.simple_list_item_1);
		settle();
	}

	private void settle() {
		// Runs every main-looper task due within the next second, so work the menu posts has
		// finished before isMenuShowing or a translation is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Every event shares the down time and sits at y=100, 10 ms apart; for example touch(w -
		// 10, w - 160) passes through w - 85 on its way to w - 160.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
		settle();
	}

	@Test
	public void toggleSlidesTheActivityContentOffTheRightHandMenu() {
		assertSame(content, activity.findViewById(content.getId()));
		ViewParent p = content.getParent();
		while (p != null && p != menu) {
			p = p.getParent();
		}
		assertSame(menu, p);
		assertNotNull(menu.findViewById(android.R.id.text1));

		menu.toggle();
		settle();
		assertTrue(menu.isMenuShowing());
		assertEquals(1, opened);
		// With the menu on the right and a 200-pixel behind width, the layer holding the content
		// is expected to move left by exactly 200.
		assertEquals(-200f, ((View) content.getParent()).getTranslationX(), 0.5f);
		menu.toggle();
		settle();
		assertFalse(menu.isMenuShowing());
		assertEquals(0f, ((View) content.getParent()).getTranslationX(), 0.5f);
	}

	@Test
	public void dragFromTheRightEdgeOpensUnlessTouchModeIsNone() {
		int w = menu.getWidth();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The drag starts 10 px inside the right edge, so only the touch mode decides the outcome;
		// the mid-screen drag below checks the margin rule in margin mode.
		touch(w - 10, w - 160);
		assertFalse(menu.isMenuShowing());

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		touch(w / 2, w / 2 - 150);
		assertFalse(menu.isMenuShowing());
		touch(w - 10, w - 160);
		assertTrue(menu.isMenuShowing());

		// a tap on the content left uncovered closes it
		touch(10, 10);
		assertFalse(menu.isMenuShowing());
		// Still 1: the two failed drags and the closing tap must not fire onOpen.
		assertEquals(1, opened);
	}
}
