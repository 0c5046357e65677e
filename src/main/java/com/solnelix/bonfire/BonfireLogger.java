package com.solnelix.bonfire;

import android.util.Log;

/**
 * Debug log under the current BonfireConsts tag, or "BONFIRE" when none is set.
 */
public class BonfireLogger {

	private static String tag() {
		String tag = BonfireConsts.getTag();
		return (tag == null) ? "BONFIRE" : tag;
	}

	public static void Log(String message) {
		Log.d(tag(), String.valueOf(message));
	}

	public static void Log(Throwable e) {
		Log.e(tag(), String.valueOf(e.getMessage()), e);
	}
}
