package com.mi.blab.jobs;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.mi.blab.Fragments.GroupAdd;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Fragments.Onboarding;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the home tutorial that onboarding ends in (its group step: create a group, or skip). */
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
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	private static Fragment tutorial(Home home) {
		ShadowLooper.idleMainLooper();
		return home.getFragmentManager().findFragmentByTag("tutorial");
	}

	@Test
	public void groupStepOpensGroupAddAndEndsTheTutorial() {
		Home home = home();
		View step = tutorial(home).getView();
		assertEquals(View.VISIBLE, step.findViewById(R.id.group_push).getVisibility());
		step.findViewById(R.id.create_group).performClick();
		assertEquals(GroupAdd.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(tutorial(home));
	}

	@Test
	public void skippedTutorialDoesNotComeBack() {
		Home home = home();
		tutorial(home).getView().findViewById(R.id.skip).performClick();
		assertNull(tutorial(home));
		assertNull(shadowOf(home).getNextStartedActivity());
		// the next start, as MainActivity routes a member
		assertNull(tutorial(Robolectric.buildActivity(Home.class).setup().get()));
	}
}
