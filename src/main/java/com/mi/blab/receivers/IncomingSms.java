package com.mi.blab.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.mi.blab.BlabTracker;
import com.mi.blab.Consts;
import com.solnelix.bonfire.BonfireConsts;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class IncomingSms extends BroadcastReceiver {
	// Get the object of SmsManager
	final SmsManager sms = SmsManager.getDefault();

	public void onReceive(Context context, Intent intent) {
		// HockeyApp crash reporter
		CrashManager.initialize(context, Consts.HOCKEY_APP_ID, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
		BonfireConsts.setServiceContext(context);

		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();

		try {

			if (bundle != null) {

				final Object[] pdus = (Object[]) bundle.get("pdus");

				for (int i = 0; i < pdus.length; i++) {

					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
					String message = currentMessage.getDisplayMessageBody();

					if (message != null && message.toLowerCase().contains("blab")) {
						// the first four characters hold the pin
						String code = message.substring(0, 4);

						if (code.matches("[0-9]+")) {
							// check for valid pin then store in shared prefs
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("pin", code);
							edit.putBoolean("skip", true);
							edit.commit();
							// if got pin add sms received to track once
							BlabTracker.getInstance().trackOnce("sms", "received", "pin");

						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("SmsReceiver", "Exception smsReceiver" + e);

		}
	}
}
