/*
 * Inflates every layout in R.layout and reads one onboarding screen, each inside a bare
 * Robolectric Activity. The first test fails with the list of layouts that threw, not just the
 * first one. The last test compares a generated raw resource id with a fixed literal.
 */
package com.mi.blab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Spinner loads its animation through this context while it inflates.
		BonfireConsts.setContext(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		FrameLayout parent = new FrameLayout(activity);
		List<String> failed = new ArrayList<String>();
		// Reads every public field of R.layout by reflection, so a newly added layout is covered
		// without changing this test.
		for (Field f : R.layout.class.getFields()) {
			try {
				// Passing the parent with attachToRoot false lets each root's layout_ attributes
				// resolve, but nothing is added to the frame.
				inflater.inflate(f.getInt(null), parent, false);
			} catch (RuntimeException e) {
				// The inflater wraps the real error, so the cause names what broke. The cause is
				// printed as null when there is none.
				failed.add(f.getName() + ": " + e.getCause());
			}
		}
		// The message is the whole list of "name: cause" entries, and it only prints when at least
		// one layout failed.
		assertTrue(failed.toString(), failed.isEmpty());
	}

	@Test
	public void blabHeaderReadsItsAttributesByPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View v = LayoutInflater.from(activity).inflate(R.layout.fragment_onboarding_number, null);
		// index 9 is the header text, index 1 hides the back button
		assertEquals(activity.getString(R.string.your_number), ((TextView) v.findViewById(R.id.header)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void tutorialClipKeepsTheIdHomeTutorialPlays() {
		// Any resource change that renumbers this raw clip makes the literal disagree and fails
		// here.
		assertEquals(2131165184, R.raw.blabbot_reply);
	}
}
