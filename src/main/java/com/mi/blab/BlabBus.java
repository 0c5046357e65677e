/*
 * Lazily caches EventBus's default bus, so callers post to and subscribe on one shared bus.
 */
package com.mi.blab;

import de.greenrobot.event.EventBus;

public class BlabBus {
	private static EventBus event_bus;
	protected BlabBus() {
	}
	
	public static EventBus getInstance() {
		if (event_bus == null) {
			event_bus = EventBus.getDefault();
		}
		return event_bus;
	}
	
}
