package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play-services GoogleCloudMessaging (not served): register() contacts no service;
 * it returns a registration id made on this machine, the same one for the life of the process.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private String registration_id;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (registration_id == null)
			registration_id = "local-" + UUID.randomUUID().toString().replace("-", "");
		return registration_id;
	}
}
