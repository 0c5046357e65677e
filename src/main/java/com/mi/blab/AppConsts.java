/*
 * Holds app-wide constants: intent extra keys, message codes for handler switches, notification
 * codes, environment codes and mutable testing flags. It also keeps a static current Activity and
 * Context. setActivity fills both of these, and setContext fills only the Context.
 */
package com.mi.blab;

import android.app.Activity;
import android.content.Context;

public class AppConsts {
	public static String app_id = "YOUR_APP_ID";
	public static String SENDER_ID = "YOUR_SENDER_ID";

	// Region codes
	public static final int COUNTRIES = 4;

	// Images
	public static int PROFILE_WIDTH = 64;

	// Shared prefs keys
	public static final String REGISTRATION_ID = "REGISTRATION_ID";
	/**
	 * This is a mutable static that starts as null. Readers must handle the case where nothing has
	 * assigned it yet.
	 */
	public static String CRITTER_KEY = null;
	public static final String KEY_USER_PHOTO = "user_photo_uri_";
	public static final String KEY_USER_PHOTO_URL = "user_photo_url_";

	/**
	 * These are environment codes. BlabTracker compares Consts.ENV only against PROD, so DEV,
	 * STAGING or any other value selects the dev analytics tracker.
	 */
	public static final int DEV = 1;
	public static final int STAGING = 2;
	public static final int PROD = 3;

	// Intent Extras
	public static final String EXTRA_SHOW_INBOX = "show_inbox";
	public static final String EXTRA_NOTIFICATION_ID = "notification_id";
	public static final String EXTRA_SHOW_TUTORIAL = "show_tutorial";
	public static final String EXTRA_SHOW_FRIEND_INBOX = "show_friend_inbox";
	public static final String EXTRA_SHOW_USER_INBOX = "show_user_inbox";
	public static final String EXTRA_START_RECORDING_FOR_FRIEND_ID = "start_recording_for_friend_id";

	// Menu actions
	public static final int SHOW = 0;
	/**
	 * SHOW and HIDE share the values 0 and 1 with other groups below, such as STOP_RECORDING and
	 * CANCEL_RECORDING.
	 */
	public static final int HIDE = 1;

	/**
	 * Values repeat across groups below (HOMEINFO and CUTOUT_VIEW_READY are both 9, INFO and
	 * REMOVE are both 2), so a code only has meaning inside the switch that reads it.
	 */
	// Dashboard messages
	public static final int STOP_RECORDING = 0;
	public static final int CANCEL_RECORDING = 1;
	public static final int REMOVE = 2;
	public static final int START_RECORDING = 3;
	public static final int ADD = 4;
	public static final int POP_ALL_VIDEOS = 5;
	public static final int VIDEO_ENDED = 6;
	public static final int POP_VIDEO = 7;
	public static final int POP_VIDEO_ANIMATE = 8;
	public static final int CUTOUT_VIEW_READY = 9;
	public static final int TOPTEN = 10;
	public static final int HOMEINFO = 9;
	public static final int INFO = 2;
	public static final int NUMBER = 3;
	public static final int USERNAME = 6;
	public static final int FAQ = 8;
	public static final int FRIENDS = 7;

	/**
	 * SKIP_NUMBER is 33, which sits above the other dashboard codes. This keeps it distinct from
	 * every code up to 32 in those groups.
	 */
	public static final int SKIP_NUMBER = 33;
	
	public static final int VERIFY = 5;
	public static final int DISABLE_MENU = 19;
	public static final int ENABLE_MENU = 20;
	public static final int CLOSE_TUTORIAL = 27;
	public static final int FLIP_CAMERA = 18;
	public static final int INBOX_SELECTED = 2;
	
