/*
 * Checks two BonfireDb behaviours on the friends table: a key like "007" is kept as text, and 200
 * rows written by _putMulti are all read back while the writes may still be in progress.
 */
package com.solnelix.bonfire;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonfireDbTest {
	private final BonfireDb db = new BonfireDb(RuntimeEnvironment.getApplication(), BonfireDb.TABLE_FRIENDS);

	@Test
	public void keysThatLookNumericKeepTheirText() {
		db._put("007", 1, "{}");
		// The key must come back as "007" and not as 7, which shows the key is stored as text.
		assertEquals("007", db._getKeyFirst());
	}

	@Test
	public void rowsPutInTheBackgroundWhileTheUiReadsAreAllKept() throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < 200; i++) {
			rows.put(new JSONObject().put("id", "f" + i).put("created_ts", i));
		}
		// Raises the row cap so that one _get can return all 200 rows.
		db.LIMIT = "1000";
		db._putMulti(rows);
		int read = 0;
		// Polls every 5 ms for up to 2000 rounds, about ten seconds, and stops as soon as 200 rows
		// are read.
		for (int i = 0; i < 2000 && read < 200; i++) {
			read = db._get().length();
			Thread.sleep(5);
		}
		assertEquals(200, read);
	}
}
