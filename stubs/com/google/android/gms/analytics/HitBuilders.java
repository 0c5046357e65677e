/*
 * Collects an event hit's parameters under Measurement Protocol keys and hands out copies.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play-services analytics HitBuilders (not served): EventBuilder builds the hit map. */
public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> map = new HashMap<String, String>();

		public EventBuilder(String category, String action) {
			map.put("&t", "event");
			map.put("&ec", category);
			map.put("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			map.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			map.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}
}
