/*
 * Dispatches each received GCM intent to the subclass callbacks and releases the shared wake lock;
 * unlike the GCM client library, this stub neither stores a new registration id nor retries after
 * a registration error.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Arrays;

/**
 * Stand-in for the legacy GCM client's GCMBaseIntentService (not served): hands a
 * com.google.android.c2dm.intent.RECEIVE intent to onMessage and a REGISTRATION intent to
 * onRegistered, onUnregistered or onError. Nothing is sent anywhere.
 */
public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private static PowerManager.WakeLock sWakeLock;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();
			if (ACTION_RECEIVE.equals(action)) {
				onMessage(context, intent);
			} else if (ACTION_REGISTRATION.equals(action)) {
				String error = intent.getStringExtra("error");
				String unregistered = intent.getStringExtra("unregistered");
				if (error != null) {
					onError(context, error);
				} else if (unregistered != null) {
					onUnregistered(context, unregistered);
				} else {
					onRegistered(context, intent.getStringExtra("registration_id"));
				}
			}
		} finally {
			synchronized (GCMBaseIntentService.class) {
				if (sWakeLock != null && sWakeLock.isHeld())
					sWakeLock.release();
			}
		}
	}

	/** Holds the device awake and starts the named service with the received intent. */
	static void runIntentInService(Context context, Intent intent, String className) {
		synchronized (GCMBaseIntentService.class) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
			}
			sWakeLock.acquire();
		}
		intent.setClassName(context, className);
		context.startService(intent);
	}
}
