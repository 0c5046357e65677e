/*
 * On every delivered broadcast, whatever its action, sets up crash reporting with automatic upload
 * and the shared service context, then clears the stored GCM registration id and runs a new
 * registration task.
 */
package com.mi.blab.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mi.blab.Consts;
import com.mi.blab.Tasks.GCMTask;
import com.solnelix.bonfire.BonfireConsts;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// HockeyApp crash reporter
		CrashManager.initialize(context, Consts.HOCKEY_APP_ID, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
		BonfireConsts.setServiceContext(context);
		// register for gcm
		GCMTask.storeRegistrationId(null);
		new GCMTask().execute();
	}
}
