/*
 * Stand-in for the app's backend API server, which can't be had. A small HTTP server on loopback
 * (JDK com.sun.net.httpserver) that keeps its state in memory and answers the endpoints the app
 * calls (the paths the app's URL builders in com.aviary.android.feather.headless.moa.a_2 make),
 * computing every answer from the request and its state. Session header X-PetacoS
 * "<session_key>/<device_uuid>", client header X-PetacoA; errors are {"errors":{"code","message"}}
 * with a non-200 status. Start: java jp.co.seltarel.petaco.backend.PetacoServer [port] (18080).
 */
package jp.co.seltarel.petaco.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PetacoServer {

	/** limits behind the app's -421 / -422 / -420 answers */
	public static int maxBoards = 20, maxMembers = 10, maxPages = 30, maxStickersPerPage = 100, maxComments = 500;
	static final int PAGE_SIZE = 100;

	/** An API error: the code goes to errors.code. */
	static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final class Session {
		final String uuid;
		final long userId;
		boolean activated, expired;

		Session(String uuid, long userId) {
			this.uuid = uuid;
			this.userId = userId;
		}
	}

	static final class Board {
		final JSONObject info = new JSONObject();
		/** user id → {read_at, status (2 = left), push_alert} */
		final Map<Long, JSONObject> members = new LinkedHashMap<Long, JSONObject>();
		final Map<Long, JSONObject> pages = new LinkedHashMap<Long, JSONObject>();
		final Map<Long, JSONObject> stickers = new LinkedHashMap<Long, JSONObject>();
		final Map<Long, List<JSONObject>> comments = new HashMap<Long, List<JSONObject>>();
	}

	private final HttpServer server;
	private long clock;
	/** Ids are never reused, also across servers started in one JVM (the app's database outlives each). */
	private static long nextId = 1;
	final Map<String, Session> sessions = new HashMap<String, Session>();
	/** device uuid → {user_id, lang, country_iso, os_version, push_token, push_alert} */
	final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();
	final Map<Long, Board> boards = new LinkedHashMap<Long, Board>();
	/** sig → {board_id, sender, expire_date (s)} */
	final Map<String, JSONObject> signatures = new HashMap<String, JSONObject>();
	/** content the operator publishes: item sets (with their zips under /files/), notices, unlocks */
	final List<JSONObject> itemsets = new ArrayList<JSONObject>(), notices = new ArrayList<JSONObject>(), achievements = new ArrayList<JSONObject>();
	private JSONObject announcement;
	private boolean appReview;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final List<JSONObject> forms = new ArrayList<JSONObject>();
	/** "METHOD path" of every request, in order */
	final List<String> requests = new ArrayList<String>();
	private int failCode;
	private String failPath;

	private PetacoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts a server on loopback; port 0 takes a free one. */
	public static PetacoServer start(int port) throws IOException {
		return new PetacoServer(port);
	}

	public static void main(String[] args) throws IOException {
		PetacoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("backend replacement listening on " + s.getHost());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** host:port of the server */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---- hooks and views for tests

	/** The next request whose path contains pathPart answers the error code (once). */
	public synchronized void failNext(String pathPart, int code) {
		failPath = pathPart;
		failCode = code;
	}

	/** Every session issued so far expires (-411 until a new key is fetched). */
	public synchronized void expireSessions() {
		for (Session s : sessions.values()) {
			s.expired = true;
		}
	}

	/**
	 * Publishes an item set; its zip, made here with a plain image for each file the set names
	 * (except those left out), is served at the set's "path" (seconds in updated_at). Its id is the
	 * one the set names, or a new one.
	 */
	public synchronized long addItemset(JSONObject set, String... leftOut) {
		long id = set.has("id") ? set.optLong("id") : nextId++;
		files.put("itemset_" + id + ".zip", itemsetZip(set, java.util.Arrays.asList(leftOut)));
		itemsets.add(put(put(put(set, "id", id), "file", "itemset_" + id + ".zip"), "updated_at", now() / 1000));
		return id;
	}

	/** A notice (Banner shape) or an achievement (Notice shape) sent with the next GET /v1/me. */
	public synchronized void addNotice(JSONObject notice, boolean achievement) {
		put(put(notice, "id", notice.optLong("id", nextId++)), "updated_at", now());
		(achievement ? achievements : notices).add(notice);
	}

	/** Whether GET /v1/me asks the app for a review (setting.app_review 1, else 0). */
	public synchronized void setAppReview(boolean on) {
		appReview = on;
	}

	/** The announcement (CloseMessage shape) GET /v1/me carries; null for none. */
	public synchronized void setAnnouncement(JSONObject message) {
		announcement = message;
	}

	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** The device as the server holds it plus session_key (the current one) and activated. */
	public synchronized JSONObject getDevice(String uuid) {
		JSONObject d = devices.get(uuid);
		if (d == null) {
			return null;
		}
		JSONObject r = copy(d);
		for (Map.Entry<String, Session> e : sessions.entrySet()) {
			if (e.getValue().uuid.equals(uuid) && !e.getValue().expired) {
				put(r, "session_key", e.getKey());
				put(r, "activated", e.getValue().activated);
			}
		}
		return r;
	}

	/** The fields of each form posted to /forms/<name>, in order. */
	public synchronized List<JSONObject> getForms(String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject form : forms) {
			if (form.optString("form").equals(name)) {
				list.add(copy(form));
			}
		}
		return list;
	}

	/** Every invite signature issued so far expires (-410). */
	public synchronized void expireSignatures() {
		for (JSONObject entry : signatures.values()) {
			put(entry, "expire_date", 0);
		}
	}

	public synchronized JSONObject getUser(long id) {
		return copy(users.get(id));
	}

	/** The sticker as the server holds it, with its comments (oldest first); null for none. */
	public synchronized JSONObject getSticker(long boardId, long stickerId) {
		Board b = boards.get(boardId);
		JSONObject st = b == null ? null : b.stickers.get(stickerId);
		List<JSONObject> list = st == null ? null : b.comments.get(stickerId);
		return st == null ? null : put(copy(st), "comments", new JSONArray(list == null ? Collections.emptyList() : list));
	}

	/** The board's stickers as the server holds them, oldest first. */
	public synchronized JSONArray getStickers(long boardId) {
		return new JSONArray(boards.get(boardId).stickers.values());
	}

	/** Another member's comment on a sticker, as POST …/comment would store it. */
	public synchronized JSONObject addComment(long boardId, long stickerId, long author, String content) {
		Board b = boards.get(boardId);
		return comment(b, sticker(b, stickerId), author, Collections.<String, Object>singletonMap("content", content));
	}

	/** Another member's memo on a page, as POST …/sticker would store it; returns its id. */
	public synchronized long addMemo(long boardId, long pageId, long author, String content) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("page_id", pageId);
		p.put("type", 0);
		p.put("content", content);
		p.put("meta", "{\"x\":0.3,\"y\":0.3,\"width\":100,\"height\":100}");
		return createSticker(boards.get(boardId), author, p).optJSONObject("sticker").optLong("id");
	}

	/** The board's live pages as the server holds them, in position order. */
	public synchronized JSONArray getPages(long boardId) {
		JSONArray list = new JSONArray();
		for (JSONObject page : livePages(boards.get(boardId))) {
			list.put(copy(page));
		}
		return list;
	}

	/** A user of another device joins the board; returns the new user's id. */
	public synchronized long addMember(long boardId, String name) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("device_uuid", UUID.randomUUID().toString());
		p.put("nickname", name);
		long uid = registerDevice(p).optJSONObject("user").optLong("id");
		join(boards.get(boardId), uid);
		return uid;
	}

	/** Whether the user is a member of the board (not left, not kicked), and the board's alert. */
	public synchronized JSONObject getMembership(long boardId, long uid) {
		Board b = boards.get(boardId);
		return b == null || !isMember(b, uid) ? null : copy(b.members.get(uid));
	}

	/** The board's info as stored (name, meta). */
	public synchronized JSONObject getBoard(long boardId) {
		return copy(boards.get(boardId).info);
	}

	// ---- transport

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			readParams(ex, params, parts);
			Object result;
			synchronized (this) {
				requests.add(method + " " + path);
				if (failPath != null && path.contains(failPath)) {
					int code = failCode;
					failPath = null;
					throw new ApiError(code, "requested failure");
				}
				result = route(ex, method, path, params, parts);
			}
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = path.endsWith(".png") ? "image/png" : path.startsWith("/forms/") || path.startsWith("/r/") ? "text/html" : "image/jpeg";
			} else {
				out = result.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (ApiError e) {
			status = statusOf(e.code);
			JSONObject errors = new JSONObject();
			put(errors, "code", e.code);
			put(errors, "message", e.getMessage());
			out = put(new JSONObject(), "errors", errors).toString().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 500;
			JSONObject errors = put(put(new JSONObject(), "code", -500), "message", String.valueOf(e));
			out = put(new JSONObject(), "errors", errors).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static int statusOf(int code) {
		switch (code) {
		case -401: case -402: case -411: case -490: case -492:
			return 401;
		case -430: case -997:
			return 403;
		case -440:
			return 404;
		case -503: case -510:
			return 503;
		case -500: case -501:
			return 500;
		default:
			return 400;
		}
	}

	private static void readParams(HttpExchange ex, Map<String, Object> params, Map<String, byte[]> parts) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			decodeForm(query, params);
		}
		byte[] body = readAll(ex.getRequestBody());
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("content-type")).toLowerCase();
		if (body.length == 0) {
			return;
		}
		if (ct.startsWith("application/json")) {
			try {
				JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
				for (Iterator<String> i = json.keys(); i.hasNext();) {
					String k = i.next();
					params.put(k, json.get(k));
				}
			} catch (JSONException e) {
				throw new ApiError(-403, "malformed json");
			}
		} else if (ct.startsWith("multipart/")) {
			// the boundary is case-sensitive: cut it from the header as sent, up to a following "; charset="
			String boundary = "--" + ex.getRequestHeaders().getFirst("content-type").substring(ct.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", "");
			// latin-1 keeps one char per byte, so part bodies can be cut out as bytes
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int n = part.indexOf("name=\"");
				if (head < 0 || n < 0 || n > head) {
					continue;
				}
				String name = part.substring(n + 6, part.indexOf('"', n + 6));
				String data = part.substring(head + 4, part.length() - 2);
				int f = part.indexOf("filename=\"");
				if (f >= 0 && f < head) {
					params.put(name + ".filename", part.substring(f + 10, part.indexOf('"', f + 10)));
				}
				parts.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
			}
		} else {
			decodeForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void decodeForm(String text, Map<String, Object> params) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ---- routing

	private Object route(HttpExchange ex, String method, String path, Map<String, Object> p, Map<String, byte[]> parts) {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		if (path.startsWith("/files/") && method.equals("GET")) {
			byte[] data = files.get(path.substring(7));
			if (data == null) {
				throw new ApiError(-440, "no such file");
			}
			return data;
		}
		if (path.startsWith("/forms/") && method.equals("GET")) {
			// the form's page: what the form is for (the leave screen shows it before sending)
			return ("<html><body><p>Sending this form deletes your account (" + path.substring(7) + ").</p></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("/forms/")) {
			JSONObject form = new JSONObject();
			for (Map.Entry<String, Object> e : p.entrySet()) {
				put(form, e.getKey(), e.getValue());
			}
			forms.add(put(form, "form", path.substring(7)));
			return "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("/r/inv/") && method.equals("GET")) {
			// the invite page: the browser hands the link on to the app (the launcher's petaco: filter)
			String link = "petaco://invite?sig=" + path.substring(7) + "&f=" + str(p, "f");
			return ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + link + "\"></head></html>").getBytes(StandardCharsets.UTF_8);
		}
		if (ex.getRequestHeaders().getFirst("X-PetacoA") == null) {
			throw new ApiError(-401, "X-PetacoA missing");
		}
		String[] s = path.substring(1).split("/");
		String m = method + " " + path.replaceAll("/-?\\d+", "/#");
		if (m.equals("POST /v1/device")) {
			return registerDevice(p);
		}
		if (m.startsWith("POST /upload/")) {
			return upload(host, path.substring(8), p, parts);
		}
		Session session = authenticate(ex, path);
		long uid = session.userId;
		switch (m) {
		case "PUT /v1/user":
			session.activated = true;
			return put(new JSONObject(), "user", users.get(uid));
		case "PUT /v1/session":
			return put(new JSONObject(), "session_key", newSession(session.uuid, uid));
		case "GET /v1/me":
			return me(session, lng(p, "since", 0));
		case "PUT /v1/me":
			return updateMe(session, p);
		case "GET /v1/boards": {
			JSONArray list = new JSONArray();
			for (Board b : boards.values()) {
				if (isMember(b, uid) && b.info.optLong("updated_at") > lng(p, "since", 0)) {
					list.put(boardJson(b, uid));
				}
			}
			return put(put(new JSONObject(), "boards", list), "since", now());
		}
		case "POST /v1/board":
			return createBoard(uid, p);
		case "GET /v1/itemsets": {
			JSONArray list = new JSONArray();
			long since = lng(p, "since", 0), last = since;
			for (JSONObject set : itemsets) {
				if (set.optLong("updated_at") > since) {
					list.put(put(copy(set), "path", "http://" + host + "/files/" + set.optString("file")));
					last = Math.max(last, set.optLong("updated_at"));
				}
			}
			return put(put(new JSONObject(), "itemsets", list), "since", last);
		}
		case "GET /v1/signature": {
			Board b = board(lng(p, "board_id", -1), uid);
			String sig = UUID.randomUUID().toString().replace("-", "");
			JSONObject entry = put(put(new JSONObject(), "board_id", b.info.optLong("id")), "sender", uid);
			long expire = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
			signatures.put(sig, put(entry, "expire_date", expire));
			return put(put(new JSONObject(), "url", "http://" + host + "/r/inv/" + sig), "expire_date", expire);
		}
		case "GET /v1/signature/confirm":
			return confirmSignature(str(p, "sig"));
		case "POST /v1/signature/accept":
			return acceptSignature(uid, str(p, "sig"));
		default:
			break;
		}
		if (s.length < 3 || !s[1].equals("board")) {
			throw new ApiError(-440, "no such endpoint " + m);
		}
		Board b = board(Long.parseLong(s[2]), uid);
		JSONObject member = b.members.get(uid);
		long sid = s.length > 4 && s[3].equals("sticker") ? Long.parseLong(s[4]) : 0;
		switch (m) {
		case "PUT /v1/board/#/info":
			if (p.containsKey("name")) {
				put(b.info, "name", str(p, "name"));
			}
			if (p.containsKey("meta")) {
				put(b.info, "meta", String.valueOf(p.get("meta")));
			}
			put(b.info, "updated_at", now());
			return put(new JSONObject(), "board", boardJson(b, uid));
		case "PUT /v1/board/#":
			put(member, "push_alert", bool(p, "push_alert"));
			return put(new JSONObject(), "board", boardJson(b, uid));
		case "DELETE /v1/board/#":
			leave(b, uid);
			return new JSONObject();
		case "PUT /v1/board/#/read":
			put(member, "read_at", now());
			return put(new JSONObject(), "read_at", member.optLong("read_at"));
		case "GET /v1/board/#/changes": {
			JSONObject board = put(put(new JSONObject(), "board", boardJson(b, uid)), "users", usersJson(b));
			return put(put(new JSONObject(), "board", put(board, "since", now())), "pages", pagesJson(b, lng(p, "pages_since", 0)));
		}
		case "GET /v1/board/#/pages":
			return pagesJson(b, lng(p, "since", 0));
		case "POST /v2/board/#/page":
			return createPage(b, p);
		case "PUT /v2/board/#/page/#": {
			JSONObject page = b.pages.get(Long.parseLong(s[4]));
			if (page == null || page.optInt("status") == 1) {
				throw new ApiError(-440, "no such page");
			}
			if (p.containsKey("name")) {
				put(page, "name", str(p, "name"));
			}
			if (p.containsKey("meta")) {
				put(page, "meta", String.valueOf(p.get("meta")));
			}
			put(page, "updated_at", now());
			return put(new JSONObject(), "page", page);
		}
		case "POST /v1/board/#/pages/position/update": {
			JSONArray list = arr(p, "pages");
			List<JSONObject> order = livePages(b);
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.optJSONObject(i);
				JSONObject page = entry == null ? null : b.pages.get(entry.optLong("id"));
				if (page == null || page.optInt("status") == 1) {
					throw new ApiError(-440, "no such page");
				}
				order.remove(page);
				order.add(Math.max(0, Math.min(order.size(), entry.optInt("position"))), page);
			}
			renumber(order);
			return put(new JSONObject(), "page_positions", positions(b));
		}
		case "POST /v1/board/#/pages/destroy": {
			JSONArray ids = arr(p, "page_ids");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject page = b.pages.get(ids.optLong(i));
				if (page == null) {
					throw new ApiError(-440, "no such page");
				}
				put(put(put(page, "status", 1), "position", JSONObject.NULL), "updated_at", now());
			}
			renumber(livePages(b));
			return put(new JSONObject(), "page_positions", positions(b));
		}
		case "GET /v1/board/#/stickers":
			return stickersSince(b, lng(p, "since", 0));
		case "PUT /v1/board/#/stickers": {
			JSONArray list = arr(p, "stickers"), ids = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.optJSONObject(i);
				JSONObject st = entry == null ? null : b.stickers.get(entry.optLong("id"));
				if (st != null) {
					put(st, "page_id", pageId(b, entry.opt("page_id")));
					if (entry.has("meta")) {
						put(st, "meta", String.valueOf(entry.opt("meta")));
					}
					put(st, "updated_at", now());
					ids.put(st.optLong("id"));
				}
			}
			return put(new JSONObject(), "sticker_ids", ids);
		}
		case "POST /v2/board/#/sticker":
			return createSticker(b, uid, p);
		case "PUT /v1/board/#/sticker/#":
			return put(new JSONObject(), "sticker", updateSticker(sticker(b, sid), uid, p));
		case "DELETE /v1/board/#/sticker/#": {
			JSONObject st = sticker(b, sid);
			put(put(st, "status", st.optInt("status") | 1), "updated_at", now());
			return new JSONObject();
		}
		case "PUT /v1/board/#/sticker/#/mark/reaction": {
			JSONObject st = sticker(b, sid);
			JSONArray old = arr(Collections.<String, Object>singletonMap("r", st.optString("reactions", "[]")), "r"), reactions = new JSONArray();
			for (int i = 0; i < old.length(); i++) {
				if (old.optJSONObject(i).optLong("user_id") != uid) {
					reactions.put(old.optJSONObject(i));
				}
			}
			reactions.put(put(put(new JSONObject(), "user_id", uid), "type", (int) lng(p, "type", 0)));
			put(put(st, "reactions", reactions.toString()), "updated_at", now());
			return new JSONObject();
		}
		case "POST /v1/board/#/sticker/#/comment":
			return comment(b, sticker(b, sid), uid, p);
		case "GET /v1/board/#/sticker/#/comments": {
			sticker(b, sid);
			JSONArray list = new JSONArray();
			List<JSONObject> all = b.comments.get(sid);
			// since_id counts itself: the app asks from one past its last comment, or from the id a push names
			for (JSONObject c : all == null ? Collections.<JSONObject>emptyList() : all) {
				if (c.optLong("id") >= lng(p, "since_id", 0)) {
					list.put(c);
				}
			}
			return put(new JSONObject(), "comments", list);
		}
		case "POST /v1/board/#/user/#/kick":
			if (!isMember(b, Long.parseLong(s[4]))) {
				throw new ApiError(-440, "not a member");
			}
			leave(b, Long.parseLong(s[4]));
			return new JSONObject();
		default:
			throw new ApiError(-440, "no such endpoint " + m);
		}
	}

	// ---- device, user, session

	/**
	 * The session header's key must belong to its device. Only PUT session accepts an expired key;
	 * only PUT user (the activation) accepts a key not yet activated.
	 */
	private Session authenticate(HttpExchange ex, String path) {
		String header = ex.getRequestHeaders().getFirst("X-PetacoS");
		if (header == null || header.indexOf('/') < 0) {
			throw new ApiError(-401, "X-PetacoS missing");
		}
		Session s = sessions.get(header.substring(0, header.indexOf('/')));
		if (s == null || !s.uuid.equals(header.substring(header.indexOf('/') + 1))) {
			throw new ApiError(-402, "invalid session");
		}
		if (path.equals("/v1/session")) {
			return s;
		}
		if (s.expired) {
			throw new ApiError(-411, "session expired");
		}
		if (!s.activated && !path.equals("/v1/user")) {
			throw new ApiError(-492, "session not activated");
		}
		return s;
	}

	/** A new key for the device; its earlier keys expire. */
	private String newSession(String uuid, long userId) {
		for (Session s : sessions.values()) {
			if (s.uuid.equals(uuid)) {
				s.expired = true;
			}
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, new Session(uuid, userId));
		return key;
	}

	private JSONObject registerDevice(Map<String, Object> p) {
		String uuid = str(p, "device_uuid");
		if (uuid.isEmpty()) {
			throw new ApiError(-403, "device_uuid missing");
		}
		JSONObject device = devices.get(uuid);
		if (device == null) {
			long id = nextId++;
			JSONObject user = put(put(put(put(new JSONObject(), "id", id), "name", str(p, "nickname")), "badge_type", 0), "badge", "");
			users.put(id, put(put(put(user, "status", 0), "type", 0), "updated_at", now()));
			device = put(put(new JSONObject(), "user_id", id), "push_alert", true);
			devices.put(uuid, device);
		}
		for (String k : new String[] { "lang", "country_iso", "os_version", "os_name" }) {
			put(device, k, str(p, k));
		}
		long uid = device.optLong("user_id");
		return put(put(new JSONObject(), "user", users.get(uid)), "session_key", newSession(uuid, uid));
	}

	/** Notices and unlocks newer than since (bit 0 of setting.status: a newer notice). */
	private JSONObject me(Session session, long since) {
		JSONObject device = devices.get(session.uuid);
		JSONObject d = new JSONObject();
		for (String k : new String[] { "push_token", "lang", "push_alert" }) {
			if (device.has(k)) {
				put(d, k, device.opt(k));
			}
		}
		long itemsetsAt = 0;
		for (JSONObject set : itemsets) {
			itemsetsAt = Math.max(itemsetsAt, set.optLong("updated_at"));
		}
		JSONObject setting = put(put(new JSONObject(), "app_review", appReview ? 1 : 0), "itemsets_updated_at", itemsetsAt);
		JSONObject r = put(put(new JSONObject(), "device", d), "setting", setting);
		JSONArray unlocked = new JSONArray();
		for (JSONObject a : achievements) {
			if (a.optLong("updated_at") > since) {
				unlocked.put(a);
			}
		}
		if (unlocked.length() > 0) {
			put(r, "achievements", unlocked);
		}
		for (JSONObject n : notices) {
			if (n.optLong("updated_at") > since) {
				put(put(r, "notice", n), "setting", put(setting, "status", 1));
			}
		}
		if (announcement != null) {
			put(r, "announcement", announcement);
		}
		return put(r, "since", now());
	}

	private JSONObject updateMe(Session session, Map<String, Object> p) {
		JSONObject user = users.get(session.userId), device = devices.get(session.uuid);
		if (p.containsKey("name")) {
			put(user, "name", str(p, "name"));
		}
		if (p.containsKey("badge")) {
			put(put(user, "badge_type", (int) lng(p, "badge_type", 0)), "badge", str(p, "badge"));
		}
		if (p.containsKey("push_alert")) {
			put(device, "push_alert", bool(p, "push_alert"));
		}
		for (String k : new String[] { "push_token", "lang" }) {
			if (p.containsKey(k)) {
				put(device, k, str(p, k));
			}
		}
		put(user, "updated_at", now());
		return put(put(new JSONObject(), "user", user), "device", device);
	}

	private JSONObject upload(String host, String kind, Map<String, Object> p, Map<String, byte[]> parts) {
		byte[] data = parts.get("attachment");
		if (data == null) {
			throw new ApiError(-403, "attachment missing");
		}
		String original = String.valueOf(p.get("attachment.filename"));
		String ext = original.lastIndexOf('.') > 0 ? original.substring(original.lastIndexOf('.')) : ".jpg";
		String name = kind.replace('/', '_') + "_" + UUID.randomUUID().toString().replace("-", "");
		files.put(name + ext, data);
		// the "_s" thumbnail the app derives from the URL
		files.put(name + "_s" + ext, data);
		return put(new JSONObject(), "response_text", "http://" + host + "/files/" + name + ext);
	}

	/**
	 * The zip layout the app verifies, entries flat at the root: the category icon (category id
	 * non-zero), and per item its image (".9.png" for memo sets, type 1), list image and, for memo
	 * sets, its icon.
	 */
	private static byte[] itemsetZip(JSONObject set, List<String> leftOut) {
		boolean memo = set.optInt("type") == 1;
		Map<String, int[]> images = new LinkedHashMap<String, int[]>();
		JSONObject category = set.optJSONObject("category");
		if (category != null && category.optInt("id") != 0) {
			images.put(category.optString("icon_image") + ".png", new int[] { 32, 32 });
		}
		JSONArray items = set.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			JSONArray size = item.optJSONArray("size");
			int[] wh = { size == null ? 64 : size.optInt(0, 64), size == null ? 64 : size.optInt(1, 64) };
			images.put(item.optString("image") + (memo ? ".9.png" : ".png"), wh);
			images.put(item.optString("list_image") + ".png", wh);
			if (memo) {
				images.put(item.optString("icon_image") + ".png", new int[] { 32, 32 });
			}
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bos);
			for (Map.Entry<String, int[]> e : images.entrySet()) {
				if (leftOut.contains(e.getKey())) {
					continue;
				}
				java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(e.getValue()[0], e.getValue()[1], java.awt.image.BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < image.getWidth(); x++) {
					for (int y = 0; y < image.getHeight(); y++) {
						image.setRGB(x, y, e.getKey().hashCode() & 0xffffff);
					}
				}
				zip.putNextEntry(new java.util.zip.ZipEntry(e.getKey()));
				javax.imageio.ImageIO.write(image, "png", zip);
				zip.closeEntry();
			}
			zip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- boards

	private Board board(long id, long uid) {
		Board b = boards.get(id);
		if (b == null) {
			throw new ApiError(-440, "no such board");
		}
		if (!isMember(b, uid)) {
			throw new ApiError(-430, "not a member");
		}
		return b;
	}

	private static boolean isMember(Board b, long uid) {
		JSONObject m = b.members.get(uid);
		return m != null && m.optInt("status") != 2;
	}

	private int boardCount(long uid) {
		int n = 0;
		for (Board b : boards.values()) {
			n += isMember(b, uid) ? 1 : 0;
		}
		return n;
	}

	private void join(Board b, long uid) {
		b.members.put(uid, put(put(put(new JSONObject(), "status", 0), "read_at", now()), "push_alert", true));
		put(b.info, "updated_at", now());
	}

	private void leave(Board b, long uid) {
		put(b.members.get(uid), "status", 2);
		put(b.info, "updated_at", now());
	}

	private JSONObject createBoard(long uid, Map<String, Object> p) {
		if (boardCount(uid) >= maxBoards) {
			throw new ApiError(-421, "board limit");
		}
		Board b = new Board();
		long id = nextId++;
		put(put(put(b.info, "id", id), "name", str(p, "name")), "meta", p.containsKey("meta") ? String.valueOf(p.get("meta")) : JSONObject.NULL);
		put(put(b.info, "created_at", now()), "preset", p.containsKey("preset") && bool(p, "preset"));
		boards.put(id, b);
		join(b, uid);
		// a board starts with one page
		newPage(b, "", "{}", -1);
		JSONObject stickers = put(put(new JSONObject(), "stickers", new JSONArray()), "since", now());
		return put(put(put(new JSONObject(), "board", boardJson(b, uid)), "pages", pagesJson(b, 0)), "stickers", stickers);
	}

	private JSONObject boardJson(Board b, long uid) {
		JSONObject r = copy(b.info);
		JSONObject member = b.members.get(uid);
		int unread = 0;
		for (JSONObject st : b.stickers.values()) {
			if (st.optLong("author") != uid && st.optLong("updated_at") > member.optLong("read_at")) {
				unread++;
			}
		}
		return put(put(r, "unread_count", unread), "push_alert", member.optBoolean("push_alert"));
	}

	private JSONArray usersJson(Board b) {
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, JSONObject> e : b.members.entrySet()) {
			JSONObject u = copy(users.get(e.getKey()));
			put(put(u, "read_at", e.getValue().optLong("read_at")), "status", e.getValue().optInt("status"));
			list.put(u);
		}
		return list;
	}

	private JSONObject confirmSignature(String sig) {
		JSONObject entry = signature(sig);
		Board b = boards.get(entry.optLong("board_id"));
		JSONObject sender = users.get(entry.optLong("sender"));
		JSONObject board = put(put(new JSONObject(), "name", b.info.optString("name")), "meta", b.info.opt("meta"));
		put(put(board, "updated_at", b.info.optLong("updated_at")), "page_count", livePages(b).size());
		JSONArray list = new JSONArray();
		for (Long id : b.members.keySet()) {
			if (isMember(b, id)) {
				list.put(summary(users.get(id)));
			}
		}
		return put(put(put(new JSONObject(), "sender", summary(sender)), "board", board), "users", list);
	}

	private JSONObject acceptSignature(long uid, String sig) {
		Board b = boards.get(signature(sig).optLong("board_id"));
		if (!isMember(b, uid)) {
			int members = 0;
			for (Long id : b.members.keySet()) {
				members += isMember(b, id) ? 1 : 0;
			}
			if (members >= maxMembers) {
				throw new ApiError(-422, "member limit");
			}
			if (boardCount(uid) >= maxBoards) {
				throw new ApiError(-421, "board limit");
			}
			join(b, uid);
		}
		return put(put(new JSONObject(), "board", boardJson(b, uid)), "users", usersJson(b));
	}

	private JSONObject signature(String sig) {
		JSONObject entry = signatures.get(sig);
		if (entry == null || !boards.containsKey(entry.optLong("board_id"))) {
			throw new ApiError(-403, "unknown signature");
		}
		if (entry.optLong("expire_date") < System.currentTimeMillis() / 1000) {
			throw new ApiError(-410, "signature expired");
		}
		return entry;
	}

	private static JSONObject summary(JSONObject user) {
		return put(put(put(new JSONObject(), "name", user.optString("name")), "badge_type", user.optInt("badge_type")), "badge", user.optString("badge"));
	}

	// ---- pages

	private List<JSONObject> livePages(Board b) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject page : b.pages.values()) {
			if (page.optInt("status") != 1) {
				list.add(page);
			}
		}
		Collections.sort(list, (x, y) -> Integer.compare(x.optInt("position"), y.optInt("position")));
		return list;
	}

	private void renumber(List<JSONObject> order) {
		for (int i = 0; i < order.size(); i++) {
			if (order.get(i).optInt("position", -1) != i) {
				put(put(order.get(i), "position", i), "updated_at", now());
			}
		}
	}

	private JSONArray positions(Board b) {
		JSONArray ids = new JSONArray();
		for (JSONObject page : livePages(b)) {
			ids.put(page.optLong("id"));
		}
		return ids;
	}

	private JSONObject newPage(Board b, String name, String meta, int position) {
		List<JSONObject> order = livePages(b);
		long id = nextId++;
		JSONObject page = put(put(put(put(new JSONObject(), "id", id), "board_id", b.info.optLong("id")), "status", 0), "name", name);
		put(put(put(page, "meta", meta), "created_at", now()), "updated_at", now());
		b.pages.put(id, page);
		order.add(position < 0 || position > order.size() ? order.size() : position, page);
		renumber(order);
		return page;
	}

	private JSONObject createPage(Board b, Map<String, Object> p) {
		if (livePages(b).size() >= maxPages) {
			throw new ApiError(-420, "page limit");
		}
		String meta = p.containsKey("meta") ? String.valueOf(p.get("meta")) : "{}";
		JSONObject page = newPage(b, str(p, "name"), meta, p.containsKey("position") ? (int) lng(p, "position", -1) : -1);
		return put(put(new JSONObject(), "page", page), "page_positions", positions(b));
	}

	private JSONObject pagesJson(Board b, long since) {
		JSONArray list = new JSONArray();
		for (JSONObject page : b.pages.values()) {
			if (page.optLong("updated_at") > since) {
				list.put(page);
			}
		}
		return put(put(put(new JSONObject(), "pages", list), "page_positions", positions(b)), "since", now());
	}

	// ---- stickers and comments

	private JSONObject sticker(Board b, long sid) {
		JSONObject st = b.stickers.get(sid);
		if (st == null) {
			throw new ApiError(-440, "no such sticker");
		}
		return st;
	}

	/** page_id as sent: JSON null (or none) is no page; another board's page is invalid. */
	private Object pageId(Board b, Object value) {
		if (value == null || value == JSONObject.NULL || "null".equals(value) || "".equals(value)) {
			return JSONObject.NULL;
		}
		long id = Long.parseLong(String.valueOf(value));
		JSONObject page = b.pages.get(id);
		if (page == null || page.optInt("status") == 1) {
			throw new ApiError(-403, "invalid page_id");
		}
		return id;
	}

	private JSONObject createSticker(Board b, long uid, Map<String, Object> p) {
		if (!p.containsKey("type") || !p.containsKey("content")) {
			throw new ApiError(-403, "type and content required");
		}
		Object pageId = pageId(b, p.get("page_id"));
		int onPage = 0;
		for (JSONObject st : b.stickers.values()) {
			onPage += (st.optInt("status") & 1) == 0 && pageId.equals(st.opt("page_id")) ? 1 : 0;
		}
		if (onPage >= maxStickersPerPage) {
			throw new ApiError(-420, "sticker limit");
		}
		long id = nextId++;
		JSONObject st = put(put(put(put(new JSONObject(), "id", id), "board_id", b.info.optLong("id")), "status", 0), "author", uid);
		put(put(put(st, "created_at", now()), "commented_at", 0), "reactions", "[]");
		// stored only once the fields are valid: a refused post (-4031) leaves no sticker behind
		b.stickers.put(id, updateSticker(st, uid, p));
		return put(new JSONObject(), "sticker", st);
	}

	/** Applies the fields sent; an event that ends before it starts is -4031. */
	private JSONObject updateSticker(JSONObject st, long uid, Map<String, Object> p) {
		Board b = boards.get(st.optLong("board_id"));
		if (p.containsKey("page_id")) {
			put(st, "page_id", pageId(b, p.get("page_id")));
		}
		if (p.containsKey("attachment")) {
			JSONObject a = p.get("attachment") instanceof JSONObject ? (JSONObject) p.get("attachment") : new JSONObject();
			if (a.has("event_at") && a.has("event_end") && a.optLong("event_end") < a.optLong("event_at")) {
				throw new ApiError(-4031, "event ends before it starts");
			}
			put(st, "attachment", String.valueOf(p.get("attachment")));
		}
		if (p.containsKey("type")) {
			try {
				put(st, "type", Integer.parseInt(String.valueOf(p.get("type"))));
			} catch (NumberFormatException e) {
				throw new ApiError(-403, "invalid type");
			}
		}
		if (p.containsKey("content")) {
			put(st, "content", str(p, "content"));
		}
		if (p.containsKey("meta")) {
			put(st, "meta", String.valueOf(p.get("meta")));
		}
		put(put(st, "editor", uid), "edited_at", (int) (System.currentTimeMillis() / 1000));
		return put(st, "updated_at", now());
	}

	/** At most PAGE_SIZE stickers after since (strict), oldest first. */
	private JSONObject stickersSince(Board b, long since) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject st : b.stickers.values()) {
			if (st.optLong("updated_at") > since) {
				list.add(st);
			}
		}
		Collections.sort(list, (x, y) -> Long.compare(x.optLong("updated_at"), y.optLong("updated_at")));
		long next = now();
		if (list.size() >= PAGE_SIZE) {
			list = list.subList(0, PAGE_SIZE);
			next = list.get(PAGE_SIZE - 1).optLong("updated_at");
		}
		return put(put(new JSONObject(), "stickers", new JSONArray(list)), "since", next);
	}

	private JSONObject comment(Board b, JSONObject st, long uid, Map<String, Object> p) {
		long sid = st.optLong("id");
		boolean hasItem = p.containsKey("item_id");
		if (str(p, "content").trim().isEmpty() && !hasItem) {
			throw new ApiError(-403, "empty comment");
		}
		List<JSONObject> list = b.comments.get(sid);
		if (list == null) {
			b.comments.put(sid, list = new ArrayList<JSONObject>());
		}
		if (list.size() >= maxComments) {
			throw new ApiError(-420, "comment limit");
		}
		long id = nextId++, at = now();
		JSONObject c = put(put(put(new JSONObject(), "id", id), "board_id", b.info.optLong("id")), "sticker_id", sid);
		put(put(c, "item_id", hasItem ? (Object) lng(p, "item_id", 0) : JSONObject.NULL), "content", str(p, "content"));
		list.add(put(put(put(c, "author", uid), "created_at", at), "updated_at", at));
		put(put(st, "commented_at", at / 1000), "updated_at", now());
		return put(new JSONObject(), "comment", c);
	}

	// ---- helpers

	/** A monotonic millisecond clock: every change gets its own updated_at. */
	private long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	private static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return o == null ? null : new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String str(Map<String, Object> p, String k) {
		Object v = p.get(k);
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	private static long lng(Map<String, Object> p, String k, long def) {
		try {
			return p.containsKey(k) ? Long.parseLong(str(p, k)) : def;
		} catch (NumberFormatException e) {
			throw new ApiError(-403, "invalid " + k);
		}
	}

	private static boolean bool(Map<String, Object> p, String k) {
		String v = str(p, k);
		return v.equals("true") || v.equals("1");
	}

	private static JSONArray arr(Map<String, Object> p, String k) {
		Object v = p.get(k);
		try {
			return v instanceof JSONArray ? (JSONArray) v : new JSONArray(str(p, k));
		} catch (JSONException e) {
			throw new ApiError(-403, "invalid " + k);
		}
	}
}
