/*
 * Checks time-ago formatting against the current clock and the profile image URL helper. ago()
 * turns seconds before now into a Unix timestamp in seconds, and each case sits well inside its
 * unit so the test's own running time cannot change the result.
 */
package com.mi.blab;

import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BlabUtilTest {

	private static long ago(long secs) {
		return System.currentTimeMillis() / 1000 - secs;
	}

	@Test
	public void timeAgoStringsPickTheLargestWholeUnit() {
		assertEquals("just now", BlabUtil.timestampToAgo(null, ago(30)));
		assertEquals("1 minute ago", BlabUtil.timestampToAgo(null, ago(90)));
		// 5 hours 59 seconds still reads 5 hours and 15 days reads 2 weeks, so only whole units of
		// the largest fitting size count.
		assertEquals("5 hours ago", BlabUtil.timestampToAgo(null, ago(5 * 3600 + 59)));
		assertEquals("2 weeks ago", BlabUtil.timestampToAgo(null, ago(15 * 86400)));

		assertEquals("30s", BlabUtil.timestampToAgoShort(null, ago(30)));
		assertEquals("5m", BlabUtil.timestampToAgoShort(null, ago(300)));
		assertEquals("2d", BlabUtil.timestampToAgoShort(null, ago(2 * 86400)));
	}

	@Test
	public void timesInTheFutureCountAsNow() {
		// A timestamp 600 seconds in the future gives "just now" and "0s" instead of a negative
		// age.
		assertEquals("just now", BlabUtil.timestampToAgo(null, ago(-600)));
		assertEquals("0s", BlabUtil.timestampToAgoShort(null, ago(-600)));
	}

	@Test
	public void cachedProfileUrlMatchesTheOneUserSaveCompares() {
		// A context is set first because the expected size below is converted from dp with
		// BonfireConsts.getContext().
		BonfireConsts.setContext(RuntimeEnvironment.getApplication());
		String url = "http://localhost:8642/media/abc_p.jpg";
		int size = (int) BlabUtil.convertDpToPixel(Consts.PROFILE_WIDTH, BonfireConsts.getContext());
		// The one-argument form must give the same URL as the two-argument form at the profile
		// width in pixels, and null stays null.
		assertEquals(BlabUtil.createCDNUrl(url, size), BlabUtil.createCDNUrl(url));
		assertNull(BlabUtil.createCDNUrl(null));
	}
}
