package com.mi.blab;

import android.app.Application;
import android.os.Binder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.DaoMaster;
import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Value;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import server.BlabServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: a fresh replacement server and a fresh database for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestCase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected BlabServer server;

	@Before
	public void startServer() throws Exception {
		BonfireConsts.setContext(app);
		// a fresh bus, as after a restart: subscribers of earlier tests would otherwise answer this test's events
		Field bus = BlabBus.class.getDeclaredField("event_bus");
		bus.setAccessible(true);
		bus.set(null, new EventBus());
		// the host has no SMS service for divideMessage to ask: a radio that answers, with nothing sent yet
		Binder binder = new Binder();
		ISms isms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
		binder.attachInterface(isms, ISms.class.getName());
		ShadowServiceManager.addBinderService("isms", ISms.class, isms);
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		radio.clearLastSentTextMessageParams();
		radio.clearLastSentMultipartTextMessageParams();
		server = new BlabServer();
		Consts.api_url = server.start(0);
		DaoSession session = DAO.getInstance(app);
		DaoMaster.dropAllTables(session.getDatabase(), true);
		DaoMaster.createAllTables(session.getDatabase(), false);
		session.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs a member up through the app's own calls, as this device's member; returns its token. */
	protected String signUp(String phone, String name) {
		BlabInterface blab = new BlabInterface();
		assertTrue(blab.verifyPhone(phone));
		blab.createMember(phone, server.lastPin(phone), name, name);
		return Value.get(null, "auth_token");
	}

	/** Runs the main looper and waits (up to 30 s) until the condition holds. */
	protected static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}
}
