/*
 * Points the helper library at a local HttpServer for the length of each test and restores the
 * previous API URL afterwards. The server answers every request on /item with JSON naming the
 * request method, and it records the request body in posted. The tests check that a cached GET is
 * not answered with an earlier POST reply, and that multipart form values arrive UTF-8-encoded.
 */
package com.solnelix.bonfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The helper library's HTTP calls against a small server that answers GET and POST on one path. */
@RunWith(RobolectricTestRunner.class)
public class APITest {
	private HttpServer http;
	private String api_url;
	/**
	 * Written by the server's handler for each request. The tests read it after the call returns.
	 */
	private String posted;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS choose a free port. The URL below reads the actual port back from the
		// server.
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/item", (HttpExchange ex) -> {
			posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = ("{\"method\":\"" + ex.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		// Saves the previous URL before it is overwritten, so tearDown can restore it for other
		// tests.
		api_url = BonfireConsts.getApiUrl();
		BonfireConsts.setContext(RuntimeEnvironment.getApplication());
		BonfireConsts.setApiUrl("http://localhost:" + http.getAddress().getPort());
	}

	@After
	public void tearDown() {
		BonfireConsts.setApiUrl(api_url);
		http.stop(0);
	}

	@Test
	public void aCachedGetAfterAPostToTheSameUrlGetsTheGetReply() throws Exception {
		// The POST to the same path comes first, so a cache keyed on the URL alone would answer
		// the GET with "POST".
		new API()._post("/item");
		API api = new API();
		api.cache = true;
		assertEquals("GET", api._get("/item").getString("method"));
	}

	@Test
	public void multipartValuesReachTheServerInUtf8() throws Exception {
		API api = new API();
		api.setFormData(new JSONObject().put("name", "Zoë Ünal"));
		api._postMultiPart("/item");
		// The server decodes the body as UTF-8, so finding "Zoë Ünal" intact means the form data
		// was encoded as UTF-8.
		assertTrue(posted, posted.contains("Zoë Ünal"));
	}
}
