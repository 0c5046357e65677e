// Stands in for the app's REST backend, which cannot be had: a small in-memory replacement of every endpoint that
// com.mi.blab.Interfaces.BlabInterface calls (see ../shared/specs/server-api.md), on the JDK alone.
// Run alone: java stubs/server/BlabServer.java [port]   (default 8642; PINs are logged to stdout)
// From tests: BlabServer s = new BlabServer(); String url = s.start(0); ... s.lastPin(phone) ... s.stop();
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BlabServer {
	static final SecureRandom RND = new SecureRandom();
	// compared to X-Api-Token when set; any key is accepted otherwise
	static final String API_KEY = System.getProperty("blab.api_key");
	static final int TOPX = 16;

	HttpServer http;
	ExecutorService pool;
	final String id_prefix = hex(8) + "-" + hex(4) + "-" + hex(4) + "-0000-";
	long seq = 0x1000;
	final Map<String, Mem> members = new LinkedHashMap<>();
	final Map<String, Mem> tokens = new HashMap<>();
	final Map<String, String> pins = new HashMap<>(), calls = new HashMap<>(), referrers = new HashMap<>();
	final Map<String, Map<String, Object>> devices = new LinkedHashMap<>(), sms_reports = new LinkedHashMap<>();
	final Map<String, SC> contacts = new LinkedHashMap<>();
	final Map<String, Grp> groups = new LinkedHashMap<>();
	final Map<String, Pst> posts = new LinkedHashMap<>();
	final Map<String, Md> media = new HashMap<>();
	final Map<String, List<Map<String, Object>>> variants = new HashMap<>();
	final Map<String, Map<String, Object>> enrolled = new HashMap<>();
	final List<Object[]> invites = new ArrayList<>();
	final List<Map<String, Object>> activations = new ArrayList<>();

	static class Mem { String id, user_name, full_name, email, phone, created_dttm, referrer, token; Md image; }
	static class SC { String id, full_name; Long lookup_id; Mem owner; List<String> phones = new ArrayList<>(); }
	static class Md { String id, ext; byte[] full, preview; }
	static class Grp {
		String id, title; Long client_id; Mem owner; long private_ind, created_ts, updated_ts;
		Set<Mem> users = new LinkedHashSet<>(); Set<SC> cons = new LinkedHashSet<>();
	}
	static class Pst {
		String id, share_token, key, created_dttm, first_view; Mem author; Md md; Grp grp; long created_ts, updated_ts;
		List<Mem> users = new ArrayList<>(); List<SC> cons = new ArrayList<>(); Map<SC, String> toks = new HashMap<>();
		Map<String, String> viewed = new HashMap<>(), liked = new HashMap<>();
		boolean done() { return md.full != null && md.preview != null; }
	}
	static class Err extends RuntimeException { int code; Err(int c, String m) { super(m); code = c; } }
	static class Raw { String type; byte[] data; Raw(String t, byte[] d) { type = t; data = d; } }

	public BlabServer() {
		experiment("topn-android", "10", "16");
		experiment("topx-multi-select-button-android", "button", "no-button");
	}

	/** Starts on the port (0 = a free one) of the loopback address and returns the base URL. */
	public String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		return url();
	}

	public String url() { return "http://localhost:" + http.getAddress().getPort(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	/** The PIN last made for this phone by verify_phone, or null. */
	public synchronized String lastPin(String phone) { return pins.get(digits(phone)); }

	public static void main(String[] args) throws IOException {
		System.out.println("BlabServer (stand-in for the blab backend) at " + new BlabServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8642));
	}

	// ---------------------------------------------------------------- transport

	class Rq {
		HttpExchange x; String m, base, tok; String[] s; byte[] body; Mem me;
		Map<String, List<String>> q = new HashMap<>();
		Rq(HttpExchange x) throws IOException {
			this.x = x;
			m = x.getRequestMethod();
			s = x.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
			query(x.getRequestURI().getRawQuery());
			body = x.getRequestBody().readAllBytes();
			String ct = hdr("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) query(new String(body, UTF_8));
			String h = hdr("Host");
			base = "http://" + (h != null ? h : "localhost:" + http.getAddress().getPort());
			tok = hdr("X-Auth-Token");
		}
		void query(String raw) {
			if (raw != null) for (String kv : raw.split("&")) {
				if (kv.isEmpty()) continue;
				int e = kv.indexOf('=');
				q.computeIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), k -> new ArrayList<>()).add(e < 0 ? "" : dec(kv.substring(e + 1)));
			}
		}
		String hdr(String n) { return x.getRequestHeaders().getFirst(n); }
		String q(String k) { List<String> l = q.get(k); return l == null ? null : l.get(0); }
		Object json() { return body.length == 0 ? null : parse(new String(body, UTF_8)); }
		Map<String, Object> obj() { Object o = json(); return o instanceof Map ? (Map) o : new LinkedHashMap<>(); }
		Mem auth() { if (me == null) throw new Err(401, "not authorized"); return me; }
		boolean is(String method, String path) {
			String[] p = path.split("/");
			if (!m.equals(method) || p.length != s.length) return false;
			for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(s[i])) return false;
			return true;
		}
	}

	/** Envelope under construction, for one viewer; views add what they reference to the sideloads. */
	class Out {
		Mem v; String base; String status = "success", message; int code = 200;
		List<Object> res = new ArrayList<>();
		Map<String, Object> ms = new LinkedHashMap<>(), cs = new LinkedHashMap<>(), gs = new LinkedHashMap<>();
		Out(Rq r) { if (r != null) { v = r.me; base = r.base; } }
		Out add(Object o) { res.add(o); return this; }
		Map<String, Object> env() {
			return map("status", status, "code", code, "message", message, "results", res, "sideloads",
					map("member", new ArrayList<>(ms.values()), "contact", new ArrayList<>(cs.values()), "group", new ArrayList<>(gs.values())));
		}
	}

	void handle(HttpExchange x) throws IOException {
		int code = 200;
		Object out;
		try {
			Rq r = new Rq(x);
			synchronized (this) {
				out = route(r);
				if (out instanceof Out) out = write(((Out) out).env());
			}
		} catch (Err e) {
			code = e.code;
			out = error(code, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 400;
			out = error(code, "bad request: " + e);
		}
		try {
			if (out instanceof Raw) send(x, 200, ((Raw) out).type, ((Raw) out).data, true);
			else send(x, code, "application/json; charset=UTF-8", ((String) out).getBytes(UTF_8), false);
		} finally {
			x.close();
		}
	}

	static String error(int code, String msg) {
		return write(map("status", "error", "code", code, "message", msg, "results", List.of(),
				"sideloads", map("member", List.of(), "contact", List.of(), "group", List.of())));
	}

	/** Writes d, or the single byte range the request asks for when range is allowed. */
	static void send(HttpExchange x, int code, String type, byte[] d, boolean range) throws IOException {
		Headers h = x.getResponseHeaders();
		h.set("Content-Type", type);
		int from = 0, to = d.length - 1;
		String rg = range ? x.getRequestHeaders().getFirst("Range") : null;
		if (range) h.set("Accept-Ranges", "bytes");
		if (rg != null && rg.startsWith("bytes=") && !rg.contains(",")) {
			String[] p = rg.substring(6).split("-", -1);
			if (p[0].trim().isEmpty()) from = Math.max(0, d.length - Integer.parseInt(p[1].trim()));
			else {
				from = Integer.parseInt(p[0].trim());
				if (!p[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(p[1].trim()));
			}
			if (from > to) {
				h.set("Content-Range", "bytes */" + d.length);
				x.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + d.length);
		}
		int n = to - from + 1;
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(code, head || n <= 0 ? -1 : n);
		if (!head && n > 0) x.getResponseBody().write(d, from, n);
	}

	Object route(Rq r) {
		r.me = r.tok == null ? null : tokens.get(r.tok);
		String s0 = r.s[0];
		if (API_KEY != null && !s0.matches("media|files|s") && !API_KEY.equals(r.hdr("X-Api-Token"))) throw new Err(403, "bad api token");
		if (r.is("GET", "members/me/feed")) return feed(r);
		if (r.is("GET", "members/me/viral_join")) return viralJoin(r);
		if (r.is("GET", "members/me/suggest")) return suggest(r, false);
		if (r.is("GET", "members/*")) return member(r, r.s[1]);
		if (r.is("GET", "blab/*")) return getPost(r, r.s[1]);
		if (r.is("POST", "members/me/find")) return find(r);
		if (r.is("POST", "members/me/verify_phone")) return verifyPhone(r);
		if (r.is("POST", "member/me/call_me_with_pin") || r.is("POST", "members/me/call_me_with_pin")) return callMe(r);
		if (r.is("POST", "members/me/validate_token")) return validateToken(r);
		if (r.is("POST", "members")) return createMember(r);
		if (r.is("POST", "members/me/image")) return profileImage(r);
		if (r.is("POST", "members/me/invite")) return contactsOut(r, "invite");
		if (r.is("POST", "members/me/top")) return contactsOut(r, "top");
		if (r.is("POST", "members/me/contact_lookup")) return contactsOut(r, null);
		if (r.is("POST", "members/me/contacts")) return suggest(r, true);
		if (r.is("DELETE", "members/me/inbox/*")) return viewed(r, r.s[3]);
		if (r.is("GET", "groups")) return groupFeed(r);
		if (r.is("POST", "groups")) return groupSave(r, null);
		if (r.is("POST", "groups/*")) return groupSave(r, r.s[1]);
		if (r.is("DELETE", "groups/*")) return groupRemove(r, r.s[1], null);
		if (r.is("DELETE", "groups/*/*")) return groupRemove(r, r.s[1], r.s[2]);
		if (r.is("POST", "experiments/*/enroll")) return enroll(r, r.s[1]);
		if (r.is("POST", "device")) return device(r);
		if (r.is("POST", "upload")) return upload(r);
		if (r.is("POST", "files/*/*")) return fileUpload(r, r.s[1], r.s[2]);
		if (r.is("GET", "media/*") || r.is("HEAD", "media/*")) return file(r.s[1]);
		if (r.is("GET", "s/*")) return new Raw("text/plain; charset=UTF-8", "Someone sent you a blab. Install blab to watch it.".getBytes(UTF_8));
		if (r.is("POST", "blabs/*/like") || r.is("POST", "blabs/*/unlike")) return like(r, r.s[1], r.s[2].equals("like"));
		if (r.is("POST", "sms/sent") || r.is("POST", "sms/delivery_report")) return smsReport(r, r.s[1]);
		if (r.is("POST", "activation")) return activation(r);
		throw new Err(404, "no route " + r.m + " /" + String.join("/", r.s));
	}

	// ---------------------------------------------------------------- views

	Map<String, Object> memberView(Out o, Mem m) {
		Map<String, Object> j = map("id", m.id, "_type", "member", "user_name", m.user_name, "full_name", m.full_name, "created_dttm", m.created_dttm);
		if (m.image != null) j.put("image", mediaView(o, m.image));
		if (m == o.v) {
			j.put("phone", m.phone);
			j.put("email", m.email);
		} else if (o.v != null) {
			for (SC c : contacts.values()) if (c.owner == o.v && matches(c, m)) j.put("lookup_id", c.lookup_id);
		}
		return j;
	}

	void sideMember(Out o, Mem m) { o.ms.put(m.id, memberView(o, m)); }

	/** A server contact; lookup_id is a row of its owner's address book, so only the owner gets it. */
	Map<String, Object> contactView(Out o, SC c) {
		return map("id", c.id, "_type", "contact", "full_name", c.full_name, "lookup_id", c.owner == o.v ? c.lookup_id : null);
	}

	/** A contact result; with a share token it carries the text the device should send. */
	Map<String, Object> contactResult(Out o, SC c, String share) {
		Map<String, Object> j = contactView(o, c);
		if (share != null) {
			String url = o.base + "/s/" + share, from = o.v == null ? "A friend" : o.v.full_name != null ? o.v.full_name : o.v.user_name;
			j.put("sms", map("url", url, "message", from + " sent you a blab! Watch it: " + url, "share_token", share));
		}
		return j;
	}

	Map<String, Object> groupView(Out o, Grp g) {
		List<String> u = new ArrayList<>(), c = new ArrayList<>();
		for (Mem m : g.users) {
			u.add(m.id);
			sideMember(o, m);
		}
		for (SC s : g.cons) {
			c.add(s.id);
			o.cs.put(s.id, contactView(o, s));
		}
		Map<String, Object> j = map("id", g.id, "_type", "group", "client_id", g.owner == o.v ? g.client_id : null, "user_id", g.owner.id,
				"title", g.title, "private_ind", g.private_ind, "created_ts", g.created_ts, "updated_ts", g.updated_ts,
				"participant_user_ids", u, "participant_contact_ids", c);
		o.gs.put(g.id, j);
		return j;
	}

	Map<String, Object> mediaView(Out o, Md d) {
		String f = o.base + "/media/" + d.id + "_f." + d.ext, p = o.base + "/media/" + d.id + "_p.jpg";
		return map("id", d.id, "_type", "media", "content_type", d.ext.equals("mp4") ? "video/mp4" : "image/jpeg", "name", d.id + "_f." + d.ext,
				"full", map("url", f), "preview", map("url", p), "full_url", f, "preview_url", p);
	}

	/** The post as viewer o.v sees it (spec §6); share is the token of a contact recipient viewing without membership. */
	Map<String, Object> postView(Out o, Pst p, String share) {
		boolean author = share == null && p.author == o.v;
		sideMember(o, p.author);
		Map<String, Object> j = map("id", p.id, "_type", "blab", "user_id", p.author.id, "created_ts", p.created_ts, "updated_ts", p.updated_ts,
				"created_dttm", p.created_dttm, "like_cnt", p.liked.size(), "media", new ArrayList<>(List.of(mediaView(o, p.md))),
				"media_ids", new ArrayList<>(List.of(p.md.id)));
		List<Object> rc = new ArrayList<>();
		if (author) {
			List<String> u = new ArrayList<>(), c = new ArrayList<>();
			for (Mem m : p.users) {
				u.add(m.id);
				sideMember(o, m);
			}
			for (SC s : p.cons) {
				c.add(s.id);
				o.cs.put(s.id, contactView(o, s));
				rc.add(contactResult(o, s, member(s) == null ? p.toks.get(s) : null));
			}
			j.put("recipient_user_ids", u);
			j.put("recipient_contact_ids", c);
			j.put("share_token", p.share_token);
			j.put("viewed_by_other_dttm", p.first_view);
			j.put("viewed_by_me_dttm", p.first_view);
			j.put("liked_by_me_dttm", p.liked.get(o.v.id));
			j.put("target", o.base + "/files/" + p.id + "/media?key=" + p.key);
			j.put("preview_target", o.base + "/files/" + p.id + "/preview?key=" + p.key);
		} else {
			if (share == null) share = tokenFor(p, o.v);
			String seen = o.v == null ? null : p.viewed.get(o.v.id);
			j.put("share_token", share != null ? share : p.share_token);
			j.put("viewed_by_me_dttm", seen != null || share == null ? seen : p.viewed.get("t:" + share));
			j.put("liked_by_me_dttm", o.v == null ? null : p.liked.get(o.v.id));
		}
		if (p.grp != null) {
			j.put("recipient_group_ids", new ArrayList<>(List.of(p.grp.id)));
			groupView(o, p.grp);
		}
		j.put("recipient_contacts", rc);
		return j;
	}

	// ---------------------------------------------------------------- members and sign-up

	Out member(Rq r, String id) {
		Mem me = r.auth(), m = id.equals("me") ? me : members.get(id);
		if (m == null) throw new Err(404, "member not found");
		Out o = new Out(r);
		return o.add(memberView(o, m));
	}

	Out find(Rq r) {
		Mem me = r.auth();
		String name = r.q("name");
		Out o = new Out(r);
		for (Mem m : members.values()) if (m != me && m.user_name.equalsIgnoreCase(name)) o.add(memberView(o, m));
		return o;
	}

	Out verifyPhone(Rq r) {
		String ph = r.q("phone");
		if (digits(ph).length() < 4) throw new Err(400, "phone required");
		String pin = String.format("%04d", RND.nextInt(10000));
		pins.put(digits(ph), pin);
		if (r.q("referrer") != null) referrers.put(digits(ph), r.q("referrer"));
		System.out.println("BlabServer SMS to " + ph + ": " + pin + " is your blab code");
		return new Out(r);
	}

	Out callMe(Rq r) {
		String ph = r.q("phone"), pin = pins.get(digits(ph));
		if (pin == null) throw new Err(400, "no pin requested for this phone");
		calls.put(digits(ph), r.q("sim_operator") + "/" + r.q("sim_operator_name"));
		System.out.println("BlabServer call to " + ph + ": your blab code is " + pin);
		return new Out(r);
	}

	Out validateToken(Rq r) {
		String ph = r.q("phone"), pin = r.q("phone_verification_token");
		Out o = new Out(r);
		if (pin == null || !pin.equals(pins.get(digits(ph)))) {
			o.status = "error";
			o.code = 401;
			o.message = "incorrect pin";
			return o;
		}
		Mem m = byPhone(ph);
		return o.add(m != null ? memberView(o, m) : map("_type", "member", "phone", ph));
	}

	Out createMember(Rq r) {
		Map<String, Object> b = r.obj();
		String ph = str(b, "phone"), pin = str(b, "phone_verification_token"), name = str(b, "user_name");
		if (pin == null || !pin.equals(pins.get(digits(ph)))) throw new Err(401, "incorrect pin");
		if (name == null || name.trim().isEmpty()) throw new Err(400, "username required");
		Mem m = byPhone(ph);
		if (m != null && !m.user_name.equalsIgnoreCase(name)) throw new Err(400, "username and phone number don't match");
		if (m == null) {
			for (Mem n : members.values()) if (n.user_name.equalsIgnoreCase(name)) throw new Err(400, "username already taken");
			m = new Mem();
			m.id = id();
			m.user_name = name;
			m.phone = ph;
			m.created_dttm = dttm();
			m.token = hex(32);
			m.referrer = str(b, "referrer") != null ? str(b, "referrer") : referrers.get(digits(ph));
			members.put(m.id, m);
			tokens.put(m.token, m);
			// contacts already in groups become this member
			for (Grp g : groups.values()) for (Iterator<SC> i = g.cons.iterator(); i.hasNext(); ) {
				if (matches(i.next(), m)) {
					i.remove();
					g.users.add(m);
					g.updated_ts = now();
				}
			}
		}
		if (str(b, "full_name") != null) m.full_name = str(b, "full_name");
		if (str(b, "email") != null) m.email = str(b, "email");
		Out o = new Out(r);
		o.v = m;
		Map<String, Object> j = memberView(o, m);
		j.put("auth_token", m.token);
		return o.add(j);
	}

	Out profileImage(Rq r) {
		Mem me = r.auth();
		byte[] img = multipart(r).get("image");
		if (img == null || img.length == 0) throw new Err(400, "image part required");
		Md d = newMedia("jpg");
		d.full = d.preview = img;
		me.image = d;
		Out o = new Out(r);
		return o.add(memberView(o, me));
	}

	Out device(Rq r) {
		Mem me = r.auth();
		Map<String, Object> b = r.obj();
		b.keySet().removeIf(k -> k.equals("user") || k.contains("__") || k.equals("_status"));
		Map<String, Object> d = devices.get(str(b, "id"));
		if (d == null && b.get("android_id") != null) for (Map<String, Object> e : devices.values())
			if (b.get("android_id").equals(e.get("android_id")) && Objects.equals(b.get("app_identifier"), e.get("app_identifier"))) d = e;
		if (d == null) {
			d = map("id", id(), "created_dttm", dttm());
			devices.put((String) d.get("id"), d);
		}
		b.remove("id");
		d.putAll(b);
		d.put("user_id", me.id);
		d.put("updated_dttm", dttm());
		return new Out(r).add(d);
	}

	// ---------------------------------------------------------------- contacts and invites

	SC upsertContact(Mem me, Map<String, Object> c) {
		Long lk = c.get("lookup_id") == null ? null : lng(c.get("lookup_id"), 0);
		SC s = null;
		if (lk != null) for (SC e : contacts.values()) if (e.owner == me && lk.equals(e.lookup_id)) s = e;
		if (s == null) {
			s = new SC();
			s.id = id();
			s.owner = me;
			s.lookup_id = lk;
			contacts.put(s.id, s);
		}
		if (str(c, "full_name") != null) s.full_name = str(c, "full_name");
		List<String> ph = new ArrayList<>();
		for (Object p : list(c.get("phones"))) if (p instanceof Map && ((Map) p).get("phone_number") != null) ph.add(str((Map) p, "phone_number"));
		if (!ph.isEmpty()) s.phones = ph;
		return s;
	}

	/** invite / top record the contacts and give non-members a text; a null kind only looks them up. */
	Out contactsOut(Rq r, String kind) {
		Mem me = r.auth();
		Object b = r.json();
		Out o = new Out(r);
		for (Object c : b instanceof List ? (List) b : list(b instanceof Map ? ((Map) b).get("contacts") : null)) {
			SC s = upsertContact(me, (Map) c);
			String share = kind != null && member(s) == null ? hex(24) : null;
			if (kind != null) invites.add(new Object[]{me, s, kind, share});
			o.add(contactResult(o, s, share));
		}
		return o;
	}

	Out suggest(Rq r, boolean upload) {
		Mem me = r.auth();
		if (upload) for (Object c : list(r.obj().get("contacts"))) upsertContact(me, (Map) c);
		Set<Mem> found = new LinkedHashSet<>();
		for (SC s : contacts.values()) if (s.owner == me && member(s) != null && member(s) != me) found.add(member(s));
		Out o = new Out(r);
		for (Mem m : found) o.add(memberView(o, m));
		return o;
	}

	// ---------------------------------------------------------------- groups

	Out groupFeed(Rq r) {
		Mem me = r.auth();
		List<Grp> l = new ArrayList<>();
		for (Grp g : groups.values()) if (g.users.contains(me) && g.updated_ts >= lng(r.q("since"), 0)) l.add(g);
		l.sort(Comparator.comparingLong((Grp g) -> g.updated_ts).thenComparing(g -> g.id));
		Out o = new Out(r);
		for (Grp g : page(l, r)) o.add(groupView(o, g));
		return o;
	}

	Out groupSave(Rq r, String id) {
		Mem me = r.auth();
		Map<String, Object> b = r.obj();
		Grp g;
		if (id == null) {
			g = new Grp();
			g.id = id();
			g.owner = me;
			g.client_id = b.get("client_id") == null ? null : lng(b.get("client_id"), 0);
			g.private_ind = lng(b.get("private_ind"), 0);
			g.created_ts = now();
			g.users.add(me);
			groups.put(g.id, g);
		} else {
			g = participating(me, id);
		}
		if (str(b, "title") != null) g.title = str(b, "title");
		for (Object u : list(b.get("participant_users"))) {
			Mem m = members.get(u instanceof Map ? str((Map) u, "id") : u);
			if (m != null) g.users.add(m);
		}
		for (Object c : list(b.get("participant_contacts"))) {
			SC s = upsertContact(me, (Map) c);
			if (member(s) != null) g.users.add(member(s));
			else g.cons.add(s);
		}
		g.updated_ts = now();
		Out o = new Out(r);
		return o.add(groupView(o, g));
	}

	Out groupRemove(Rq r, String id, String who) {
		Mem me = r.auth();
		Grp g = participating(me, id);
		if (who == null) g.users.remove(me);
		else if (!g.users.remove(members.get(who)) && !g.cons.remove(contacts.get(who))) throw new Err(404, "not in group");
		g.updated_ts = now();
		Out o = new Out(r);
		return o.add(groupView(o, g));
	}

	Grp participating(Mem me, String id) {
		Grp g = groups.get(id);
		if (g == null || !g.users.contains(me)) throw new Err(404, "group not found");
		return g;
	}

	// ---------------------------------------------------------------- posts

	Out upload(Rq r) {
		Mem me = r.auth();
		Map<String, Object> b = r.obj();
		Pst p = new Pst();
		p.author = me;
		for (Object u : list(b.get("to_users"))) {
			Mem m = members.get(u);
			if (m != null && !p.users.contains(m)) p.users.add(m);
		}
		List<Object> tc = list(b.get("to_contacts"));
		if (r.q("topx") != null && tc.size() > TOPX) tc = tc.subList(0, TOPX);
		for (Object c : tc) {
			SC s = upsertContact(me, (Map) c);
			Mem m = member(s);
			if (m != null) {
				if (!p.users.contains(m)) p.users.add(m);
			} else if (!p.cons.contains(s)) {
				p.cons.add(s);
				p.toks.put(s, hex(24));
			}
		}
		for (Object g : list(b.get("to_groups"))) p.grp = participating(me, (String) g);
		if (p.users.isEmpty() && p.cons.isEmpty() && p.grp == null) throw new Err(400, "no recipients");
		p.id = id();
		p.share_token = hex(24);
		p.key = hex(32);
		p.md = newMedia("mp4");
		p.created_ts = lng(b.get("created_ts"), now());
		p.updated_ts = now();
		p.created_dttm = dttm();
		posts.put(p.id, p);
		Out o = new Out(r);
		sideMember(o, me);
		return o.add(postView(o, p, null));
	}

	/** The raw preview / clip posted to a post's targets; the post goes out once both are there. */
	Out fileUpload(Rq r, String id, String what) {
		Pst p = posts.get(id);
		if (p == null || !p.key.equals(r.q("key"))) throw new Err(403, "bad upload target");
		if (what.equals("media")) p.md.full = r.body;
		else if (what.equals("preview")) p.md.preview = r.body;
		else throw new Err(404, "no such target");
		if (p.done()) p.updated_ts = now();
		return new Out(r);
	}

	Raw file(String name) {
		int u = name.lastIndexOf('_');
		Md d = u < 0 ? null : media.get(name.substring(0, u));
		byte[] data = d == null ? null : name.startsWith("f.", u + 1) ? d.full : d.preview;
		if (data == null) throw new Err(404, "no such file");
		return new Raw(name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", data);
	}

	Out feed(Rq r) {
		Mem me = r.auth();
		List<Pst> l = new ArrayList<>();
		for (Pst p : posts.values()) if (p.done() && p.updated_ts >= lng(r.q("since"), 0) && sees(p, me)) l.add(p);
		l.sort(Comparator.comparingLong((Pst p) -> p.updated_ts).thenComparing(p -> p.id));
		Out o = new Out(r);
		for (Pst p : page(l, r)) o.add(postView(o, p, null));
		return o;
	}

	Out getPost(Rq r, String id) {
		Mem me = r.auth();
		Pst p = posts.get(id);
		if (p == null || !sees(p, me) || (!p.done() && p.author != me)) throw new Err(404, "blab not found");
		Out o = new Out(r);
		return o.add(postView(o, p, null));
	}

	/** Posts sent to a contact by this phone, or whose share token the install referrer carries; newest first. */
	Out viralJoin(Rq r) {
		String ph = r.q("phone"), ref = r.q("referrer");
		List<Pst> l = new ArrayList<>(posts.values());
		Collections.reverse(l);
		Out o = new Out(r);
		for (Pst p : l) if (p.done()) for (SC s : p.cons) {
			String t = p.toks.get(s);
			if ((ph != null && s.phones.stream().anyMatch(x -> samePhone(x, ph))) || (ref != null && ref.contains(t))) {
				o.add(postView(o, p, t));
				break;
			}
		}
		return o;
	}

	/** The viewer (a member, or a contact by share_token) has watched the post. */
	Out viewed(Rq r, String id) {
		Pst p = posts.get(id);
		String share = r.q("share_token"), key;
		if (p == null) throw new Err(404, "blab not found");
		if (r.me != null && sees(p, r.me)) key = r.me.id;
		else if (share != null && p.toks.containsValue(share)) key = "t:" + share;
		else throw new Err(r.me == null ? 401 : 404, r.me == null ? "not authorized" : "blab not found");
		String now = dttm();
		p.viewed.putIfAbsent(key, now);
		if (p.first_view == null && (p.author != r.me || recipient(p, r.me))) p.first_view = now;
		p.updated_ts = now();
		Out o = new Out(r);
		return o.add(postView(o, p, key.startsWith("t:") ? share : null));
	}

	Out like(Rq r, String id, boolean like) {
		Mem me = r.auth();
		Pst p = posts.get(id);
		if (p == null || !sees(p, me)) throw new Err(404, "blab not found");
		if (like) p.liked.putIfAbsent(me.id, dttm());
		else p.liked.remove(me.id);
		p.updated_ts = now();
		Out o = new Out(r);
		return o.add(postView(o, p, null));
	}

	boolean recipient(Pst p, Mem m) {
		return m != null && (p.users.contains(m) || tokenFor(p, m) != null || (p.grp != null && p.grp.users.contains(m)));
	}

	boolean sees(Pst p, Mem m) { return p.author == m || recipient(p, m); }

	String tokenFor(Pst p, Mem m) {
		for (SC s : p.cons) if (m != null && matches(s, m)) return p.toks.get(s);
		return null;
	}

	// ---------------------------------------------------------------- experiments and reports

	void experiment(String name, String... names) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String n : names) l.add(map("id", id(), "_type", "variant", "experiment_id", name, "name", n, "description", name + ": " + n,
				"variant_counter", 0L, "created_dttm", dttm(), "updated_dttm", dttm()));
		variants.put(name, l);
	}

	/** A random variant, kept for the member's token once one is known. */
	Out enroll(Rq r, String name) {
		List<Map<String, Object>> l = variants.get(name);
		if (l == null) throw new Err(404, "no such experiment");
		Map<String, Object> v = r.me == null ? null : enrolled.get(name + " " + r.me.id);
		if (v == null) {
			v = l.get(RND.nextInt(l.size()));
			v.put("variant_counter", lng(v.get("variant_counter"), 0) + 1);
			v.put("updated_dttm", dttm());
			if (r.me != null) enrolled.put(name + " " + r.me.id, v);
		}
		return new Out(r).add(v);
	}

	Out activation(Rq r) {
		Object b = r.json();
		Out o = new Out(r);
		for (Object a : b instanceof List ? (List) b : b == null ? List.of() : List.of(b)) {
			Map<String, Object> m = (Map) a;
			if (r.me != null) m.put("member_id", r.me.id);
			m.put("received_dttm", dttm());
			activations.add(m);
			o.add(m);
		}
		return o;
	}

	Out smsReport(Rq r, String kind) {
		Map<String, Object> b = r.obj();
		b.keySet().removeIf(k -> k.equals("post") || k.equals("friend") || k.contains("__"));
		String id = str(b, "msg_id") != null ? str(b, "msg_id") : id();
		Map<String, Object> s = sms_reports.computeIfAbsent(id, k -> new LinkedHashMap<>());
		s.putAll(b);
		s.put(kind + "_dttm", dttm());
		if (r.me != null) s.put("member_id", r.me.id);
		return new Out(r).add(s);
	}

	// ---------------------------------------------------------------- helpers

	String id() { return id_prefix + String.format("%012x", ++seq); }

	Md newMedia(String ext) {
		Md d = new Md();
		d.id = id();
		d.ext = ext;
		media.put(d.id, d);
		return d;
	}

	Mem byPhone(String ph) {
		for (Mem m : members.values()) if (digits(m.phone).equals(digits(ph))) return m;
		return null;
	}

	/** The member a contact's phones belong to, or null. */
	Mem member(SC s) {
		for (Mem m : members.values()) if (matches(s, m)) return m;
		return null;
	}

	static boolean matches(SC s, Mem m) {
		for (String p : s.phones) if (samePhone(p, m.phone)) return true;
		return false;
	}

	/** Same number, allowing a missing country or trunk prefix on one side (at least 7 digits must agree). */
	static boolean samePhone(String a, String b) {
		String x = digits(a), y = digits(b);
		if (x.length() < 7 || y.length() < 7) return false;
		return x.length() >= y.length() ? x.endsWith(y) : y.endsWith(x);
	}

	static <T> List<T> page(List<T> l, Rq r) {
		int off = (int) Math.min(l.size(), lng(r.q("offset"), 0)), lim = (int) lng(r.q("limit"), 50);
		return l.subList(off, Math.min(l.size(), off + lim));
	}

	static Map<String, byte[]> multipart(Rq r) {
		Map<String, byte[]> parts = new HashMap<>();
		String ct = r.hdr("Content-Type");
		int i = ct == null ? -1 : ct.indexOf("boundary=");
		if (i < 0) throw new Err(400, "multipart body expected");
		String bd = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote(bd))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			String c = part.substring(h + 4);
			parts.put(m.group(1), (c.endsWith("\r\n") ? c.substring(0, c.length() - 2) : c).getBytes(ISO_8859_1));
		}
		return parts;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

	static String str(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o == null ? null : o.toString();
	}

	static long lng(Object o, long d) {
		if (o instanceof Number) return ((Number) o).longValue();
		return o instanceof String && !((String) o).isEmpty() ? Long.parseLong((String) o) : d;
	}

	static String digits(String p) { return p == null ? "" : p.replaceAll("\\D", ""); }

	static long now() { return System.currentTimeMillis() / 1000; }

	static String dttm() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static String hex(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(Integer.toHexString(RND.nextInt(16)));
		return b.toString();
	}

	static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

	// ---------------------------------------------------------------- JSON

	/** Reads JSON into Map / List / String / Long / Double / Boolean / null. */
	public static Object parse(String s) {
		int[] at = {0};
		Object o = read(s, at);
		skip(s, at);
		if (at[0] != s.length()) throw new IllegalArgumentException("trailing JSON at " + at[0]);
		return o;
	}

	static void skip(String s, int[] at) { while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++; }

	static Object read(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			boolean obj = c == '{';
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == (obj ? '}' : ']')) {
				at[0]++;
				return obj ? m : l;
			}
			while (true) {
				if (obj) {
					String k = (String) read(s, at);
					skip(s, at);
					if (s.charAt(at[0]++) != ':') throw new IllegalArgumentException("':' expected at " + at[0]);
					m.put(k, read(s, at));
				} else l.add(read(s, at));
				skip(s, at);
				char d = s.charAt(at[0]++);
				if (d == (obj ? '}' : ']')) return obj ? m : l;
				if (d != ',') throw new IllegalArgumentException("',' expected at " + at[0]);
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			at[0]++;
			for (char d; (d = s.charAt(at[0]++)) != '"'; ) {
				if (d == '\\') {
					d = s.charAt(at[0]++);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
						at[0] += 4;
					} else {
						int e = "bfnrt".indexOf(d);
						if (e >= 0) d = "\b\f\n\r\t".charAt(e);
					}
				}
				b.append(d);
			}
			return b.toString();
		}
		int st = at[0];
		while (at[0] < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
		String t = s.substring(st, at[0]);
		if (t.equals("null")) return null;
		if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
		return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
	}

	public static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object e : (Collection<?>) o) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(b, e);
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		} else b.append(o);
	}
}
