/*
 * Package-private settings for the bitmap cache: a recycle delay, a debug flag and a log tag.
 */
package com.mi.blab.BitmapCache;

class Constants {
	final static int UNUSED_DRAWABLE_RECYCLE_DELAY_MS = 2000;
	static boolean DEBUG = false;
    static String LOG_TAG = "BitmapCache";
}
