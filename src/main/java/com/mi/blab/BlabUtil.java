/*
 * Static helpers used across the app: crash and update registration, notifications, display sizes,
 * width-sized image URLs, a shared key-value cache, temporary files and media paths, bitmap
 * rotation, feedback mail, database export, SMS invites and relative time text. The only state is
 * the three parallel arrays behind the time text, where index i pairs a span in seconds with its
 * long and short unit names.
 */
package com.mi.blab;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.solnelix.bonfire.BonfireCache;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BlabUtil {

	/**
	 * Seconds in a second, minute, hour, day and week, in ascending order, which unit relies on.
	 */
	private static final long[] SPANS = { 1, 60, 3600, 86400, 604800 };
	private static final String[] UNITS = { "second", "minute", "hour", "day", "week" };
	private static final String[] SHORT_UNITS = { "s", "m", "h", "d", "w" };

	public static void checkForCrashes(Activity activity) {
		CrashManager.register(activity, Consts.HOCKEY_APP_ID);
	}

	/** HockeyApp beta updates, for staging builds only. */
	public static void checkForUpdates(Activity activity) {
		if (Consts.ENV == AppConsts.STAGING) {
			UpdateManager.register(activity, Consts.HOCKEY_APP_ID);
		}
	}

	public static void clearNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public static void clearNotification(Context context, Intent intent) {
		// A missing extra clears notification id 0.
		clearNotification(context, intent.getIntExtra(AppConsts.EXTRA_NOTIFICATION_ID, 0));
	}

	public static float convertDpToPixel(float dp, Context context) {
		// Android's baseline density is 160 dpi, so 48 dp at 320 dpi is 96 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/** Image URL sized to width_px (the server reads the width query). */
	public static String createCDNUrl(String url, int width_px) {
		if (url == null)
			return null;
		// A URL that already has a query gets &width instead of ?width: a.jpg?v=1 at 200 px
		// becomes a.jpg?v=1&width=200.
		return url + (url.contains("?") ? "&" : "?") + "width=" + width_px;
	}

	/** Sized for a profile photo, so it matches what User.save compares with. */
	public static String createCDNUrl(String url) {
		return createCDNUrl(url, (int) convertDpToPixel(Consts.PROFILE_WIDTH, BonfireConsts.getContext()));
	}

	public static Object getFromCache(String key) {
		return BonfireCache.get(key);
	}

	public static Bitmap getFromImageCache(String key) {
		Object o = BonfireCache.get(key);
		// Because bitmaps and other values share one cache, a key mapped to something else yields
		// null instead of a failed cast.
		return (o instanceof Bitmap) ? (Bitmap) o : null;
	}

	/** Bitmaps and strings share BonfireCache; their keys differ. */
	public static void saveToCache(String key, Object value) {
		BonfireCache.put(key, value);
	}

	public static File createTemporaryFile(String prefix, String suffix) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), ".temp");
		// The mkdirs result is ignored. If the directory still does not exist, createTempFile
		// throws and the caller gets that exception.
		dir.mkdirs();
		return File.createTempFile(prefix, suffix, dir);
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// With no cursor the URI's own path is used, and an empty cursor gives null.
		if (c == null)
			return uri.getPath();
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Turns the bitmap upright by the EXIF orientation of file. */
	public static Bitmap fixRotation(Bitmap bitmap, File file) {
		try {
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Normal and flipped orientations fall through and return the bitmap unchanged, as
			// does a failed EXIF read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotate(bitmap, 90);
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotate(bitmap, 180);
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotate(bitmap, 270);
			}
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
		return bitmap;
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		return rotate(bitmap, degrees, 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/** Rotates the (x, y, w, h) crop of bitmap. */
	public static Bitmap rotate(Bitmap bitmap, int degrees, int x, int y, int w, int h) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// A 90 or 270 degree turn swaps width and height in the result.
		return Bitmap.createBitmap(bitmap, x, y, w, h, m, true);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetworkAvailable(Context context) {
		return BonfireUtil.isNetworkAvailable(context);
	}

	public static void openFeedbackEmail(Activity activity) {
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support+android@mail.example", null));
		email.putExtra(Intent.EXTRA_SUBJECT, "Blab Android Feedback " + getAppVersion());
		activity.startActivity(Intent.createChooser(email, "Send email..."));
	}

	/** Debug: copies the app database to external storage. */
	public static void exportDB(Context context) {
		try {
			InputStream in = new FileInputStream(context.getDatabasePath(AppConsts.DB_NAME));
			OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), AppConsts.DB_NAME));
			// Copies in 8 KB chunks until read returns -1 at end of file.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			out.close();
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
	}

	public static String getAppVersion() {
		return BonfireConsts.getVersion();
	}

	/** Sends an invite SMS from this phone, in parts when long. */
	public static void sendSMS(Context context, String phone, String message, String share_token) {
		try {
			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits the text into parts that each fit one SMS. No sent or delivery
			// intents are passed, so the log line only means the request was handed over.
			ArrayList<String> parts = sms.divideMessage(message);
			sms.sendMultipartTextMessage(phone, null, parts, null, null);
			BonfireLogger.Log("sms sent for share token " + share_token);
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
	}

	/**
	 * Returns the index of the largest span not above secs, falling back to 0 for seconds: 7,200
	 * gives 2 (hours) and 59 gives 0.
	 */
	private static int unit(long secs) {
		int i = SPANS.length - 1;
		while (i > 0 && secs < SPANS[i])
			i--;
		return i;
	}

	/** "just now", "1 minute ago", "5 hours ago"... for a time in epoch seconds. */
	public static String timestampToAgo(Context context, Long ts) {
		// A time in the future clamps to 0 seconds and so reads as just now.
		long secs = Math.max(0, System.currentTimeMillis() / 1000 - ts);
		if (secs < 60)
			return "just now";
		int i = unit(secs);
		// Integer division floors: 7,300 seconds is "2 hours ago", and 90 seconds is "1 minute
		// ago", singular because n is 1.
		long n = secs / SPANS[i];
		return n + " " + UNITS[i] + (n == 1 ? "" : "s") + " ago";
	}

	/** "45s", "5m", "3h", "2d", "1w". */
	public static String timestampToAgoShort(Context context, Long ts) {
		long secs = Math.max(0, System.currentTimeMillis() / 1000 - ts);
		// Unlike the long form, there is no just-now case, so 45 seconds gives 45s, and ten days
		// (864,000 s) gives 1w.
		int i = unit(secs);
		return secs / SPANS[i] + SHORT_UNITS[i];
	}
}
