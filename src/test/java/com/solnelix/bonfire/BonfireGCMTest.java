/*
 * Checks that a pushed message shows a notification with the app's own icon.
 */
package com.solnelix.bonfire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BonfireGCMTest {
	/**
	 * Gives BonfireGCM a no-argument constructor so that Robolectric can create the service. It
	 * passes "sender" to the base constructor.
	 */
	public static class Service extends BonfireGCM {
		public Service() {
			super("sender");
		}
	}

	@Test
	public void aPushedMessageIsNotifiedWithTheAppsIcon() {
		// An ActivityHelper is set up before the service handles the message.
		Robolectric.buildActivity(ActivityHelper.class).setup();
		Service service = Robolectric.buildService(Service.class).create().get();
		service.onMessage(service, new Intent().putExtra("message", "hi"));
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first notification posted, which the single message must have produced.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.app_icon, shown.icon);
	}
}
