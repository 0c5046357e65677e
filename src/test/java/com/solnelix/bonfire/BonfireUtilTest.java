/*
 * Covers BonfireUtil's phone-number sanitizing and its upload MIME-type lookup.
 */
package com.solnelix.bonfire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BonfireUtilTest {

	@Test
	public void sanitizesPhoneNumbersToE164InTheGivenRegion() {
		assertEquals("+12015550123", BonfireUtil.sanitizePhoneNumber("(201) 555-0123", "US"));
		assertEquals("+442079460958", BonfireUtil.sanitizePhoneNumber("020 7946 0958", "GB"));
		// an explicit country code wins over the region
		assertEquals("+442079460958", BonfireUtil.sanitizePhoneNumber("+44 20 7946 0958", "US"));
	}

	@Test
	public void unparseablePhoneNumbersKeepOnlyDigits() {
		// With no digits in the input, the result is empty rather than null.
		assertEquals("", BonfireUtil.sanitizePhoneNumber("call me", "US"));
		// An empty region with a lone digit still returns that digit.
		assertEquals("5", BonfireUtil.sanitizePhoneNumber("5", ""));
		// Only null input returns null.
		assertNull(BonfireUtil.sanitizePhoneNumber(null, "US"));
	}

	@Test
	public void uploadMimeTypesComeFromTheExtension() {
		// The extension is matched regardless of case: ".JPG" maps to image/jpeg.
		assertEquals("image/jpeg", BonfireUtil.getMimeType("/cache/preview_ab12.JPG"));
		// The query string is ignored when reading the extension from a file URL.
		assertEquals("video/mp4", BonfireUtil.getMimeType("file:///cache/Video_1.mp4?x=1"));
		// A path with no extension falls back to application/octet-stream.
		assertEquals("application/octet-stream", BonfireUtil.getMimeType("/cache/noext"));
	}
}
