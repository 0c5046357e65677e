/*
 * Single no-argument callback, onResumed, telling listeners of a resume.
 */
package com.mi.blab.Listeners;

public interface OnResumeListener {
	void onResumed();
}
