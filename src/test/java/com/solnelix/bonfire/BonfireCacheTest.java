/*
 * Checks that BonfireCache evicts the oldest bitmap once the total size goes past the limit of 16
 * MiB given in the test's name.
 */
package com.solnelix.bonfire;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BonfireCacheTest {

	@Test
	public void bitmapsBeyondSixteenMebibytesPushOutTheOldest() {
		for (int i = 0; i < 5; i++) {
			BonfireCache.put("photo_" + i, Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)); // 4 MiB each
		}
		// Five bitmaps of 4 MiB each make 20 MiB. Four fill 16 MiB, so the fifth evicts photo_0.
		assertNull(BonfireCache.get("photo_0"));
		assertNotNull(BonfireCache.get("photo_4"));
		// The cache is static, so it is emptied to keep this test from affecting others.
		BonfireCache.getCache().evictAll();
	}
}
