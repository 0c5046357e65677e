/*
 * Base type with a save hook that does nothing unless a subclass overrides it.
 */
package com.solnelix.bonfire;

public abstract class APISideloads {

	public APISideloads() {
	}

	public void save() {
	}

}
