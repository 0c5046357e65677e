package com.mi.blab.jobs;

import com.mi.blab.Consts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.BlabServer;

/** Another member's phone: sends a blab to a member straight through the replacement server's API. */
public class OtherPhone {

	/** Posts a blab with its preview and clip as the member of the token; returns the post id. */
	public static String sendBlab(String token, String to_user_id) throws Exception {
		return sendBlab(token, "to_users", to_user_id);
	}

	/** The same, to the id in the recipient field (to_users, to_groups). */
	public static String sendBlab(String token, String to, String id) throws Exception {
		Map<String, Object> res = (Map<String, Object>) BlabServer.parse(post(Consts.api_url + "/upload", token, ("{\"" + to + "\":[\"" + id + "\"]}").getBytes("UTF-8")));
		Map<String, Object> post = ((List<Map<String, Object>>) res.get("results")).get(0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		post((String) post.get("preview_target"), token, jpeg.toByteArray());
		post((String) post.get("target"), token, "clip".getBytes());
		return (String) post.get("id");
	}

	static String post(String url, String token, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("X-Auth-Token", token);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
