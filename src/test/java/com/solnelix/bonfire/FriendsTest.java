/*
 * Tests the friend picker. AsyncTasks are queued on a paused executor, so list loads run only when
 * a test calls runAll. Setup stores two friends, Ann and Bob, in the local friends table and swaps
 * in a TrackerClass built with nulls. The tests cover duplicate handling in the selection, how
 * picked tiles show their overlay, and a search typed before the list has loaded.
 */
package com.solnelix.bonfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solnelix.bonfire.Adapters.FriendsAdapter;
import com.solnelix.bonfire.Holder.FriendHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The friend picker: its selection, its tiles and its search. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Holds the AsyncTasks that overrideExecutor routes here until runAll runs them.
	 */
	private final PausedExecutorService loads = new PausedExecutorService();
	/**
	 * The tracker in place before the test. tearDown puts it back.
	 */
	private TrackerClass tracker;
	private Activity activity;
	private Friends friends;

	@Before
	public void setUp() throws Exception {
		tracker = BonfireConsts.getTracker();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		activity = Robolectric.buildActivity(ActivityHelper.class).setup().get();
		// The stub tracker is installed after the activity is set up.
		BonfireConsts.setTracker(new TrackerClass(null, null));
		BonfireDb stored = new BonfireDb(activity, BonfireDb.TABLE_FRIENDS);
		stored._put("1", 0, new JSONObject().put("id", "1").put("full_name", "Ann").toString());
		stored._put("2", 0, new JSONObject().put("id", "2").put("full_name", "Bob").toString());
		friends = new Friends(false, true, false);
	}

	@After
	public void tearDown() {
		BonfireConsts.setTracker(tracker);
	}

	@Test
	public void anIdOrNumberInsideAnotherPicksIsPickedToo() throws Exception {
		// "12" is contained in "123" yet still gets added, and only the repeated "12" is dropped.
		// The phone numbers below follow the same rule, with "+1555" inside "+15551234".
		friends.addSelectedFriend("123");
		friends.addSelectedFriend("12");
		friends.addSelectedFriend("12");
		friends.addContactFriend(new JSONObject().put("phone_number", "+15551234"));
		friends.addContactFriend(new JSONObject().put("phone_number", "+1555"));
		friends.addContactFriend(new JSONObject().put("phone_number", "+1555"));
		assertEquals("[\"123\",\"12\",{\"phone_number\":\"+15551234\"},{\"phone_number\":\"+1555\"}]",
				friends.getSelectedFriends().toString());
	}

	@Test
	public void tilesOfOtherTypesAreContactsShownPickedOnlyByTheirWholeId() throws Exception {
		// Setting this to 0 leaves an unpicked tile's overlay empty, so overlay() returns null for
		// it.
		friends.contactImageBg = 0; // a tile not picked has an empty overlay
		friends.addSelectedFriend("12");
		JSONArray list = new JSONArray().put(new JSONObject().put("_type", "contact").put("member_id", "1"))
				.put(new JSONObject().put("member_id", "12"));
		FriendsAdapter adapter = new FriendsAdapter(activity, list, new JSONArray(), false, friends);
		View tile = adapter.getView(0, null, null);
		// Tile 0's holder reports the type given in the data, "contact".
		assertEquals("contact", ((FriendHolder) tile.getTag())._type);
		assertNull(overlay(tile));
		assertNotNull(overlay(adapter.getView(1, null, null)));
	}

	/**
	 * Returns the overlay's bitmap, or null when the drawable holds none.
	 */
	private static Bitmap overlay(View tile) {
		return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.overlay)).getDrawable()).getBitmap();
	}

	@Test
	public void searchTypedBeforeTheListLoadsFiltersItOnceLoaded() throws Exception {
		// The text is typed after the clear tap and before any load has run, so the filter must be
		// applied when the list arrives.
		activity.findViewById(R.id.friendsSearchClear).performClick();
		((EditText) activity.findViewById(R.id.friendsSearch)).setText("an");
		// Runs the queued load. Its result still has to be posted through the main looper, which
		// the loop below idles.
		loads.runAll();
		ListView list = activity.findViewById(R.id.friendsList);
		// Idles the main looper and sleeps 10 ms per round, for up to 300 rounds, until the
		// adapter holds exactly one item.
		for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() != 1); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, list.getAdapter().getCount());
		// "an" matches "Ann" but not "Bob", so the match ignores case.
		assertEquals("Ann", ((JSONObject) list.getAdapter().getItem(0)).getString("full_name"));
	}
}
