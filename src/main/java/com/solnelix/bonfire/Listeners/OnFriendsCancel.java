/*
 * One callback with no arguments, run when a friends choice is cancelled.
 */
package com.solnelix.bonfire.Listeners;

public interface OnFriendsCancel
{
	public void onFriendsCancel();
}
