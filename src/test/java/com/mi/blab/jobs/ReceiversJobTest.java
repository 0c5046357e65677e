/*
 * Sends the boot, package-replaced and install-referrer broadcasts to the app and checks their
 * effects. The boot test starts the upload service and, like a package update, replaces a stored
 * push id with one the server also holds. The referrer test checks the referrer is stored, logged
 * once as an activation, and that the device number is sent for a PIN.
 */
package com.mi.blab.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.JobTestCase;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.Tasks.GCMTask;
import com.mi.blab.dao.ActivationDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job: the boot, package-replaced and install-referrer broadcasts. */
public class ReceiversJobTest extends JobTestCase {

	@Test
	public void bootStartsTheSyncerAndBootOrUpdateRenewsThePushRegistration() throws Exception {
		signUp("+15551230002", "ann");
		String ann_id = new BlabInterface().getMemberMeId();
		// A known stale id lets the await tell that a new registration replaced it.
		GCMTask.storeRegistrationId("stale");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling runs the boot receiver so the service it starts is on record.
		ShadowLooper.idleMainLooper();
		assertEquals(UploadService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		await(() -> !GCMTask.getRegistrationId().equals("stale") && GCMTask.getRegistrationId().equals(PushRegistrationJobTest.serverRegistrationId(server, ann_id)));

		GCMTask.storeRegistrationId("stale");
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		await(() -> !GCMTask.getRegistrationId().equals("stale") && GCMTask.getRegistrationId().equals(PushRegistrationJobTest.serverRegistrationId(server, ann_id)));
	}

	@Test
	public void installReferrerIsKeptTrackedAndTheNumberVerified() throws Exception {
		// The device reports a line number, which the referrer path is expected to send for
		// verification.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551230003");
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=sms"));
		ShadowLooper.idleMainLooper();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("utm_source=sms", sp.getString("referrer", null));
		assertEquals(1, DAO.getInstance().getActivationDao().queryBuilder()
				.where(ActivationDao.Properties.Category.eq("activation"), ActivationDao.Properties.Label.eq("utm_source=sms")).count());
		// The app stores the number in its own format, so the PIN is looked up by the stored
		// value, not the one set above.
		await(() -> sp.getString("number", null) != null && server.lastPin(sp.getString("number", null)) != null);
	}
}
