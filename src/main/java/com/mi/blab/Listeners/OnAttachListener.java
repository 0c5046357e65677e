/*
 * Single no-argument callback, onAttached, telling listeners of an attach.
 */
package com.mi.blab.Listeners;

public interface OnAttachListener {
	void onAttached();
}
