/*
 * Two no-argument callbacks, one for a confirmation and one for a cancel.
 */
package com.mi.blab.Listeners;

public interface OnConfirmListener {
	void onConfirm();

	void onCancel();
}
