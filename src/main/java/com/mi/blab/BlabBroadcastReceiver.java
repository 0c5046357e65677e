/*
 * Points the GCM broadcast receiver at GCMIntentService by returning that class's name.
 */
package com.mi.blab;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class BlabBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
