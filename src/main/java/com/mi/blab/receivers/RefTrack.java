package com.mi.blab.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mi.blab.BlabTracker;
import com.mi.blab.Consts;
import com.mi.blab.Tasks.BGNumberValidation;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class RefTrack extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BonfireConsts.setServiceContext(context);
		BonfireLogger.Log("retrofit got call");
		// HockeyApp crash reporter
		CrashManager.initialize(context, Consts.HOCKEY_APP_ID, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
		// read in existing settings for pin
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
		if (sp.getString("pin", null) != null && sp.getString("number", null) != null) {
			// pin and number already exist
			BonfireLogger.Log("retrofit skipped login");
		} else {
			// validate the number in the background
			BonfireLogger.Log("retrofit try logging in");
			(new BGNumberValidation()).execute();
		}
		boolean sent = false;
		// capture google play referrer
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String referrer = extras.getString("referrer");
			if (referrer != null) {
				// track the referrer
				BlabTracker.getInstance().track("activation", "install", referrer);
				BonfireLogger.Log("retrofit got ref track");
				// store referrer in shared prefs
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("referrer", referrer);
				edit.commit();
				sent = true;
			}
		}
		if (!sent) {
			// send event even on blank referrer
			BlabTracker.getInstance().track("activation", "install", "");
		}
		// also pass to mixpanel
		InstallReferrerReceiver mixpanel_referrer_tracking = new InstallReferrerReceiver();
		mixpanel_referrer_tracking.onReceive(context, intent);
	}
}
