package com.mi.blab;

/**
 * Receiver of the integer screen events (ids in AppConsts) that fragments send to their host.
 */
public interface Scene {
	public void onEvent(int eid);

	public void onEvent(int eid, Object object);
}
