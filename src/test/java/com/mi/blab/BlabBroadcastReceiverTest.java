/*
 * Follows a push message from the broadcast receiver through the intent service it starts to the
 * notification that service posts, and in one test on through the activities the notification's
 * tap opens. deliver() runs these hops in the test thread and returns notification 0. The tests
 * cover the title and text built from the push, the large icon and picture for a real blab, text
 * taken from the message extra when there is no title, and pushes for another member posting
 * nothing.
 */
package com.mi.blab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.mi.blab.Fragments.BaseVideoFragment;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.jobs.OtherPhone;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job: a push message becomes a notification whose tap opens the sender's inbox. */
public class BlabBroadcastReceiverTest extends JobTestCase {

	/** A new-blab push for the member, titled "<sender> sent you a blab". */
	private static Intent push(String user_id, String sender) {
		// Push extras as the receiver reads them: the recipient user_id, action_type "1", and a
		// title holding JSON with a loc-key and the sender as the only loc-arg.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("user_id", user_id);
		push.putExtra("action_type", "1");
		push.putExtra("title", "{\"loc-key\":\"kPSY\",\"loc-args\":[\"" + sender + "\"]}");
		return push;
	}

	/** Delivers a push to the receiver, runs the service it starts, and returns notification 0. */
	private Notification deliver(Intent push) {
		new BlabBroadcastReceiver().onReceive(app, push);
		// The receiver's work shows up as a started service, so the intent is taken from the
		// shadow application, checked to name GCMIntentService, and run synchronously.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing was posted under id 0, which is how the dropped-push test
		// detects a drop.
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void pushMessageBecomesNotification() {
		Notification n = deliver(push("00000000000000000000001", "Ann"));
		// The title is the new_blab string and the text is the loc-key's string filled in with the
		// loc-args.
		assertEquals(app.getString(R.string.new_blab), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ann sent you a blab", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tapOnNewBlabPushOpensTheSendersInbox() throws Exception {
		// getMemberMeId is read right after each signUp, so bob_id belongs to the first member and
		// the push below is addressed to the second, who receives bob's blab.
		String bob_token = signUp("+15551230001", "bob");
		String bob_id = new BlabInterface().getMemberMeId();
		signUp("+15551230002", "ann");
		String post_id = OtherPhone.sendBlab(bob_token, new BlabInterface().getMemberMeId());

		// action_id carries the sent post's id, which the tap must later open.
		Intent push = push(new BlabInterface().getMemberMeId(), "bob").putExtra("action_id", post_id);
		// without a message the sender's name is the title, his image the large icon, the blab's preview the picture
		Notification n = deliver(push);
		assertEquals("bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_LARGE_ICON));
		assertEquals(320, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
		// The content intent is a PendingIntent, so its saved Intent is read through the shadow to
		// see which activity it targets.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
		// MainActivity_ starts the next activity only later, so the test waits until one has been
		// started.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent home_intent = shadowOf(main).getNextStartedActivity();
		assertEquals(bob_id, home_intent.getStringExtra("show_user_inbox"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the app from the tap leaves no notification under id 0.
		assertNull(shadowOf(nm).getNotification(0));

		// Home started with the forwarded intent must end up showing the pushed post in its
		// realVideo fragment.
		Home home = Robolectric.buildActivity(Home.class, home_intent).setup().get();
		await(() -> home.getFragmentManager().findFragmentByTag("realVideo") != null);
		assertEquals(post_id, ((BaseVideoFragment) home.getFragmentManager().findFragmentByTag("realVideo")).getPost().getId());
	}

	@Test
	public void pushWithoutTitleShowsItsMessage() {
		Intent push = push("00000000000000000000001", "Ann");
		// With the title removed, the text comes from the message extra in the same JSON form.
		push.removeExtra("title");
		Notification n = deliver(push.putExtra("message", "{\"loc-key\":\"kPSY\",\"loc-args\":[\"Ann\"]}"));
		assertEquals("Ann sent you a blab", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// a string without placeholders comes without an argument list
		n = deliver(push.putExtra("message", "{\"loc-key\":\"new_blab\"}"));
		// putExtra replaced the message, so this delivery carries only a key with no loc-args and
		// the text is that string unchanged.
		assertEquals(app.getString(R.string.new_blab), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pushForAnotherMemberIsDropped() {
		// The signed-in member is set under user_id; a push for a different id and a push with no
		// user_id both post nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", "5400000000000000000000a").commit();
		assertNull(deliver(push("5400000000000000000000b", "Ann")));
		assertNull(deliver(push(null, "Ann")));
	}
}
