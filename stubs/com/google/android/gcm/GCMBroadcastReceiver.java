package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the legacy GCM client's GCMBroadcastReceiver (not served): takes a wake lock and
 * starts the service that getGCMIntentServiceClassName names, with the received intent.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		GCMBaseIntentService.runIntentInService(context, intent, className);
	}

	/** The class name of the app's GCMBaseIntentService. */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
