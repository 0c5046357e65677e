package com.mi.blab.Events;

/**
 * Posted on BlabBus with an AppConsts lifecycle code (ON_RESUME, ON_PAUSE, ON_RESUME_REFRESH).
 */
public class BlabLifecycleEvent {
	private int event;

	public BlabLifecycleEvent(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}
}
