/*
 * Parses an API envelope with Gson and saves its sideloads. The results are empty and the
 * sideloads hold one member and one group. The group is stored first with client id 42, so the
 * test checks that saving the sideloaded copy updates the title and keeps the stored client id,
 * and that the member is saved as a user.
 */
package com.mi.blab.Interfaces;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mi.blab.DAO;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.APIResponse;
import com.solnelix.bonfire.BonfireConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BlabSideLoadsTest {

	@Test
	public void envelopeSideloadsSaveMembersAndKeepAStoredGroupsClientId() {
		BonfireConsts.setContext(RuntimeEnvironment.getApplication());
		String gid = "8fb30d79-e432-1aaa-0000-000000000001";
		BlabGroup stored = new BlabGroup();
		stored.setId(gid);
		stored.setClient_id(42L);
		// The group is saved with client id 42 before parsing; the JSON copy of the group carries
		// no client id.
		stored.save(true);

		String json = "{\"status\":\"success\",\"code\":200,\"message\":null,\"results\":[],"
				+ "\"sideloads\":{\"member\":[{\"id\":\"190e9bed-9a46-4729-0000-00000000663c\",\"_type\":\"member\",\"user_name\":\"ann\"}],"
				+ "\"group\":[{\"id\":\"" + gid + "\",\"title\":\"team\"}]}}";
		// The naming policy maps Java field names to lower-case keys with underscores; the
		// anonymous TypeToken keeps both type arguments available to Gson at runtime.
		APIResponse<User, BlabSideLoads> res = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
				.fromJson(json, new TypeToken<APIResponse<User, BlabSideLoads>>() {}.getType());
		assertEquals("success", res.getStatus());
		assertEquals(200, res.getCode());
		// Writes the sideloaded member and group into the database.
		res.getSideloads().save();

		assertEquals("ann", DAO.getInstance().getUserDao().load("190e9bed-9a46-4729-0000-00000000663c").getUser_name());
		BlabGroup g = DAO.getInstance().getBlabGroupDao().load(gid);
		assertEquals("team", g.getTitle());
		// 42 must survive the save even though the JSON group had no client_id.
		assertEquals(Long.valueOf(42L), g.getClient_id());
	}
}
