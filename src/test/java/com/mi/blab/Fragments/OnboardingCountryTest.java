/*
 * Drives the onboarding activity from the number screen into the country picker and back. It
 * checks that choosing France sets the login controller's locale, closes the picker and shows that
 * country's display name on the number screen. frag() runs the main looper before each lookup, so
 * committed fragment transactions are applied before the test looks for a fragment.
 */
package com.mi.blab.Fragments;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.blab.Controllers.LoginController;
import com.mi.blab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: choose the country of the phone number from the number screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingCountryTest {

	private Onboarding activity;

	/**
	 * Idles the main looper so that pending transactions and posted work run first; returns null
	 * when no fragment carries the tag.
	 */
	private Fragment frag(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void pickingACountryReturnsToTheNumberWithIt() throws Exception {
		activity = Robolectric.buildActivity(Onboarding.class).setup().get();
		OnboardingNumber number = (OnboardingNumber) frag("OnboardingNumber_");
		assertNotNull(number);

		number.getView().findViewById(R.id.country).performClick();
		Fragment countries = frag("OnboardingCountries_");
		assertNotNull(countries);

		ListView list = (ListView) countries.getView().findViewById(R.id.country_list);
		// the regions are listed in the background and handed to the list on the UI thread
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Polls every 50 ms, for at most 200 rounds (10 s), until the background listing has
			// queued work on the main looper.
			Thread.sleep(50);
		}
		// That queued work has not run yet, so the adapter must still be empty; rows may only
		// arrive through the posted task.
		assertEquals(0, list.getAdapter().getCount());
		// Runs the posted work every 50 ms, again for at most 10 s, until the adapter reports
		// rows.
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Picks the first row whose holder's locale has country FR and skips null items; position
		// stays -1 if no row matches.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount() && position < 0; i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null && "FR".equals(((com.mi.blab.Holders.CountryHolder) item).locale.getCountry())) {
				position = i;
			}
		}
		// After the click the picker is expected to remove itself, which the null lookup below
		// confirms.
		list.performItemClick(null, position, position);

		assertEquals("FR", LoginController.getInstance().getLocale().getCountry());
		assertNull(frag("OnboardingCountries_"));
		assertEquals(new Locale("", "FR").getDisplayCountry(),
				((TextView) number.getView().findViewById(R.id.countryTextView)).getText().toString());
	}
}
