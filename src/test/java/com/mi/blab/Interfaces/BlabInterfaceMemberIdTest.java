/*
 * Checks that the member id number is read from the last seven hex digits of the stored user_id,
 * and is -1 when no user_id is stored.
 */
package com.mi.blab.Interfaces;

import android.app.Application;
import android.preference.PreferenceManager;

import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BlabInterfaceMemberIdTest {

	@Test
	public void memberIdDecimalIsTheLastSevenHexDigits() {
		Application app = RuntimeEnvironment.getApplication();
		BonfireConsts.setContext(app);
		BlabInterface blab = new BlabInterface(app);
		// With no user_id stored the result is -1.
		assertEquals(-1, blab.getMemberMeIdDecimal());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("user_id", "190e9bed-9a46-4729-0000-00000000663c").commit();
		// The last group ends in 663c, and 0x663c = 26172; the leading zeros of the group add
		// nothing.
		assertEquals(0x663c, blab.getMemberMeIdDecimal());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("user_id", "48c959f9-3de0-15f5-0000-0000fffffff").commit();
		// The last seven digits fffffff give 0xfffffff = 268435455, the largest seven-digit value,
		// which still fits in an int.
		assertEquals(0xfffffff, blab.getMemberMeIdDecimal());
	}
}
