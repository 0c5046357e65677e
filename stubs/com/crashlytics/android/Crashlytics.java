package com.crashlytics.android;

import android.content.Context;

/** Stand-in for Crashlytics 1.x (not served): start() does nothing, no report is sent. */
public class Crashlytics {
	public static void start(Context context) {
	}
}
