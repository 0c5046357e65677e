/*
 * Checks that removePendingPost sets the matching pending post to status 3 and keeps it in the
 * store.
 */
package com.mi.blab.Interfaces;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mi.blab.DAO;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.PostDao;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PendingPostTest {
	@Test
	public void failedRecordingMarksItsPendingPostFailed() {
		Context c = RuntimeEnvironment.getApplication();
		BonfireConsts.setContext(c);
		PostDao posts = DAO.getInstance(c).getPostDao();
		Post pending = new Post();
		// The id joins the number passed later (5) with 2, which is one below the stored
		// pending_count of 3, the zero-based index of a third recording.
		pending.setId("pendingPost5-2");
		// The post starts at status 4 so that the change to 3 can be seen.
		pending.set_status(4);
		posts.insertOrReplace(pending);
		// HomeCameraFragment saved it as the third recording
		PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("pending_count", 3).commit();

		new BlabInterface().removePendingPost(5L);
		// The post must still load, now with status 3.
		assertEquals(Integer.valueOf(3), posts.load("pendingPost5-2").get_status());
	}
}
