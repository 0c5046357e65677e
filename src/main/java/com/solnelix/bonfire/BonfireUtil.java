/*
 * Static helpers for hashing, device identity, phone-number formatting, MIME lookup, file and URL
 * I/O, bitmap decoding and JSON array filtering, with no state of their own. Many of them take the
 * app context from BonfireConsts.getContext(), which ActivityHelper sets in onCreate, so they need
 * an activity to have been created first. The download helpers share openUrl and copy and write
 * into the directory from getCacheDirectory. Most failures are logged through BonfireLogger and
 * returned as null or false. getBytesFromFile is the exception: it passes its IOException to the
 * caller.
 */
package com.solnelix.bonfire;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

public class BonfireUtil {

	/**
	 * Each digest byte becomes two lowercase hex digits, so MD5 yields 32 characters and SHA-1
	 * yields 40. %02x on a Byte adds 256 to negative values, so -1 prints as "ff" and 10 as "0a".
	 * Any exception, such as an unknown algorithm, is logged and gives null.
	 */
	private static String hash(String algorithm, String s) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			BonfireLogger.Log(e);
			return null;
		}
	}

	public static String stringToMd5(String s) {
		return hash("MD5", s);
	}

	public static String stringToSha1(String s) {
		return hash("SHA-1", s);
	}

	public static String getUserAgent() {
		return getUserAgent("Bonfire/" + BonfireConsts.getVersion());
	}

	public static String getUserAgent(String app_name) {
		// Produces text of the form "<app_name> (Android <release>; <model>)".
		return app_name + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * Path of a file:// Uri, or the MediaStore data column of a content Uri.
	 */
	public static File getFileFromUri(Uri uri) {
		// For content Uris the MediaStore DATA column is queried. When there is no cursor, no row
		// or a NULL path, control falls through to the plain Uri path below. The cursor is closed
		// in finally on both the return and the fall-through path.
		if ("content".equals(uri.getScheme())) {
			Cursor c = BonfireConsts.getContext().getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst() && c.getString(0) != null)
						return new File(c.getString(0));
				} finally {
					c.close();
				}
			}
		}
		return new File(uri.getPath());
	}

	/**
	 * MIME type from the extension; never null ("application/octet-stream" when unknown).
	 */
	public static String getMimeType(String path) {
		// Query and fragment are cut off before the last path segment is taken, so
		// "/dcim/photo.JPG?v=2" gives name "photo.JPG" and extension "jpg". A name without a dot
		// gives an empty extension. The checks below cover jpg, png and mp4 when the platform
		// table has no entry for them.
		String name = path.replaceAll("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime != null)
			return mime;
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if (ext.equals("png"))
			return "image/png";
		if (ext.equals("mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Buffers the whole stream in memory until it ends.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here; the callers
		// close them.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** Concatenates a and b. */
	public static String[] concatStringArray(String[] a, String[] b) {
		// a's elements come first, then b's: {"x"} and {"y","z"} give {"x","y","z"}.
		String[] out = new String[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/**
	 * Builds a new array with a's entries followed by b's, leaving both inputs unchanged.
	 */
	public static JSONArray concatArray(JSONArray a, JSONArray b) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			out.put(a.opt(i));
		for (int i = 0; i < b.length(); i++)
			out.put(b.opt(i));
		return out;
	}

	public static JSONArray removeItemFromJSONArray(JSONArray a, String item) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			// optString turns non-string entries into text, and every entry whose text equals item
			// is dropped, duplicates included. Kept entries are copied with opt, so they keep
			// their original type.
			if (!item.equals(a.optString(i)))
				out.put(a.opt(i));
		}
		return out;
	}

	public static JSONArray removeItemFromJSONArrayOfJSONObjects(JSONArray a, String key, String value) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			// Entries that are not objects are kept, and so are objects without the key, since
			// optString then returns the null default. Every object whose key equals value is
			// dropped.
			if (o == null || !value.equals(o.optString(key, null)))
				out.put(a.opt(i));
		}
		return out;
	}

	private static InputStream openUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 is reported as an IOException, so the callers below take their
		// failure path.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		return conn.getInputStream();
	}

	public static Bitmap getBitmapFromUrl(String url) {
		try {
			InputStream in = openUrl(url);
			try {
				// decodeStream returns null for data that is not a decodable image, so callers get
				// null both for network errors and for bad content.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			BonfireLogger.Log(e);
			return null;
		}
	}

	/**
	 * Decodes a local path, file:// or content:// Uri; null on failure.
	 */
	public static Bitmap getBitmapFromUri(Uri uri) {
		if (uri.getScheme() == null || "file".equals(uri.getScheme()))
			return BitmapFactory.decodeFile(uri.getPath());
		return getContactBitmapFromURI(BonfireConsts.getContext(), uri);
	}

	public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
		try {
			// Any exception here, such as a missing file or a denied permission, is logged and
			// gives null. A null stream also gives null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			BonfireLogger.Log(e);
			return null;
		}
	}

	public static int getPxFromDp(int dp) {
		// Rounded to the nearest pixel: at density 1.5, 3 dp is 4.5 and becomes 5 px.
		return Math.round(dp * BonfireConsts.getContext().getResources().getDisplayMetrics().density);
	}

	public static int getDpFromPx(int px) {
		// The division is done in float before rounding: 5 px at density 1.5 is 3.33 and becomes 3
		// dp.
		return Math.round(px / BonfireConsts.getContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * E.164 form ("+12015550123") of a number read in the given region. A number that cannot be
	 * parsed comes back as its digits (and '+'), null stays null.
	 */
	public static String sanitizePhoneNumber(String number, String region) {
		if (number == null)
			return null;
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			return util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
		} catch (NumberParseException e) {
			// Used only when parse throws: the regex keeps digits and '+', turning "12-3 4" into
			// "1234".
			return number.replaceAll("[^0-9+]", "");
		}
	}

	public static String getDevicePhoneNumber() {
		return getDevicePhoneNumber(true);
	}

	/**
	 * The SIM's line number, or null when unknown or not permitted. With sanitize it is put in
	 * E.164 form for the SIM's country.
	 */
	public static String getDevicePhoneNumber(boolean sanitize) {
		try {
			TelephonyManager tm = (TelephonyManager) BonfireConsts.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// A null or empty number skips formatting and is returned as read. The SIM country
			// code is upper-cased into the region form, e.g. "us" to "US". Exceptions, such as a
			// missing permission, are logged and give null.
			if (sanitize && number != null && number.length() > 0)
				number = sanitizePhoneNumber(number, tm.getSimCountryIso().toUpperCase(Locale.US));
			return number;
		} catch (Exception e) {
			BonfireLogger.Log(e);
			return null;
		}
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(BonfireConsts.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The telephony device id where allowed, otherwise the MD5 of the Android id.
	 */
	public static String getUdid() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) BonfireConsts.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			BonfireLogger.Log("no device id: " + e);
		}
		// When the device id is null or could not be read, the result is the 32-character MD5 hex
		// of the Android id.
		return (id != null) ? id : stringToMd5(String.valueOf(getAndroidId()));
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ", " + Build.DISPLAY + ", SDK "
				+ Build.VERSION.SDK_INT + ")";
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, which counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * External cache directory, or the internal one when there is no external storage.
	 */
	public static String getCacheDirectory() {
		Context context = BonfireConsts.getContext();
		// getExternalCacheDir returns null when external storage is not available, and the
		// internal cache is used then.
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir.getAbsolutePath();
	}

	public static boolean checkIfDirectoryExists(String path) {
		File f = new File(path);
		// A path naming a regular file gives false.
		return f.exists() && f.isDirectory();
	}

	public static String getFileNameFromUrl(String url) {
		// Takes the last path segment without the query, e.g. ".../a/b.jpg?x=1" gives "b.jpg". It
		// is null when the path has no segments.
		return Uri.parse(url).getLastPathSegment();
	}

	/**
	 * Downloads url into dest; false (and no file) on any failure.
	 */
	public static boolean getLocalFileFromUrl(String url, File dest) {
		try {
			InputStream in = openUrl(url);
			// FileOutputStream truncates an existing dest. On an IOException the partial file is
			// deleted in the catch, so a half-written download is not left behind.
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			BonfireLogger.Log(e);
			dest.delete();
			return false;
		}
	}

	public static File getFileFromUrl(String url) {
		// The file name is the MD5 hex of the url, so the same url always maps to the same cache
		// file and a new download overwrites it.
		File f = new File(getCacheDirectory(), stringToMd5(url));
		return getLocalFileFromUrl(url, f) ? f : null;
	}

	public static int getResourceId(String name, String type) {
		Context context = BonfireConsts.getContext();
		// getIdentifier returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Writes the bitmap into the cache directory; null when it cannot.
	 */
	public static File saveBitmap(Bitmap bitmap, String file_name, Bitmap.CompressFormat format) {
		File f = new File(getCacheDirectory(), file_name);
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				// Quality 90 applies to lossy formats such as JPEG, and PNG ignores it. file_name
				// is used as given, so an existing cache file of that name is overwritten.
				bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
			return f;
		} catch (Exception e) {
			BonfireLogger.Log(e);
			return null;
		}
	}
}
