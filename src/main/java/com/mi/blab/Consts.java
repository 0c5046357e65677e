package com.mi.blab;

/**
 * Build settings over AppConsts. Keys and tokens here are development placeholders, not real
 * secrets. api_url is read from the system property blab.api_url (tests set the field itself).
 */
public class Consts extends AppConsts {
	public static int ENV = DEV;
	public static boolean LOG_SQL = false;

	public static String api_url = System.getProperty("blab.api_url", "http://localhost:8642");
	public static String api_key = "dev-api-key-not-a-secret";
	public static String short_app_name = "Blab/1.0";

	public static String SENDER_ID = "dev-sender-id-not-a-secret";
	public static String MIXPANEL_TOKEN = "dev-mixpanel-token-not-a-secret";
	// Development placeholders in the forms the SDKs accept (32 and 24 hex digits).
	public static String HOCKEY_APP_ID = "00000000000000000000000000000000";
	public static String CRITTER_KEY = "000000000000000000000000";
}
