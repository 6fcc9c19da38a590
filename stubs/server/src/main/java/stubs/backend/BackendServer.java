/*
 * Stand-in for the app's backend server (the real one can't be had), serving the paths the app's
 * two HTTP clients call (com.renritor.warmapp.common.WebImplement and
 * com.pelleria.tencentim.common.WebImplement). Runs beside the app in tests, over HTTP and HTTPS
 * on loopback, with in-memory state seeded from stubs/backend/data.json. The transport is a small
 * HTTP/1.1 server on plain sockets: the JDK's HttpServer lower-cases response header names
 * ("Set-cookie"), and the JDK client's getHeaderFields().get("Set-Cookie") is case-sensitive.
 */
package stubs.backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class BackendServer {

	/** Handler of one route: returns a body (JSON value, String, Reply or null) or throws Fail. */
	interface Handler {
		Object handle(Ex ex) throws Exception;
	}

	/** A business/HTTP error: the status goes out with msg as the body (the clients show it). */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A raw reply: status, content type, bytes and extra headers. */
	static final class Reply {
		final int code;
		final String type;
		final byte[] bytes;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}

		static Reply html(String html) {
			return new Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		static Reply redirect(String location) {
			Reply r = new Reply(303, "text/plain", new byte[0]);
			r.headers.put("Location", location);
			return r;
		}
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final List<String> names;
		final boolean auth;
		final Handler handler;

		Route(String method, Pattern pattern, List<String> names, boolean auth, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.names = names;
			this.auth = auth;
			this.handler = handler;
		}
	}

	/** One request as the handlers see it. */
	static final class Ex {
		String method;
		String path;
		String host;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final Map<String, String> vars = new LinkedHashMap<String, String>();
		byte[] raw = new byte[0];
		String rawQuery;
		final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		boolean secure;
		String sid;
		JSONObject user;
		private JSONObject json;

		String body() {
			return new String(raw, StandardCharsets.UTF_8);
		}

		/** The body as a JSON object; {} when empty or not an object. */
		JSONObject json() {
			if (json == null) {
				Object o = null;
				try {
					o = JSON.parse(body());
				} catch (Exception e) {
					o = null;
				}
				json = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
			}
			return json;
		}

		/** The body as a JSON array; [] when empty or not an array. */
		JSONArray array() {
			try {
				Object o = JSON.parse(body());
				if (o instanceof JSONArray) {
					return (JSONArray) o;
				}
			} catch (Exception e) {
				// not an array
			}
			return new JSONArray();
		}

		String q(String k) {
			return query.get(k);
		}

		int qi(String k, int def) {
			return Store.toInt(query.get(k), def);
		}

		String v(String k) {
			return vars.get(k);
		}

		long vl(String k) {
			return Store.toLong(vars.get(k), -1);
		}

		/** The logged-in user; 401 when there is no valid session. */
		JSONObject me() {
			if (user == null) {
				throw new Fail(401, "未登录");
			}
			return user;
		}

		String myName() {
			return user == null ? null : user.getString("username");
		}

		/** scheme://host of this request, for absolute URLs to files this server keeps. */
		String base() {
			return (secure ? "https://" : "http://") + host;
		}

		String header(String k) {
			return headers.get(k);
		}
	}

	private static volatile BackendServer current;

	final Store store;
	private final List<Route> routes = new ArrayList<Route>();
	private ServerSocket http;
	private ServerSocket https;
	/** The live room's push stand-in started beside this server; it stops with it. */
	private stubs.push.PushServer push;
	private ExecutorService pool;
	private SSLSocketFactory tls;
	private final java.util.Set<Socket> open = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<Socket, Boolean>());

	private BackendServer() {
		store = new Store();
		UserApi.register(this);
		DreamApi.register(this);
		ConsultApi.register(this);
		PayApi.register(this);
		ForumApi.register(this);
		ContentApi.register(this);
		LiveApi.register(this);
		ImApi.register(this);
		Pages.register(this);
		LiveVendorApi.register(this);
	}

	/** Routes open to anyone (a session, when sent, still names the user). */
	void open(String method, String path, Handler h) {
		add(method, path, false, h);
	}

	/** Routes that need a valid session; without one they answer 401. */
	void user(String method, String path, Handler h) {
		add(method, path, true, h);
	}

	private void add(String method, String path, boolean auth, Handler h) {
		List<String> names = new ArrayList<String>();
		StringBuilder re = new StringBuilder();
		Matcher m = Pattern.compile("\\{(\\w+)}|\\*").matcher(path);
		int last = 0;
		while (m.find()) {
			re.append(Pattern.quote(path.substring(last, m.start())));
			if (m.group(1) != null) {
				names.add(m.group(1));
				re.append("([^/]+)");
			} else {
				names.add("rest");
				re.append("(.*)");
			}
			last = m.end();
		}
		re.append(Pattern.quote(path.substring(last)));
		routes.add(new Route(method, Pattern.compile(re.toString()), names, auth, h));
	}

	/** Starts the server on loopback; port 0 picks a free port. httpsPort < 0 leaves HTTPS off. */
	public static BackendServer start(int httpPort, int httpsPort) {
		BackendServer s = new BackendServer();
		try {
			InetAddress lo = InetAddress.getLoopbackAddress();
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			});
			s.http = new ServerSocket(httpPort, 64, lo);
			s.listen(s.http, false);
			if (httpsPort >= 0) {
				s.tls = sslContext().getSocketFactory();
				s.https = new ServerSocket(httpsPort, 64, lo);
				s.listen(s.https, true);
			}
		} catch (Exception e) {
			s.stop();
			throw new IllegalStateException("backend stand-in failed to start: " + e, e);
		}
		current = s;
		// the live room's push socket beside it (port 9090, as LiveLongClickControl connects)
		s.push = stubs.push.PushServer.start(9090, (name, room) -> {
			synchronized (s.store) {
				JSONObject u = s.store.userByName(name);
				return u == null ? null : Store.obj("alias", u.getString("alias"), "photo", u.getString("photo"),
						"nuanPointRanking", LiveApi.wallPlace(s.store, room, name));
			}
		});
		return s;
	}

	/**
	 * Accepts connections. On the HTTPS port the first byte decides: a TLS handshake (0x16) is
	 * served over TLS, anything else as plain HTTP, so one host:port can stand for both the app's
	 * http:// BASE_URL and its https:// HTTPS_BASE_URL.
	 */
	private void listen(final ServerSocket ss, final boolean tlsPort) {
		pool.execute(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket c = ss.accept();
					open.add(c);
					pool.execute(() -> {
						try {
							c.setSoTimeout(60000);
							if (!tlsPort) {
								connection(c, c.getInputStream(), c.getOutputStream(), false);
								return;
							}
							InputStream raw = c.getInputStream();
							int first = raw.read();
							if (first < 0) {
								connection(c, null, null, false);
							} else if (first == 0x16) {
								Socket ssl = tls.createSocket(c, new ByteArrayInputStream(new byte[] { (byte) first }), true);
								open.add(ssl);
								connection(ssl, ssl.getInputStream(), ssl.getOutputStream(), true);
							} else {
								InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) first }), raw);
								connection(c, in, c.getOutputStream(), false);
							}
						} catch (IOException e) {
							connection(c, null, null, false);
						} finally {
							open.remove(c);
							try {
								c.close();
							} catch (IOException e) {
								// closing anyway
							}
						}
					});
				} catch (IOException e) {
					if (ss.isClosed()) {
						return;
					}
				}
			}
		});
	}

	/** The key material: system properties backend.keystore / backend.keystore.password (PKCS12). */
	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("backend.keystore");
		String pass = System.getProperty("backend.keystore.password", "changeit");
		if (path == null) {
			throw new IllegalStateException("system property backend.keystore is not set");
		}
		KeyStore ks = KeyStore.getInstance(System.getProperty("backend.keystore.type", "PKCS12"));
		InputStream in = new FileInputStream(path);
		try {
			ks.load(in, pass.toCharArray());
		} finally {
			in.close();
		}
		// the JDK's own TLS, also where a host (Robolectric) installs another provider first
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public int httpPort() {
		return http == null ? -1 : http.getLocalPort();
	}

	public int httpsPort() {
		return https == null ? -1 : https.getLocalPort();
	}

	public void stop() {
		for (ServerSocket ss : new ServerSocket[] { http, https }) {
			try {
				if (ss != null) {
					ss.close();
				}
			} catch (IOException e) {
				// closing anyway
			}
		}
		// kept-alive client connections must not go on talking to a stopped server's state
		for (Socket c : open.toArray(new Socket[0])) {
			try {
				c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		if (push != null) {
			push.stop();
		}
		if (current == this) {
			current = null;
		}
	}

	/** The server started last (for tests that did not keep the reference). */
	public static BackendServer current() {
		return current;
	}

	// ---- hooks for tests only (never reachable over HTTP) ----

	/** The SMS code the live vendor stand-in last sent to a phone ("86_..."), or null. */
	public String vendorSmsCodeFor(String phone) {
		synchronized (store) {
			return LiveVendorApi.smsCode(store, phone);
		}
	}

	/** The SMS code last sent to a phone number / contact, or null. */
	public String smsCodeFor(String contact) {
		synchronized (store) {
			return store.smsCodes.get(contact);
		}
	}

	/** The text of the image captcha issued to a session ("sid=..." or the bare id), or null. */
	public String imageCodeFor(String sid) {
		synchronized (store) {
			return store.captchas.get(Store.bareSid(sid));
		}
	}

	/** The text of the image captcha issued last, or null. */
	public String lastImageCode() {
		synchronized (store) {
			return store.lastCaptcha;
		}
	}

	/** Marks an unpaid order paid (by order code) and fulfils its service; false if unknown. */
	public boolean markPaid(String orderCode) {
		synchronized (store) {
			return PayApi.settle(store, orderCode, "test");
		}
	}

	/** Lets the booked time of a consulting booking come now: a paid one starts (providing); false if unknown. */
	public boolean bookedTimeComes(long serviceId) {
		synchronized (store) {
			return ConsultApi.bookedTimeComes(store, serviceId);
		}
	}

	// ---- dispatch ----

	/** One client connection: HTTP/1.1 requests with keep-alive until the client closes. */
	private void connection(Socket sock, InputStream rawIn, OutputStream rawOut, boolean secure) {
		try {
			if (rawIn == null) {
				return;
			}
			InputStream in = new BufferedInputStream(rawIn);
			OutputStream out = new BufferedOutputStream(rawOut);
			while (true) {
				String line = readLine(in);
				while (line != null && line.isEmpty()) {
					line = readLine(in);
				}
				if (line == null) {
					break;
				}
				String[] rl = line.trim().split(" +");
				if (rl.length < 2) {
					break;
				}
				Ex ex = new Ex();
				ex.secure = secure;
				ex.method = rl[0].toUpperCase();
				String version = rl.length > 2 ? rl[rl.length - 1] : "HTTP/1.0";
				String target = line.trim().substring(rl[0].length()).trim();
				if (target.endsWith(version) && rl.length > 2) {
					target = target.substring(0, target.length() - version.length()).trim();
				}
				for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
					int c = h.indexOf(':');
					if (c > 0) {
						String k = h.substring(0, c).trim();
						String v = h.substring(c + 1).trim();
						ex.headers.put(k, ex.headers.containsKey(k) ? ex.headers.get(k) + ("cookie".equalsIgnoreCase(k) ? "; " : ", ") + v : v);
					}
				}
				ex.raw = readBody(in, ex.headers);
				boolean keep = "HTTP/1.1".equals(version) && !"close".equalsIgnoreCase(ex.headers.get("Connection"));
				Reply reply = serve(ex, target);
				StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.code).append(' ').append(reason(reply.code)).append("\r\n");
				head.append("Content-Type: ").append(reply.type).append("\r\n");
				for (Map.Entry<String, String> h : reply.headers.entrySet()) {
					head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
				}
				head.append("Content-Length: ").append(reply.bytes.length).append("\r\n");
				head.append("Connection: ").append(keep ? "keep-alive" : "close").append("\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				if (!"HEAD".equals(ex.method)) {
					out.write(reply.bytes);
				}
				out.flush();
				if (!keep) {
					break;
				}
			}
		} catch (SocketException e) {
			// client went away or the server stopped
		} catch (IOException e) {
			// handshake failure, timeout or a broken request: drop the connection
		} finally {
			open.remove(sock);
			try {
				sock.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private Reply serve(Ex ex, String target) {
		int q = target.indexOf('?');
		String rawPath = latin1ToUtf8(q < 0 ? target : target.substring(0, q));
		if (rawPath.startsWith("http://") || rawPath.startsWith("https://")) {
			int slash = rawPath.indexOf('/', rawPath.indexOf("//") + 2);
			rawPath = slash < 0 ? "/" : rawPath.substring(slash);
		}
		ex.rawQuery = q < 0 ? null : latin1ToUtf8(target.substring(q + 1));
		ex.path = decodePath(rawPath).replaceAll("/+$", "");
		if (ex.path.isEmpty()) {
			ex.path = "/";
		}
		ex.host = ex.headers.get("Host");
		parseQuery(ex.rawQuery, ex.query);
		ex.sid = sidOf(ex.headers.get("Cookie"));
		try {
			Route route = null;
			Matcher m = null;
			for (Route r : routes) {
				if (!r.method.equals(ex.method) && !("HEAD".equals(ex.method) && "GET".equals(r.method))) {
					continue;
				}
				m = r.pattern.matcher(ex.path);
				if (m.matches()) {
					route = r;
					break;
				}
			}
			if (route == null) {
				throw new Fail(404, "没有这个接口: " + ex.method + " " + ex.path);
			}
			for (int i = 0; i < route.names.size(); i++) {
				ex.vars.put(route.names.get(i), m.group(i + 1));
			}
			Object out;
			synchronized (store) {
				ex.user = store.sessionUser(ex.sid);
				if (route.auth && ex.user == null) {
					throw new Fail(401, "未登录或登录已过期");
				}
				ContentApi.checkClientVersion(store, ex);
				out = route.handler.handle(ex);
			}
			return toReply(out);
		} catch (Fail f) {
			return new Reply(f.code, "text/plain;charset=utf-8", String.valueOf(f.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(500, "text/plain;charset=utf-8", ("服务器错误: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A CRLF- (or LF-) terminated line read as ISO-8859-1; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
			if (b.size() > 65536) {
				throw new IOException("line too long");
			}
		}
		if (c < 0 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true) {
				String size = readLine(in);
				int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
						// trailers are ignored
					}
					return out.toByteArray();
				}
				out.write(readFully(in, n));
				readLine(in);
			}
		}
		int len = Store.toInt(headers.get("Content-Length"), 0);
		return readFully(in, len);
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) {
				throw new IOException("body cut short");
			}
			off += r;
		}
		return b;
	}

	private static String reason(int code) {
		switch (code) {
		case 200:
			return "OK";
		case 303:
			return "See Other";
		case 400:
			return "Bad Request";
		case 401:
			return "Unauthorized";
		case 403:
			return "Forbidden";
		case 404:
			return "Not Found";
		case 500:
			return "Internal Server Error";
		default:
			return "Error";
		}
	}

	private static Reply toReply(Object out) {
		if (out instanceof Reply) {
			return (Reply) out;
		}
		if (out == null) {
			return new Reply(200, "text/plain;charset=utf-8", new byte[0]);
		}
		if (out instanceof String) {
			return new Reply(200, "text/plain;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(200, "application/json;charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
	}

	/** The session id from a Cookie header ("sid=..."), or null. */
	static String sidOf(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String p = part.trim();
			if (p.startsWith("sid=")) {
				return p.substring(4);
			}
		}
		return null;
	}

	static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k).trim(), decode(v).trim());
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String decodePath(String s) {
		return decode(s.replace("+", "%2B"));
	}

	/** Some callers put unencoded non-ASCII text in the URL; the server reads it as ISO-8859-1. */
	private static String latin1ToUtf8(String s) {
		if (s == null) {
			return null;
		}
		boolean high = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0xFF) {
				return s;
			}
			high |= c >= 0x80;
		}
		return high ? new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : s;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts on fixed ports: java stubs.backend.BackendServer <httpPort> <httpsPort>. */
	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
		BackendServer s = start(httpPort, httpsPort);
		System.out.println("backend stand-in: http://127.0.0.1:" + s.httpPort() + "  https://127.0.0.1:" + s.httpsPort());
		Thread.currentThread().join();
	}
}
