/*
 * End-to-end tests that start an in-process BlabServer on a free loopback port and drive its REST
 * endpoints over HttpURLConnection, as a phone client would. Each test signs members up through
 * the phone-PIN flow, reading PINs straight from the server with lastPin. The tests then exercise
 * posting, feeds, media upload and ranged download, sign-up errors, and contact recipients who
 * join later. call stores each response's HTTP status in the shared code field and returns the
 * parsed JSON envelope, which first and list dig into.
 */
package server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BlabServerTest {
	private BlabServer server;
	private String base;
	// HTTP status of the latest call; read it right after the call it belongs to.
	private int code;

	@Before
	public void setUp() throws IOException {
		server = new BlabServer();
		base = server.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signUpSendBlabWithFilesAndRecipientInbox() throws IOException {
		String ann = signUp("+15551230001", "ann"), bob = signUp("+15551230002", "bob");
		String bob_id = (String) first(call("GET", "/members/me", bob, null, null)).get("id");

		// The post has a recipient but no media yet, so the feed leaves it out until both the
		// preview and the clip reach its target URLs.
		Map post = first(call("POST", "/upload?sms=android", ann, "application/json", "{\"to_users\":[\"" + bob_id + "\"],\"created_ts\":1400000000}"));
		assertEquals(Arrays.asList(bob_id), post.get("recipient_user_ids"));
		assertTrue(list(call("GET", "/members/me/feed?since=0&offset=0", bob, null, null), "results").isEmpty());

		byte[] clip = "0123456789 not really an mp4".getBytes(StandardCharsets.UTF_8);
		assertEquals(200, post((String) post.get("preview_target"), "image/jpeg", new byte[]{(byte) 0xff, (byte) 0xd8, 1}));
		assertEquals(200, post((String) post.get("target"), "video/mp4", clip));

		Map feed = call("GET", "/members/me/feed?since=0&offset=0&limit=50", bob, null, null);
		Map got = first(feed);
		assertEquals(post.get("id"), got.get("id"));
		// Recipient ids go only to the author's view; bob still gets the author as a sideloaded
		// member.
		assertNull(got.get("recipient_user_ids"));
		assertEquals("ann", ((Map) list(feed, "sideloads.member").get(0)).get("user_name"));
		String url = (String) ((Map) ((Map) ((List) got.get("media")).get(0)).get("full")).get("url");
		assertTrue(url.startsWith(base + "/media/") && url.endsWith("_f.mp4"));

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// One inclusive range is served: bytes 2-5 of the clip are the four characters "2345",
		// with status 206.
		c.setRequestProperty("Range", "bytes=2-5");
		assertEquals(206, c.getResponseCode());
		assertEquals("2345", new String(read(c.getInputStream()), StandardCharsets.UTF_8));

		// Deleting from the inbox marks the post viewed; bob is a recipient, so ann's copy gains
		// viewed_by_other_dttm.
		call("DELETE", "/members/me/inbox/" + got.get("id") + "?include=contact", bob, null, null);
		assertNotNull(first(call("GET", "/members/me/feed?since=0&offset=0", ann, null, null)).get("viewed_by_other_dttm"));
	}

	@Test
	public void signUpRules() throws IOException {
		signUp("+15551230001", "ann");
		call("POST", "/members/me/verify_phone", null, "application/x-www-form-urlencoded", "phone=%2B15551230003");
		// wrong is a 4-digit value that differs from the real PIN, so the rejection cannot pass by
		// chance.
		String pin = server.lastPin("+15551230003"), wrong = pin.equals("0000") ? "1111" : "0000";
		Map bad = call("POST", "/members/me/validate_token?include=image", null, "application/x-www-form-urlencoded",
				"phone=%2B15551230003&phone_verification_token=" + wrong);
		// A wrong PIN still answers HTTP 200; the error shows only in the envelope's status, code
		// and message fields.
		assertEquals(200, code);
		assertEquals("incorrect pin", bad.get("message"));

		// User names are compared ignoring case, so ANN clashes with ann and gives HTTP 400.
		assertEquals("username already taken", call("POST", "/members", null, "application/json", member("+15551230003", pin, "ANN")).get("message"));
		assertEquals(400, code);
		call("POST", "/members/me/verify_phone", null, "application/x-www-form-urlencoded", "phone=%2B15551230001");
		assertEquals("username and phone number don't match",
				call("POST", "/members", null, "application/json", member("+15551230001", server.lastPin("+15551230001"), "bob")).get("message"));
		// An unknown token leaves the request unauthenticated, so the feed answers 401.
		call("GET", "/members/me/feed?since=0", "nope", null, null);
		assertEquals(401, code);
	}

	@Test
	public void blabToContactReachesThemWhenTheyJoin() throws IOException {
		String ann = signUp("+15551230001", "ann");
		// Cy is not a member, so the result carries an SMS text whose message embeds the share
		// URL.
		Map post = first(call("POST", "/upload?sms=android", ann, "application/json",
				"{\"to_contacts\":[{\"lookup_id\":7,\"full_name\":\"Cy\",\"phones\":[{\"phone_number\":\"(555) 123-0009\"}]}]}"));
		Map sms = (Map) ((Map) ((List) post.get("recipient_contacts")).get(0)).get("sms");
		assertTrue(((String) sms.get("message")).contains((String) sms.get("url")));
		post((String) post.get("preview_target"), "image/jpeg", new byte[]{1});
		post((String) post.get("target"), "video/mp4", new byte[]{2});

		// Before cy exists, the post is found by phone: "(555) 123-0009" gives the digits
		// 5551230009, which end "+15551230009"'s 15551230009.
		Map viral = first(call("GET", "/members/me/viral_join?phone=%2B15551230009", null, null, null));
		assertEquals(sms.get("share_token"), viral.get("share_token"));
		String cy = signUp("+15551230009", "cy");
		// Once cy signs up, the stored contact's phone matches cy's member phone, so the post is
		// in cy's feed.
		assertEquals(post.get("id"), first(call("GET", "/members/me/feed?since=0&offset=0", cy, null, null)).get("id"));
	}

	// Runs the sign-up steps in order (request a PIN, validate it, create the member) and returns
	// the new member's auth token.
	private String signUp(String phone, String name) throws IOException {
		String p = URLEncoder.encode(phone, "UTF-8");
		call("POST", "/members/me/verify_phone", null, "application/x-www-form-urlencoded", "phone=" + p);
		String pin = server.lastPin(phone);
		assertEquals("success", call("POST", "/members/me/validate_token?include=image", null, "application/x-www-form-urlencoded",
				"phone=" + p + "&phone_verification_token=" + pin).get("status"));
		return (String) first(call("POST", "/members", null, "application/json", member(phone, pin, name))).get("auth_token");
	}

	private static String member(String phone, String pin, String name) {
		return "{\"phone\":\"" + phone + "\",\"phone_verification_token\":\"" + pin + "\",\"user_name\":\"" + name + "\"}";
	}

	private Map call(String method, String path, String token, String type, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) c.setRequestProperty("X-Auth-Token", token);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		code = c.getResponseCode();
		// For a status of 400 or more, getInputStream throws, so the body comes from
		// getErrorStream; both are parsed as JSON envelopes.
		return (Map) BlabServer.parse(new String(read(code < 400 ? c.getInputStream() : c.getErrorStream()), StandardCharsets.UTF_8));
	}

	/** Posts raw bytes chunked and without tokens, as the app's upload does. */
	private static int post(String url, String type, byte[] data) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// A 4-byte chunk size sends even tiny payloads as a chunked body over several chunks.
		c.setChunkedStreamingMode(4);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream o = c.getOutputStream()) {
			o.write(data);
		}
		return c.getResponseCode();
	}

	private static Map first(Map env) {
		return (Map) list(env, "results").get(0);
	}

	private static List list(Map env, String key) {
		String[] k = key.split("\\.");
		return (List) (k.length == 1 ? env.get(key) : ((Map) env.get(k[0])).get(k[1]));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}
}
