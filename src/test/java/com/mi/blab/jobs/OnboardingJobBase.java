package com.mi.blab.jobs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;

import com.mi.blab.Fragments.Onboarding;
import com.mi.blab.JobTestCase;
import com.mi.blab.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The onboarding activity as a user drives it: its scene fragments, typing and dialogs. */
abstract class OnboardingJobBase extends JobTestCase {
	static final String PHONE = "+12015550123";

	Onboarding activity;

	Onboarding start() {
		return activity = Robolectric.buildActivity(Onboarding.class).setup().get();
	}

	Fragment frag(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		return f != null && f.isVisible() ? f : null;
	}

	/** Types the text key by key at the cursor, as the soft keyboard does. */
	static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			field.getText().insert(field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** Enters the number on the number scene and confirms it: the server texts a PIN. */
	void confirmNumber() throws Exception {
		Fragment number = frag("OnboardingNumber_");
		((EditText) number.getView().findViewById(R.id.number)).setText("2015550123");
		number.getView().findViewById(R.id.done).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> server.lastPin(PHONE) != null && frag("OnboardingVerification_") != null);
	}
}
