/*
 * Tests a cookie store that saves to a file by opening a second store on the same file and
 * checking what it loads. One test checks that a session cookie and a cookie with a positive
 * max-age survive while a max-age 0 cookie does not, and that remove and removeAll reach the file.
 * The other checks that a file the store cannot read gives an empty store that still saves new
 * cookies.
 */
package com.brisaren.apcs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DefaultPersistentCookieStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a cookie for localhost on path / whose value is "v-" plus its name, so each loaded
	 * cookie can be checked against its own name.
	 */
	private static HttpCookie cookie(String name, long max_age) {
		HttpCookie c = new HttpCookie(name, "v-" + name);
		c.setDomain("localhost");
		c.setPath("/");
		c.setMaxAge(max_age);
		return c;
	}

	@Test
	public void cookiesSurviveANewStoreOnTheSameFileUntilRemoved() throws Exception {
		File file = new File(tmp.getRoot(), ".cookies.dat");
		URI uri = new URI("http://localhost:8642/members/me");
		DefaultPersistentCookieStore store = new DefaultPersistentCookieStore(file);
		store.add(uri, cookie("session", -1));
		store.add(uri, cookie("kept", 3600));
		store.add(uri, cookie("gone", 0));

		// A fresh store on the same file is what proves the cookies were written out, not just
		// held in memory.
		List<HttpCookie> loaded = new DefaultPersistentCookieStore(file).get(uri);
		// Of the three cookies only the max-age 0 one is left out, so two come back: the -1
		// session cookie and the 3600 one.
		assertEquals(2, loaded.size());
		for (HttpCookie c : loaded) {
			assertEquals("v-" + c.getName(), c.getValue());
			assertFalse(c.getName().equals("gone"));
		}

		// The removal goes through the first store, and a new store then finds only the session
		// cookie left.
		store.remove(uri, cookie("kept", 3600));
		assertEquals(1, new DefaultPersistentCookieStore(file).getCookies().size());
		store.removeAll();
		assertTrue(new DefaultPersistentCookieStore(file).getCookies().isEmpty());
	}

	@Test
	public void anUnreadableFileGivesAnEmptyWorkingStore() throws Exception {
		File file = new File(tmp.getRoot(), ".cookies.dat");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a short byte sequence the store cannot parse; the constructor must not throw on
		// it.
		out.write(new byte[] { 0, 0, 0, 5, 1 });
		out.close();
		DefaultPersistentCookieStore store = new DefaultPersistentCookieStore(file);
		assertTrue(store.getCookies().isEmpty());
		URI uri = new URI("http://localhost/");
		store.add(uri, cookie("a", 60));
		assertEquals(1, new DefaultPersistentCookieStore(file).get(uri).size());
	}
}
