/*
 * Sends requests to the configured API base URL and turns replies into JSONObject results. Each
 * public request method puts the full URL in the shared url field and adds the auth token (when
 * one is known), the API token and user-agent headers. Every reply then goes through parseResult,
 * which records the error code and, for GETs with a status below 300, caches the body under the
 * MD5 of the URL. Callers set form data or file URIs first, then call _get, _post, _put or
 * _postMultiPart, and read getErrorCode afterwards.
 */
package com.solnelix.bonfire;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
	public static final String TAG = "API";

	/**
	 * Null means not loaded yet; getAuthToken then reads preferences on demand.
	 */
	private String auth_token = null;
	/**
	 * URL of the latest request; parseResult hashes it for the cache key, so it must be set before
	 * parseResult runs.
	 */
	private String url;
	private JSONObject form_data;
	private ArrayList<Uri> file_uris = null;
	/**
	 * Starts at 200 so a fresh instance reports success. Each completed HTTP call and any "code"
	 * field in a JSON reply overwrite it.
	 */
	private int last_error_code = 200;
	/**
	 * When true, _get tries the local "api" store before the network.
	 */
	public boolean cache;

	/**
	 * With no saved token the field stays null, and getAuthToken retries the lookup later.
	 */
	public API() {
		String auth_token = getSavedAuthToken();
		if (auth_token != null) {
			this.setAuthToken(auth_token);
		}
	}

	public String getSavedAuthToken() {
		final SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());

		return shared_prefs.getString("auth_token", null);
	}

	/**
	 * Writes the token with a synchronous commit and also updates this instance, so later requests
	 * send it.
	 */
	public void setSavedAuthToken(String auth_token) {
		SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
		SharedPreferences.Editor shared_prefs_editor = shared_prefs.edit();
		shared_prefs_editor.putString("auth_token", auth_token);
		shared_prefs_editor.commit();
		this.setAuthToken(auth_token);
	}

	protected String getAPIToken() {
		return BonfireConsts.getApiKey();
	}

	public void setAuthToken(String auth_token) {
		this.auth_token = auth_token;
	}

	public String getAuthToken() {
		if (this.auth_token == null) {
			this.auth_token = this.getSavedAuthToken();
		}

		return this.auth_token;
	}

	public void setFormData(JSONObject fd) {
		this.form_data = fd;
	}

	public void setFileData(ArrayList<Uri> uris) {
		this.file_uris = uris;
	}

	public int getErrorCode() {
		return last_error_code;
	}

	private void setErrorCode(int code) {
		last_error_code = code;
	}

	/**
	 * The store flag is evaluated before parseResult runs. Example: HTTP 200 with body
	 * {"code":401} caches the body, and getErrorCode then returns 401. On a cache hit no request
	 * is made, so the flag uses the code the previous request left.
	 */
	public JSONObject _get(String path) {
		this.url = BonfireConsts.getApiUrl() + path;
		String result = null;
		Log.d(TAG, "url: " + this.url);
		if (this.cache) {
			BonfireDb api_db = new BonfireDb(BonfireConsts.getContext(), "api");
			try {
				String url_md5 = BonfireUtil.stringToMd5(this.url);
				// Any exception in the lookup is logged and leaves result null, so the request
				// falls back to the network.
				result = api_db._get(url_md5).getJSONObject(0).toString();
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}
		}
		// An empty cached string also counts as a miss.
		if (result == null || result.length() == 0) {
			result = doGet(this.url);
		}
		return this.parseResult(result, getErrorCode() < 300);
	}

	/**
	 * Returns the body text, or null when execute throws or there is no entity. A new client and
	 * cookie store per call means no cookies carry over between requests.
	 */
	public String doGet(String url) {
		String result = null;
		CookieStore cookie_store = new BasicCookieStore();
		HttpContext local_context = new BasicHttpContext();
		local_context.setAttribute(ClientContext.COOKIE_STORE, cookie_store);

		HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(url);

		// getAuthToken fills the field from preferences if needed, which is why the next line can
		// read this.auth_token directly.
		if (this.getAuthToken() != null) {
			httpget.setHeader("X-Auth-Token", this.auth_token);
		}
		httpget.setHeader("X-API-Token", this.getAPIToken());
		httpget.setHeader("User-Agent", BonfireUtil.getUserAgent());
		try {
			// Execute HTTP Get Request
			long start_time = System.currentTimeMillis();
			HttpResponse response = httpclient.execute(httpget, local_context);
			long execution_time = System.currentTimeMillis() - start_time;
			Log.d(TAG, "execution_time: " + execution_time + "ms");
			HttpEntity response_entity = response.getEntity();
			if (response_entity != null) {
				InputStream instream = response_entity.getContent();
				result = convertStreamToString(instream);
				instream.close();
			}
			// Reached only when execute succeeds; after an exception the previous error code is
			// kept.
			StatusLine status_line = response.getStatusLine();
			int code = status_line.getStatusCode();
			setErrorCode(code);
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
		return result;
	}

	/**
	 * Sends form_data as a raw JSON string body. A null or key-less object sends no body at all.
	 */
	public JSONObject _post(String path) throws UnsupportedEncodingException {
		this.url = BonfireConsts.getApiUrl() + path;
		Log.d(TAG, "url: " + this.url);
		HttpPost httppost = new HttpPost(this.url);
		if (this.getAuthToken() != null) {
			httppost.addHeader("X-Auth-Token", this.auth_token);
		}
		httppost.setHeader("X-API-Token", this.getAPIToken());
		httppost.setHeader("User-Agent", BonfireUtil.getUserAgent());
		if ((this.form_data != null) && (this.form_data.keys().hasNext())) {
			StringEntity urlEntity = new StringEntity(this.form_data.toString(), "UTF-8");
			Log.d(TAG, "form_data: " + this.form_data.toString());
			httppost.setEntity(urlEntity);
		}
		return _doPost(httppost);
	}
	
	/**
	 * Mirrors _post with an HTTP PUT; the reply is never cached.
	 */
	public JSONObject _put(String path) throws UnsupportedEncodingException {
		this.url = BonfireConsts.getApiUrl() + path;
		Log.d(TAG, "url: " + this.url);
		HttpPut httpput = new HttpPut(this.url);
		if (this.getAuthToken() != null) {
			httpput.addHeader("X-Auth-Token", this.auth_token);
		}
		httpput.setHeader("X-API-Token", this.getAPIToken());
		httpput.setHeader("User-Agent", BonfireUtil.getUserAgent());
		if ((this.form_data != null) && (this.form_data.keys().hasNext())) {
			StringEntity urlEntity = new StringEntity(this.form_data.toString(), "UTF-8");
			Log.d(TAG, "form_data: " + this.form_data.toString());
			httpput.setEntity(urlEntity);
		}
		return _doPut(httpput);
	}

	/**
	 * Builds a browser-compatible multipart form. Each form_data value becomes a UTF-8 text part
	 * named by its key, and each file URI becomes a file part.
	 */
	public JSONObject _postMultiPart(String path) throws UnsupportedEncodingException {
		this.url = BonfireConsts.getApiUrl() + path;
		Log.d(TAG, "url: " + this.url);
		HttpPost httppost = new HttpPost(this.url);
		if (this.getAuthToken() != null) {
			httppost.addHeader("X-Auth-Token", this.auth_token);
		}
		httppost.setHeader("X-API-Token", this.getAPIToken());
		httppost.setHeader("User-Agent", BonfireUtil.getUserAgent());
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		if ((this.form_data != null) && (this.form_data.keys().hasNext())) {
			Log.d(TAG, "form_data: " + this.form_data.toString());
			Iterator<String> iter = this.form_data.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					// getString turns non-string values into text; a key that fails is skipped
					// silently.
					String value = this.form_data.getString(key);
					StringBody string_body = new StringBody(value, Charset.forName("UTF-8"));
					FormBodyPart fbp = new FormBodyPart(key, string_body);
					multipart.addPart(fbp);
				} catch (JSONException e) {}
			}
		}
		if (this.file_uris != null) {
			for (int f=0; f<this.file_uris.size(); f++) {
				Uri file_uri = this.file_uris.get(f);
				File file_data = BonfireUtil.getFileFromUri(file_uri);
				String content_type = BonfireUtil.getMimeType(file_uri.toString());
				FileBody file_body = new FileBody(file_data, content_type);
				// Example: an image/jpeg file and a video/mp4 file give one "preview" part and one
				// "media" part.
				if (content_type.equals("image/jpeg")) {
					multipart.addPart("preview", file_body);
				} else {
					multipart.addPart("media", file_body);
				}
				Log.d(TAG, "file_body_length: " + file_data.length());
			}
		}
		httppost.setEntity(multipart);
		return _doPost(httppost);
	}

	/**
	 * Unlike doGet, the status is recorded before the body is read, so it is kept even if reading
	 * the body fails.
	 */
	private JSONObject _doPut(HttpPut httpput) {
		String result = null;

		CookieStore cookie_store = new BasicCookieStore();
		HttpContext local_context = new BasicHttpContext();
		local_context.setAttribute(ClientContext.COOKIE_STORE, cookie_store);

		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Execute HTTP Put Request
			long start_time = System.currentTimeMillis();
			HttpResponse response = httpclient.execute(httpput, local_context);
			long execution_time = System.currentTimeMillis() - start_time;
			Log.d(TAG, "execution_time: " + execution_time + "ms");
			HttpEntity response_entity = response.getEntity();
			StatusLine status_line = response.getStatusLine();
			int code = status_line.getStatusCode();
			setErrorCode(code);
			if (response_entity != null) {
				InputStream instream = response_entity.getContent();
				result = convertStreamToString(instream);
				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// false: PUT replies are never written to the cache.
		return parseResult(result, false);
	}
	
	/**
	 * Shared by _post and _postMultiPart. It returns null when the request fails or the body is
	 * not JSON.
	 */
	private JSONObject _doPost(HttpPost httppost) {
		String result = null;

		CookieStore cookie_store = new BasicCookieStore();
		HttpContext local_context = new BasicHttpContext();
		local_context.setAttribute(ClientContext.COOKIE_STORE, cookie_store);

		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Execute HTTP Post Request
			long start_time = System.currentTimeMillis();
			HttpResponse response = httpclient.execute(httppost, local_context);
			long execution_time = System.currentTimeMillis() - start_time;
			Log.d(TAG, "execution_time: " + execution_time + "ms");
			HttpEntity response_entity = response.getEntity();
			StatusLine status_line = response.getStatusLine();
			int code = status_line.getStatusCode();
			setErrorCode(code);
			if (response_entity != null) {
				InputStream instream = response_entity.getContent();
				result = convertStreamToString(instream);
				instream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseResult(result, false);
	}

	/** Only a successful GET reply is stored (store), for a cached _get of the same URL to return. */
	private JSONObject parseResult(String result, boolean store) {
		JSONObject ret = null;

		// A null result from a failed request yields null and leaves the error code untouched.
		if (result != null) {
			try {
				Log.d(TAG, "parse_result: " + result.toString());
				// Invalid JSON is logged and gives null. The cache write comes only after parsing
				// succeeds, so unparsable bodies are never stored.
				ret = new JSONObject(result);
				if (store) {
					try {
						BonfireDb api_db = new BonfireDb(BonfireConsts.getContext(), "api");
						api_db._put(BonfireUtil.stringToMd5(this.url), 0, result);
					} catch (Exception e) {
						BonfireLogger.Log(e);
					}
				}
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}
		}
		try {
			// A "code" field in the body overrides the HTTP status, so errors the server reports
			// surface through getErrorCode.
			if ((ret != null) && (ret.has("code"))) {
				setErrorCode(ret.getInt("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads line by line with the platform default charset and appends "\n" after each line, so a
	 * body of "a\r\nb" comes back as "a\nb\n". The stream is closed here whether or not reading
	 * fails.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
