/*
 * Shared setup for the group and history tests. annWithBobAndCarol signs up bob first and keeps
 * his token, then signs up ann, adds bob as her friend through the server, and stores Carol as a
 * phone contact with one number. serverGroups reads the groups endpoint as whichever member owns
 * the given token and returns the parsed results list.
 */
package com.mi.blab.jobs;

import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.JobTestCase;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.Phone;
import com.mi.blab.Interfaces.BlabInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import server.BlabServer;

import static org.junit.Assert.assertTrue;

/** Ann on this device with member bob as a friend and Carol, a phone contact. */
abstract class AnnsDeviceCase extends JobTestCase {
	protected String bob_token;

	protected Friend annWithBobAndCarol() {
		bob_token = signUp("+15551230001", "bob");
		signUp("+15551230002", "ann");
		// The add must succeed here, so that bob's friend row exists for the query below.
		assertTrue(new BlabInterface().addFriendByUsername("bob", true));
		new Contact("Carol", "contact", 8L, 0L, 1, 0, null, false, 0).save();
		DAO.getInstance().getPhoneDao().insert(new Phone(80L, 8L, "+15551230099", "MOBILE", 2));
		return DAO.getInstance().getFriendDao().queryBuilder().where(FriendDao.Properties.User_name.eq("bob")).unique();
	}

	/** The groups the server shows to the member with this token. */
	protected static List<Map<String, Object>> serverGroups(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Consts.api_url + "/groups").openConnection();
		c.setRequestProperty("X-Auth-Token", token);
		try (InputStream in = c.getInputStream()) {
			return (List<Map<String, Object>>) ((Map<String, Object>) BlabServer.parse(new String(in.readAllBytes(), "UTF-8"))).get("results");
		}
	}
}
