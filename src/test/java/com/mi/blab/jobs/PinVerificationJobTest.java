/*
 * Takes onboarding from the confirmed number to the username scene in three ways: typing the PIN,
 * receiving it by SMS broadcast, or asking for help when none arrives. Each test first confirms
 * the number so the server holds a PIN for PHONE, read back through server.lastPin. The SMS cases
 * build a raw GSM PDU with pdu() and check the app keeps only a PIN from the expected text, and
 * that neither PIN nor number is logged.
 */
package com.mi.blab.jobs;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.blab.Controllers.LoginController;
import com.mi.blab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the texted PIN is typed (a wrong one shows the error) or received by SMS, then the sign-up scene opens. */
public class PinVerificationJobTest extends OnboardingJobBase {

	@Test
	public void wrongPinShowsTheErrorAndTheRightOneMovesOn() throws Exception {
		start();
		confirmNumber();
		Fragment verification = frag("OnboardingVerification_");
		EditText pinView = (EditText) verification.getView().findViewById(R.id.pin);
		TextView error = (TextView) verification.getView().findViewById(R.id.error_view);
		String pin = server.lastPin(PHONE);
		// The wrong PIN must differ from the real one, so it switches to "2222" when the server
		// picked "1111".
		String wrong = pin.equals("1111") ? "2222" : "1111";

		type(pinView, wrong);
		// The PIN is checked off the main thread, so the error text is awaited rather than read at
		// once.
		await(() -> error.length() > 0);
		assertEquals(activity.getString(R.string.incorrect_pin), error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());

		// The first delete hides the error; three more empty the four wrong digits so the right
		// PIN is typed into an empty field.
		pinView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(View.INVISIBLE, error.getVisibility());
		for (int i = 0; i < 3; i++) {
			pinView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
		type(pinView, pin);
		await(() -> frag("OnboardingUsername_") != null);
		assertEquals(pin, LoginController.getInstance().getPin());
		assertEquals(PHONE, LoginController.getInstance().getNumber());
	}

	@Test
	public void aReceivedPinSkipsTypingIt() throws Exception {
		start();
		confirmNumber();
		String pin = server.lastPin(PHONE);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("+15550100", pin + " is your blab code") }));
		await(() -> pin.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("pin", null)));

		// back to the number, done again: the stored PIN is used
		frag("OnboardingVerification_").getView().findViewById(R.id.back).performClick();
		// Clearing the log here limits the check below to what the second done writes.
		ShadowLog.clear();
		frag("OnboardingNumber_").getView().findViewById(R.id.done).performClick();
		assertNotNull(frag("OnboardingUsername_"));
		assertEquals(pin, LoginController.getInstance().getPin());
		// neither the PIN nor the number reaches the device log
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// (?s) lets the pattern span lines; word bounds keep the PIN from matching inside
			// longer numbers, and "555-?0123" finds the number with or without its dash.
			// String.valueOf turns a null message into "null".
			assertFalse(item.msg, String.valueOf(item.msg).matches("(?s).*(\\b" + pin + "\\b|555-?0123).*"));
		}
	}

	@Test
	public void noPinGetsACallThenSupportMail() throws Exception {
		start();
		confirmNumber();
		View noPin = frag("OnboardingVerification_").getView().findViewById(R.id.no_pin);
		noPin.performClick();
		// A second tap while the call is pending starts nothing.
		noPin.performClick(); // nothing while the call is on its way
		assertNull(shadowOf(activity).getNextStartedActivity());
		// the server calls; the help changes 7 s later
		await(() -> {
			// Each poll moves the main looper one second on and taps again, until the help has
			// turned into the mail chooser.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			noPin.performClick();
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(PHONE));
	}

	@Test
	public void anSmsNotFromBlabIsIgnored() throws Exception {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("+15550100", "1234 see you at noon") }));
		await(() -> true);
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("pin", null));
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet (digits, letters and spaces are ASCII there). */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Only digits are encoded; the + is dropped and the address length below counts digits,
		// not bytes.
		String d = from.replace("+", "");
		o.write(0x00);
		o.write(0x04);
		o.write(d.length());
		o.write(0x91);
		for (int i = 0; i < d.length(); i += 2) {
			// Digits go two per byte, the second in the high nibble: "15550100" starts with 0x51.
			// An odd count pads the last high nibble with 0xF.
			o.write(((i + 1 < d.length() ? d.charAt(i + 1) - '0' : 0xF) << 4) | (d.charAt(i) - '0'));
		}
		o.write(0x00);
		o.write(0x00);
		o.write(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		// The length is the body's character count, one septet each, not the packed byte count.
		o.write(body.length());
		int acc = 0, bits = 0;
		for (char c : body.toCharArray()) {
			// Each character's 7 bits are packed right after the previous ones; full bytes are
			// written low first. "12" gives acc 0x1931 after two characters, writes 0x31, then
			// 0x19 at the end.
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				o.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Writes the bits still held, padded with zeros, so no trailing septet is lost.
		if (bits > 0) {
			o.write(acc & 0xFF);
		}
		return o.toByteArray();
	}
}
