package com.mi.blab.jobs;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.mi.blab.Fragments.GroupAdd;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Fragments.Onboarding;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the home tutorial that onboarding ends in (Blab Bot's reply, then the group step: create a group, or skip). */
public class HomeTutorialJobTest extends JobTestCase {

	@Before
	public void signedUp() {
		signUp("+15551230002", "ann");
	}

	/** Home as onboarding starts it when it ends (event 12). */
	private Home home() {
		Onboarding onboarding = Robolectric.buildActivity(Onboarding.class).setup().get();
		onboarding.onEvent(12, null);
		Intent intent = shadowOf(onboarding).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("show_tutorial", false));
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	private static Fragment tutorial(Home home) {
		ShadowLooper.idleMainLooper();
		return home.getFragmentManager().findFragmentByTag("tutorial");
	}

	private static String banner(Home home) {
		return ((TextView) home.findViewById(R.id.error_msg)).getText().toString();
	}

	/** A Home not started by onboarding opens the tutorial at its group step alone. */
	@Test
	public void groupStepOpensGroupAddAndEndsTheTutorial() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View step = tutorial(home).getView();
		assertEquals(View.VISIBLE, step.findViewById(R.id.group_push).getVisibility());
		step.findViewById(R.id.create_group).performClick();
		assertEquals(GroupAdd.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(tutorial(home));
	}

	@Test
	public void blabBotRepliesThenGroupStepThenSkip() throws Exception {
		Home home = home();
		View step = tutorial(home).getView();
		View bot = step.findViewById(R.id.tutorial_contact);
		TextView name = (TextView) bot.findViewById(R.id.name);
		assertTrue(name.isShown() && name.getText().toString().equals("Blab Bot"));
		assertTrue(step.findViewById(R.id.forced_blab).isShown());
		assertEquals(View.GONE, step.findViewById(R.id.group_push).getVisibility());

		// hold Blab Bot for more than a second, then let go
		int[] at = new int[2];
		bot.getLocationInWindow(at);
		float x = at[0] + bot.getWidth() / 2f, y = at[1] + bot.getHeight() / 2f;
		RecordSendJobTest.touch(home, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the overlay times the hold on the wall clock
		Thread.sleep(1100);
		RecordSendJobTest.touch(home, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.Sending, "Blab Bot"), banner(home));

		// the reply comes in: "Sent", a count of 1, and a tap plays the reply clip
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(home.getString(R.string.Sent, "Blab Bot"), banner(home));
		assertEquals("1", ((TextView) bot.findViewById(R.id.count)).getText().toString());
		assertEquals(View.VISIBLE, step.findViewById(R.id.watch_blab).getVisibility());
		bot.performClick();
		ShadowVideoView video = shadowOf((VideoView) step.findViewById(R.id.video_view));
		assertEquals("android.resource://com.mi.blab/" + R.raw.blabbot_reply, video.getVideoURIString());
		assertEquals(View.VISIBLE, step.findViewById(R.id.video_container).getVisibility());
		video.getOnCompletionListener().onCompletion(null);

		// back from the clip: the group step; skip ends the tutorial for good
		step.findViewById(R.id.video_back).performClick();
		assertEquals(View.VISIBLE, step.findViewById(R.id.group_push).getVisibility());
		step.findViewById(R.id.skip).performClick();
		assertNull(tutorial(home));
		assertNull(shadowOf(home).getNextStartedActivity());
		// the next start, as MainActivity routes a member
		assertNull(tutorial(Robolectric.buildActivity(Home.class).setup().get()));
	}
}
