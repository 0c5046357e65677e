package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Play-services analytics Tracker (not served): send() sends nothing. */
public class Tracker {
	public void send(Map<String, String> params) {
	}
}
