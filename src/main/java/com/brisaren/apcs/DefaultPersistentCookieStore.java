/*
 * Keeps cookies in an in-memory CookieManager store and mirrors them, with the URI each came from
 * and an absolute expiry, into a binary file. The constructor reads the file once. add, remove and
 * removeAll change the memory store and the origins map, then rewrite the whole file from origins.
 * Reads go straight to the memory store, and every public method is synchronized over both.
 */
package com.brisaren.apcs;

import com.brisaren.apcs.exception.PersistenceException;
import com.solnelix.bonfire.BonfireLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in a file: loaded when built, written after every change. I/O failures are
 * logged as PersistenceException; the cookies in memory stay usable.
 */
public class DefaultPersistentCookieStore implements CookieStore {
	private final File file;
	private final CookieStore store = new CookieManager().getCookieStore();
	// cookie -> {URI it came from, expiry in ms or -1 for a session cookie}
	private final Map<HttpCookie, Object[]> origins = new LinkedHashMap<HttpCookie, Object[]>();

	public DefaultPersistentCookieStore(File file) {
		this.file = file;
		if (file.exists())
			load();
	}

	/**
	 * Reads a count, then that many records in the field order save writes them. Cookies already
	 * past their expiry are skipped. The rest get the seconds left as max age, so a cookie saved
	 * to expire 90,500 ms from now loads with max age 90. Any failure, such as a truncated file or
	 * a bad URI, is logged, and records read before it stay loaded.
	 */
	private void load() {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				long now = System.currentTimeMillis();
				for (int n = in.readInt(); n > 0; n--) {
					URI uri = new URI(in.readUTF());
					HttpCookie c = new HttpCookie(in.readUTF(), in.readUTF());
					c.setDomain(nullIfEmpty(in.readUTF()));
					c.setPath(nullIfEmpty(in.readUTF()));
					c.setSecure(in.readBoolean());
					c.setHttpOnly(in.readBoolean());
					c.setVersion(in.readInt());
					long expires = in.readLong();
					if (expires != -1 && expires <= now)
						continue;
					c.setMaxAge(expires == -1 ? -1 : (expires - now) / 1000);
					origins.put(c, new Object[] { uri, expires });
					store.add(uri, c);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			BonfireLogger.Log(new PersistenceException(e));
		}
	}

	/**
	 * Undoes save's mapping of a null domain or path to the empty string.
	 */
	private static String nullIfEmpty(String s) {
		return s.length() == 0 ? null : s;
	}

	/**
	 * Overwrites the file from scratch: the entry count, then one record per origins entry in
	 * insertion order.
	 */
	private void save() {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(origins.size());
				for (Map.Entry<HttpCookie, Object[]> entry : origins.entrySet()) {
					HttpCookie c = entry.getKey();
					out.writeUTF(entry.getValue()[0].toString());
					out.writeUTF(c.getName());
					out.writeUTF(c.getValue());
					out.writeUTF(c.getDomain() == null ? "" : c.getDomain());
					out.writeUTF(c.getPath() == null ? "" : c.getPath());
					out.writeBoolean(c.getSecure());
					out.writeBoolean(c.isHttpOnly());
					out.writeInt(c.getVersion());
					out.writeLong((Long) entry.getValue()[1]);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			BonfireLogger.Log(new PersistenceException(e));
		}
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
		// Removing first moves a re-added cookie to the end of origins. When max age is 0 it
		// leaves no entry at all, so a cookie being deleted is not written back.
		origins.remove(cookie);
		if (cookie.getMaxAge() != 0) {
			// A relative max age becomes an absolute time so it still means something after a
			// reload. Max age 3600 added at time T is stored as T + 3,600,000 ms, and a negative
			// max age is stored as -1.
			long expires = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
			origins.put(cookie, new Object[] { uri, expires });
		}
		save();
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public synchronized List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		origins.remove(cookie);
		save();
		return store.remove(uri, cookie);
	}

	@Override
	public synchronized boolean removeAll() {
		origins.clear();
		save();
		return store.removeAll();
	}
}
