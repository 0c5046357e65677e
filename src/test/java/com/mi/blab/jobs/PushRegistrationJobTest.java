package com.mi.blab.jobs;

import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.JobTestCase;
import com.mi.blab.Tasks.GCMTask;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import server.BlabServer;

import static org.junit.Assert.*;

/** Job: the app registers for push and hands its registration id to the server as this member's device. */
public class PushRegistrationJobTest extends JobTestCase {

	/** The registration id the server holds for the member's device, or null. */
	static String serverRegistrationId(BlabServer server, String user_id) throws Exception {
		Field field = BlabServer.class.getDeclaredField("devices");
		field.setAccessible(true);
		synchronized (server) {
			for (Map<String, Object> device : ((Map<String, Map<String, Object>>) field.get(server)).values())
				if (user_id.equals(device.get("user_id")))
					return (String) device.get("gcm_registration_id");
		}
		return null;
	}

	@Test
	public void registrationIdReachesTheServer() throws Exception {
		signUp("+15551230002", "ann");
		String ann_id = new BlabInterface().getMemberMeId();
		assertEquals("", serverRegistrationId(server, ann_id));
		new GCMTask().execute();
		await(() -> !GCMTask.getRegistrationId().isEmpty() && GCMTask.getRegistrationId().equals(serverRegistrationId(server, ann_id)));
	}
}
