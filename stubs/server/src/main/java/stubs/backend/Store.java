/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This is its state: in-memory tables seeded from stubs/backend/data.json, the
 * sessions, the issued SMS / captcha codes and the stored files. Callers hold the Store lock.
 */
package stubs.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Store {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	static final SecureRandom RND = new SecureRandom();

	/** One table: rows by id, in insertion order. */
	static final class Table {
		final LinkedHashMap<Long, JSONObject> rows = new LinkedHashMap<Long, JSONObject>();
		long next = 1;

		JSONObject add(JSONObject row) {
			long id = toLong(row.get("id"), 0);
			if (id <= 0) {
				id = next;
				row.put("id", id);
			}
			next = Math.max(next, id + 1);
			rows.put(id, row);
			return row;
		}

		JSONObject get(Object id) {
			return rows.get(toLong(id, -1));
		}

		JSONObject remove(Object id) {
			return rows.remove(toLong(id, -1));
		}

		List<JSONObject> all() {
			return new ArrayList<JSONObject>(rows.values());
		}

		/** Rows whose field equals the value (compared as text). */
		List<JSONObject> where(String field, Object value) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : rows.values()) {
				if (value != null && String.valueOf(value).equals(r.getString(field))) {
					out.add(r);
				}
			}
			return out;
		}

		JSONObject first(String field, Object value) {
			List<JSONObject> l = where(field, value);
			return l.isEmpty() ? null : l.get(0);
		}
	}

	private final Map<String, Table> tables = new HashMap<String, Table>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, String> captchas = new HashMap<String, String>();
	String lastCaptcha;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> fileTypes = new HashMap<String, String>();
	/** Fixed data of the seed that is not a list (version info, coupon state, announcement...). */
	final JSONObject config = new JSONObject();
	final String secret = token(24);

	Store() {
		JSONObject seed;
		try {
			InputStream in = Store.class.getResourceAsStream("/stubs/backend/data.json");
			if (in == null) {
				throw new IllegalStateException("stubs/backend/data.json is not on the class path");
			}
			seed = JSON.parseObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
			in.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			JSONArray a = e.getValue() instanceof JSONArray ? (JSONArray) e.getValue() : null;
			if (a != null && !a.isEmpty() && a.get(0) instanceof JSONObject) {
				Table t = t(e.getKey());
				for (Object o : a) {
					t.add((JSONObject) o);
				}
			} else {
				config.put(e.getKey(), e.getValue());
			}
		}
		makeStaticFiles(seed.toJSONString());
	}

	Table t(String name) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table();
			tables.put(name, t);
		}
		return t;
	}

	// ---- users and sessions ----

	JSONObject userByName(String username) {
		return username == null ? null : t("users").first("username", username);
	}

	JSONObject sessionUser(String sid) {
		String name = sid == null ? null : sessions.get(sid);
		return name == null ? null : userByName(name);
	}

	String newSession(String username) {
		String sid = token(32);
		sessions.put(sid, username);
		return sid;
	}

	static String bareSid(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		return t.startsWith("sid=") ? t.substring(4) : t;
	}

	boolean isConsultant(JSONObject u) {
		JSONArray tags = u == null ? null : u.getJSONArray("pushIdentity");
		return tags != null && tags.contains("role_consultant");
	}

	/** A user as other users see it (the User entity): no password, no secrets. */
	JSONObject userView(JSONObject u, JSONObject viewer) {
		if (u == null) {
			return null;
		}
		JSONObject v = new JSONObject();
		for (String k : new String[] { "id", "username", "alias", "photo", "sex", "age", "userType", "descr", "title",
				"state", "registTime" }) {
			if (u.get(k) != null) {
				v.put(k, u.get(k));
			}
		}
		v.put("name", u.getString("alias"));
		if ("M".equals(u.getString("sex"))) {
			v.put("sexDisplay", "男");
		} else if ("F".equals(u.getString("sex"))) {
			v.put("sexDisplay", "女");
		}
		JSONArray roles = new JSONArray();
		roles.add("user");
		if (isConsultant(u)) {
			roles.add("consultant");
		}
		v.put("roleNames", roles);
		v.put("followedByCurrent", viewer != null && follows(viewer.getString("username"), u.getString("username")));
		return v;
	}

	JSONObject userView(String username, JSONObject viewer) {
		return userView(userByName(username), viewer);
	}

	boolean follows(String follower, String target) {
		for (JSONObject f : t("follows").where("follower", follower)) {
			if (target != null && target.equals(f.getString("target"))) {
				return true;
			}
		}
		return false;
	}

	String alias(String username) {
		JSONObject u = userByName(username);
		return u == null ? null : u.getString("alias");
	}

	// ---- notifications (the message centre) ----

	void notify(String to, String type, String title, String content, long instanceId, String instanceType,
			JSONObject extras, String sender) {
		if (to == null) {
			return;
		}
		JSONObject n = new JSONObject();
		n.put("username", to);
		n.put("type", type);
		n.put("title", title);
		n.put("content", content);
		n.put("instanceId", instanceId);
		n.put("instanceType", instanceType);
		n.put("extras", (extras == null ? new JSONObject() : extras).toJSONString());
		n.put("sentTime", now());
		n.put("isRead", 0);
		JSONObject s = userByName(sender);
		n.put("senderAlias", s == null ? "暖心小助手" : s.getString("alias"));
		if (s != null && s.getString("photo") != null) {
			n.put("senderPhoto", s.getString("photo"));
		}
		t("notifications").add(n);
	}

	// ---- files ----

	void putFile(String path, byte[] bytes, String type) {
		files.put(path, bytes);
		fileTypes.put(path, type);
	}

	/** Images, audio, videos and the APK that the seed refers to, generated at start. */
	private void makeStaticFiles(String seedText) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/static/[A-Za-z0-9_./-]+").matcher(seedText);
		while (m.find()) {
			String p = m.group();
			if (files.containsKey(p)) {
				continue;
			}
			if (p.endsWith(".png") || p.endsWith(".jpg")) {
				putFile(p, png(p.substring(p.lastIndexOf('/') + 1, p.lastIndexOf('.')), 240, 160), "image/png");
			} else if (p.endsWith(".wav")) {
				putFile(p, wav(2, 440 + files.size() * 20), "audio/wav");
			} else if (p.endsWith(".apk")) {
				putFile(p, apk(), "application/vnd.android.package-archive");
			} else if (p.endsWith(".mp4")) {
				// a placeholder: the file-type box and an empty media box (the players here decode nothing)
				putFile(p, new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 0, 0, 0, 8, 'm', 'd', 'a', 't' },
						"video/mp4");
			}
		}
	}

	/** A small PNG: a colour and stripes derived from the name (no fonts needed when headless). */
	static byte[] png(String label, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int c = label.hashCode();
		g.setColor(new Color(120 + (c & 0x7f), 120 + ((c >> 8) & 0x7f), 120 + ((c >> 16) & 0x7f)));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(255, 255, 255, 90));
		for (int x = (c >>> 24) % 20; x < w + h; x += 24) {
			g.fillPolygon(new int[] { x, x + 10, x + 10 - h, x - h }, new int[] { 0, 0, h, h }, 4);
		}
		g.dispose();
		return encodePng(img);
	}

	static byte[] encodePng(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Segments a-g of the digits 0-9 (bit 0 = a, top; clockwise; bit 6 = g, middle). */
	private static final int[] SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

	/** The captcha image: the digits drawn as seven-segment figures with some noise lines. */
	static byte[] captchaPng(String code) {
		BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, 120, 40);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(RND.nextInt(200), RND.nextInt(200), RND.nextInt(200)));
			g.drawLine(RND.nextInt(120), RND.nextInt(40), RND.nextInt(120), RND.nextInt(40));
		}
		g.setStroke(new java.awt.BasicStroke(3));
		for (int i = 0; i < code.length(); i++) {
			int bits = SEGMENTS[code.charAt(i) - '0'];
			int x = 12 + i * 27;
			int y = 6 + RND.nextInt(4);
			int w = 14;
			int h = 13;
			g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(120)));
			int[][] seg = { { x, y, x + w, y }, { x + w, y, x + w, y + h }, { x + w, y + h, x + w, y + 2 * h },
					{ x, y + 2 * h, x + w, y + 2 * h }, { x, y + h, x, y + 2 * h }, { x, y, x, y + h }, { x, y + h, x + w, y + h } };
			for (int k = 0; k < 7; k++) {
				if ((bits & (1 << k)) != 0) {
					g.drawLine(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
				}
			}
		}
		g.dispose();
		return encodePng(img);
	}

	/** A short mono 8 kHz 16-bit PCM WAV with a soft tone. */
	static byte[] wav(int seconds, int hz) {
		int rate = 8000;
		int n = rate * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n * 2);
		writeAscii(out, "RIFF");
		writeLe(out, 36 + n * 2, 4);
		writeAscii(out, "WAVEfmt ");
		writeLe(out, 16, 4);
		writeLe(out, 1, 2);
		writeLe(out, 1, 2);
		writeLe(out, rate, 4);
		writeLe(out, rate * 2, 4);
		writeLe(out, 2, 2);
		writeLe(out, 16, 2);
		writeAscii(out, "data");
		writeLe(out, n * 2, 4);
		for (int i = 0; i < n; i++) {
			writeLe(out, (int) (3000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
		}
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		out.write(b, 0, b.length);
	}

	private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((v >> (8 * i)) & 0xff);
		}
	}

	/** The update download: a small zip (an APK is a zip) with a readme entry. */
	static byte[] apk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("update package served by the backend stand-in".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- small helpers ----

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	static String fmt(Date d) {
		return new SimpleDateFormat(TIME).format(d);
	}

	static Date parse(String s) {
		if (s == null) {
			return null;
		}
		for (String p : new String[] { TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd" }) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p);
				f.setLenient(false);
				return f.parse(s.trim());
			} catch (Exception e) {
				// try the next pattern
			}
		}
		return null;
	}

	static String token(int len) {
		String a = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) {
			b.append(a.charAt(RND.nextInt(a.length())));
		}
		return b.toString();
	}

	static String digits(int len) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) {
			b.append(RND.nextInt(10));
		}
		return b.toString();
	}

	static int toInt(Object o, int def) {
		if (o == null) {
			return def;
		}
		try {
			return new BigDecimal(String.valueOf(o).trim()).intValue();
		} catch (Exception e) {
			return def;
		}
	}

	static long toLong(Object o, long def) {
		if (o == null) {
			return def;
		}
		try {
			return new BigDecimal(String.valueOf(o).trim()).longValue();
		} catch (Exception e) {
			return def;
		}
	}

	static BigDecimal money(Object o) {
		if (o == null) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(String.valueOf(o).trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	/** Page 1-based slice of a list. */
	static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
		int size = pageSize <= 0 ? 10 : pageSize;
		int from = Math.max(0, (Math.max(pageNum, 1) - 1) * size);
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** {"list":[...]} as some list calls expect. */
	static JSONObject listBody(List<?> items) {
		JSONObject o = new JSONObject();
		o.put("list", items);
		o.put("total", items.size());
		return o;
	}

	static JSONObject copy(JSONObject o) {
		return o == null ? null : JSON.parseObject(o.toJSONString());
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.put(String.valueOf(kv[i]), kv[i + 1]);
			}
		}
		return o;
	}
}
