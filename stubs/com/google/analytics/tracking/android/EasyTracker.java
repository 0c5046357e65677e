package com.google.analytics.tracking.android;

import java.util.Map;

/** Stand-in for Google Analytics v3 EasyTracker (not served): send() keeps the hit nowhere. */
public class EasyTracker {
	public void send(Map<String, String> params) {
	}
}
