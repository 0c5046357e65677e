package com.mi.blab;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher (README): starts MainActivity_ under Robolectric against the server at
 * Consts.api_url and reports the screen it routed to. Not one of the tests: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Blab: starting MainActivity_ against " + Consts.api_url);
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(main).peekNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
			}
		}
		System.out.println("Blab: routed to " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}
}
