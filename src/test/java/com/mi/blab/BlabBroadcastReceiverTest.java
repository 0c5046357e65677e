package com.mi.blab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlabBroadcastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a push to the receiver, runs the service it starts, and returns notification 0. */
	private Notification deliver(String user_id) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("user_id", user_id);
		push.putExtra("action_type", "1");
		push.putExtra("title", "{\"loc-key\":\"kPSY\",\"loc-args\":[\"Ann\"]}");
		new BlabBroadcastReceiver().onReceive(app, push);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void pushMessageBecomesNotification() {
		Notification n = deliver("00000000000000000000001");
		assertEquals(app.getString(R.string.new_blab), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ann sent you a blab", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pushForAnotherMemberIsDropped() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", "5400000000000000000000a").commit();
		assertNull(deliver("5400000000000000000000b"));
	}
}