	public static final int HOME = 0;
	public static final int SHOW_TUTORIAL = 10;
	public static final int FINISH_ONBOARDING = 12;
	public static final int POP_FRAGMENT = 13;
	public static final int VIDEO_PREPARED = 14;
	public static final int RECEIVED_PIN = 15;
	public static final int LIKE_TAPPED = 30;
	public static final int HIDE_VIDEOS = 28;
	public static final int SHOW_HISTORY = 29;
	public static final int SHOW_VIDEO = 32;
	public static final int SHOW_VIDEO_TUTORIAL = 26;
	public static final int SHOW_EMAIL_HELP = 16;
	public static final int TOGGLE_MENU = 17;
	public static final int TUTORIAL_FINISHED = 4;
	public static final int IMAGE_RECEIVED = 22;
	public static final int SHOW_ADD_GROUP = 21;
	public static final int START_RECORDING_TUTORIAL = 23;
	public static final int TUTORIAL_RECORD_FINISHED = 24;
	public static final int TUTORIAL_RECORD_FAILED = 25;
	public static final int DELAYED_RECORD = 31;
	public static final int STOP_RECORD_FINISHED = 34;


	/**
	 * BaseActivity posts ON_RESUME and ON_PAUSE inside BlabLifecycleEvent from onResume and
	 * onPause. Subscribers tell them apart only by these ints.
	 */
	public static final int SWITCH_VIEW = 11;
	public static final int ON_RESUME = 0;
	public static final int ON_PAUSE = 1;
	public static final int ON_NETWORK_AVAILABLE = 2;
	public static final int ONBOARDING = 1;
	public static final int ON_RESUME_REFRESH = 3;
	
	// Local Constants

	public static final String BLAB_BOT_NAME = "Blab Bot";
	public static final String DB_NAME = "blab-db";

	// Testing
	public static boolean TESTINGUI = false;
	/**
	 * These testing switches are non-final statics. Code can flip them at run time, and every
	 * reader sees the change.
	 */
	public static int TESTINGPAGE = 0;
	public static String SUCCESS = "success";
	public static boolean TESTING_TOP_TEN = false;
	public static boolean TESTING_USERNAME = false;
	public static boolean TURN_SKIP_OFF = false;
	public static boolean SKIP_TUTORIAL = false;
	public static boolean NO_TOP_TEN = false;
	public static boolean TESTING_TUTORIAL = false;
	public static boolean VIRAL_REPLY_ON = false;
	public static long TOP_TEN_ID = -231;
	

	// Notifications
	public static final int ERROR_CANCELLED_BLAB = 100;
	/**
	 * Only MSG_SENDING, MSG_SENT and MSG_VIEWED are mapped to a string by
	 * BlabErrorManager.showError(Activity, int, String). Passing any ERROR_ code or MESSAGE to
	 * that method shows nothing.
	 */
	public static final int ERROR_TOO_SHORT = 101;
	public static final int ERROR_WITH_CAMERA_FETCH = 103;
	public static final int ERROR_WITH_RECORDING = 102;
	public static final int MESSAGE = 104;
	public static final int MSG_SENDING = 105;
	public static final int MSG_SENT = 106;
	public static final int MSG_VIEWED = 107;
	
	// Activity result constants
	public static final int HISTORY_RESULT = 0;
	/**
	 * These are request codes for startActivityForResult. They only need to be distinct among the
	 * requests made from one activity.
	 */
	public static final int VIRAL_TUTORIAL_RESULT = 1;
	public static final int IMAGE_CAPTURE_RESULT = 2;
	

	/**
	 * This field stays null until setActivity or setContext runs.
	 */
	private static Context currentContext;
	private static Activity currentActivity;

	/**
	 * Setting the activity also replaces the context. A later setContext then changes only the
	 * context and leaves getActivity returning this activity.
	 */
	public static void setActivity(Activity a) {
		currentActivity = a;
		currentContext = a;
	}

	public static Activity getActivity() {
		return currentActivity;
	}

	/**
	 * This returns whatever was last set by either setter. It is null if neither setter has run.
	 */
	public static Context getContext() {
		return currentContext;
	}

	public static void setContext(Context context) {
		currentContext = context;

	}
}
