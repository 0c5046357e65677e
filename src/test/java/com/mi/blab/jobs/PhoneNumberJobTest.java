/*
 * Drives the phone number scene of onboarding: typeNumber starts Onboarding, finds the visible
 * number fragment and sets its text in one step. The tests check that the header enables and
 * formats only for a full number, that done asks for confirmation, and that only the positive
 * button makes the server text a PIN and opens verification.
 */
package com.mi.blab.jobs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.blab.Fragments.OnboardingNumber;
import com.mi.blab.R;
import com.mi.blab.Views.BlabHeader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: enter the phone number, confirm it, the server texts a PIN and the verification scene opens. */
public class PhoneNumberJobTest extends OnboardingJobBase {

	/**
	 * setText replaces the whole field at once, unlike OnboardingJobBase.type, which inserts key
	 * by key.
	 */
	private OnboardingNumber typeNumber(String text) {
		start();
		OnboardingNumber number = (OnboardingNumber) frag("OnboardingNumber_");
		((EditText) number.getView().findViewById(R.id.number)).setText(text);
		return number;
	}

	@Test
	public void confirmedNumberGetsAPinAndOpensVerification() throws Exception {
		// Nine digits: one short, so the header stays disabled until the tenth is there.
		OnboardingNumber number = typeNumber("201555012");
		BlabHeader header = (BlabHeader) number.getView().findViewById(R.id.blab_header);
		assertFalse(header.isEnabled());

		((EditText) number.getView().findViewById(R.id.number)).setText("2015550123");
		assertTrue(header.isEnabled());
		assertEquals("+1 201-555-0123", header.getText().toString());

		number.getView().findViewById(R.id.done).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getTitle().toString().endsWith("+1 201-555-0123"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		await(() -> server.lastPin(PHONE) != null);
		Fragment verification = frag("OnboardingVerification_");
		assertNotNull(verification);
		assertEquals("+1 201-555-0123", ((TextView) verification.getView().findViewById(R.id.numberView)).getText().toString());
	}

	@Test
	public void invalidNumberShowsAnErrorAndSendsNothing() throws Exception {
		// Five digits get the error dialog at done, with no confirmation step.
		OnboardingNumber number = typeNumber("20155");
		number.getView().findViewById(R.id.done).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.phone_number_error), shadowOf(error).getTitle().toString());
		assertNull(frag("OnboardingVerification_"));
	}

	@Test
	public void editInTheConfirmDialogStaysOnTheNumber() throws Exception {
		OnboardingNumber number = typeNumber("2015550123");
		number.getView().findViewById(R.id.done).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(frag("OnboardingVerification_"));
		// A request could still be on its way after the click; a short wait gives it time to reach
		// the server before checking that no PIN was made.
		Thread.sleep(300);
		assertNull(server.lastPin(PHONE));
	}
}
