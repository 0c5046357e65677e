/*
 * Starts the launcher activity with no login stored and polls until it starts the welcome slides
 * and finishes itself.
 */
package com.mi.blab;

import android.content.Intent;
import android.os.Looper;

import com.mi.blab.Fragments.Slides;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: start the app; without a login the launcher routes to the welcome slides. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRouteTest {

	@Test
	public void notLoggedInGoesToSlides() throws Exception {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent next = null;
		// attemptLogin runs in the background
		for (int i = 0; i < 200 && next == null; i++) {
			// At most 200 rounds of 20 ms (4 s): each sleeps to give the background work time,
			// idles the looper so its posted result runs, then checks for a started activity.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadow.getNextStartedActivity();
		}
		// If nothing starts in time, next stays null and this line throws instead of failing an
		// assertion.
		assertEquals(Slides.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
