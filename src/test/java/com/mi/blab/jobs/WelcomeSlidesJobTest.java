/*
 * Exercises Slides. Tapping each page in turn advances the pager, and swiping past the last page
 * starts Onboarding. A stored number and PIN are checked when Slides starts and again on every
 * resume. An invalid PIN clears the stored credentials and the skip flag.
 */
package com.mi.blab.jobs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.mi.blab.Fragments.Onboarding;
import com.mi.blab.Fragments.Slides;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the welcome slides, paged by taps, lead on to onboarding. */
public class WelcomeSlidesJobTest extends JobTestCase {

	@Test
	public void tappingThroughTheSlidesStartsOnboarding() {
		Slides slides = Robolectric.buildActivity(Slides.class).setup().get();
		slides.findViewById(R.id.slides).performClick();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
		int count = pager.getAdapter().getCount();
		// Each pass checks that the pager is on the expected page and that nothing has started
		// yet. It then taps the first child view.
		for (int page = 0; page < count; page++) {
			assertEquals(page, pager.getCurrentItem());
			assertNull(shadowOf(slides).peekNextStartedActivity());
			// Idling runs the pager's posted work, so each tap meets a settled page.
			ShadowLooper.idleMainLooper();
			pager.getChildAt(0).performClick();
		}
		// Onboarding may start only after the last tap, one tap per page.
		Intent next = shadowOf(slides).getNextStartedActivity();
		assertEquals(Onboarding.class.getName(), next.getComponent().getClassName());
		assertTrue(slides.isFinishing());
	}

	@Test
	public void swipingPastTheLastSlideStartsOnboarding() {
		Slides slides = Robolectric.buildActivity(Slides.class).setup().get();
		slides.findViewById(R.id.slides).performClick();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
		ShadowLooper.idleMainLooper();
		// Jumps straight to the last page without smooth scrolling, so no animation is left to
		// idle through.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(slides).peekNextStartedActivity());
		// a finger drags the last slide to the left
		long t = SystemClock.uptimeMillis();
		// The drag goes down at x=300, moves to 260, 220, 180, 140, 100 and 60 at 40 px per step,
		// and lifts at 60 after 300 ms. That is a 240 px leftward fling from the last page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int x = 260; x >= 60; x -= 40)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 60, 200, 0));
		assertEquals(Onboarding.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
		// A second start would show up here, so the swipe must start Onboarding exactly once.
		assertNull(shadowOf(slides).getNextStartedActivity());
	}

	@Test
	public void storedNumberAndPinAreRecheckedOnResume() throws Exception {
		String phone = "+15551230002";
		assertTrue(new BlabInterface().verifyPhone(phone));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		sp.edit().putString("number", phone).putString("pin", server.lastPin(phone)).commit();
		ActivityController<Slides> slides = Robolectric.buildActivity(Slides.class).setup();
		// A valid number and PIN make Slides set "skip" to true. The test waits for this before
		// breaking the PIN.
		await(() -> sp.getBoolean("skip", false));

		sp.edit().putString("pin", "0000").commit();
		slides.pause().resume();
		// The skip default is true, so the check passes only when "skip" is explicitly stored as
		// false. Clearing the key is not enough.
		await(() -> sp.getString("pin", null) == null && sp.getString("number", null) == null && !sp.getBoolean("skip", true));
	}
}
