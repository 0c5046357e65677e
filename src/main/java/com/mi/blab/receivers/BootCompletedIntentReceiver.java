/*
 * Handles a system broadcast by setting up crash reporting with automatic upload and the shared
 * service context. Only for the boot-completed action it starts the upload service. On every
 * broadcast it then clears the stored GCM registration id and runs a new registration task.
 */
package com.mi.blab.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mi.blab.Consts;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.Tasks.GCMTask;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// HockeyApp crash reporter
		BonfireConsts.setServiceContext(context);
		CrashManager.initialize(context, Consts.HOCKEY_APP_ID, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// start the upload service
			try {
				BonfireLogger.Log("boot completed upload 2");
				// A failure to start the service is only logged, so GCM registration below still
				// runs.
				UploadService_.intent(context).start();
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}
		}
		// register for gcm
		GCMTask.storeRegistrationId(null);
		new GCMTask().execute();
	}
}
