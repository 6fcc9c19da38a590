/*
 * Stand-in for the live room's push server (TCP port 9090, can't be had), written from the client
 * code (com.peltanor.client.IMClient, com.renritor.warmapp.client.PushClient,
 * client.control.LiveLongClickControl, client.define.Cmd/PushMsg). One line of UTF-8 text a
 * message, ended by "\n". On connect it greets with "Welcome!"; "regist-client|username#u,room#r"
 * registers the connection under that user and room and answers "regist-client successfully" (or
 * "regist-client failed: ..." when a pair has no "#"). "send-to-others-in-room|<room>|<Type,json>"
 * relays the content part, as sent (still escaped), to the other connections registered in that
 * room; send-to-all-in-room also to the sender, send-to-others / send-to-all to every connection,
 * send-to-user|username#u to that user's connections. When a registered user enters or leaves a
 * room, the others in it get "LiveVisit,{username,viewerCount[,alias,photo,nuanPointRanking]}"
 * (photo and the user's place on the host's 暖心墙, 0 when not on it, only on entering), which the
 * client turns into its viewer strip and welcome line. Listens on loopback only.
 */
package stubs.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import com.alibaba.fastjson.JSONObject;

public final class PushServer {

	/** One connected client and the tags it registered. */
	private static final class Client {
		final Socket socket;
		volatile String username;
		volatile String room;

		Client(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String line) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private static volatile PushServer current;

	private final ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** Every line the server received, in order (for tests that check what a client sent). */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	/** Looks up alias, photo and nuanPointRanking of a username in a room for LiveVisit; may answer null. */
	private final BiFunction<String, String, Map<String, Object>> profiles;

	private PushServer(ServerSocket server, BiFunction<String, String, Map<String, Object>> profiles) {
		this.server = server;
		this.profiles = profiles;
	}

	/**
	 * Starts the server on the loopback address at the port; answers null (and the live room stays
	 * without its push socket) when the port is taken.
	 */
	public static synchronized PushServer start(int port, BiFunction<String, String, Map<String, Object>> profiles) {
		// A second call returns the running server unchanged, whatever port and profiles it is
		// given; only a start after stop binds again.
		if (current != null) {
			return current;
		}
		try {
			ServerSocket ss = new ServerSocket(port, 64, InetAddress.getByName("127.0.0.1"));
			final PushServer s = new PushServer(ss, profiles);
			Thread t = new Thread(s::acceptLoop, "push-stand-in");
			t.setDaemon(true);
			t.start();
			current = s;
			return s;
		} catch (IOException e) {
			System.err.println("push stand-in not started on port " + port + ": " + e);
			return null;
		}
	}

	public static PushServer current() {
		return current;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Lines received so far. */
	public List<String> received() {
		return new ArrayList<String>(received);
	}

	/** Usernames registered in a room now. */
	public List<String> usersIn(String room) {
		List<String> out = new ArrayList<String>();
		for (Client c : clients) {
			if (room.equals(c.room) && c.username != null) {
				out.add(c.username);
			}
		}
		return out;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(new Client(s)), "push-stand-in-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// the next accept, or the server was closed
			}
		}
	}

	private void serve(Client c) {
		clients.add(c);
		try {
			c.send("Welcome!");
			BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				received.add(line);
				handle(c, line);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(c);
			c.close();
			if (c.room != null && c.username != null) {
				visit(c, c.room, false);
			}
		}
	}

	private void handle(Client c, String line) {
		// command|param|content, with "|" inside the content sent as "<-spli->"
		String[] parts = line.split("\\|", -1);
		String cmd = parts[0];
		String param = parts.length > 1 ? parts[1] : "";
		String content = parts.length > 2 ? parts[2] : "";
		if ("regist-client".equals(cmd)) {
			Map<String, String> tags = new LinkedHashMap<String, String>();
			for (String pair : param.split(",")) {
				int i = pair.indexOf('#');
				if (i <= 0) {
					c.send("regist-client failed: " + pair);
					return;
				}
				tags.put(pair.substring(0, i), pair.substring(i + 1));
			}
			String oldRoom = c.room;
			c.username = tags.get("username");
			c.room = tags.get("room");
			c.send("regist-client successfully: " + param);
			if (c.room != null && !c.room.equals(oldRoom)) {
				visit(c, c.room, true);
			}
		} else if ("send-to-others-in-room".equals(cmd) || "send-to-all-in-room".equals(cmd)) {
			String room = value(param, "room");
			boolean all = "send-to-all-in-room".equals(cmd);
			for (Client o : clients) {
				if ((all || o != c) && room.equals(o.room)) {
					o.send(content);
				}
			}
		} else if ("send-to-others".equals(cmd) || "send-to-all".equals(cmd)) {
			boolean all = "send-to-all".equals(cmd);
			for (Client o : clients) {
				if (all || o != c) {
					o.send(content);
				}
			}
		} else if ("send-to-user".equals(cmd)) {
			String user = value(param, "username");
			for (Client o : clients) {
				if (user.equals(o.username)) {
					o.send(content);
				}
			}
		}
	}

	/** The room (or user) named by a param: "room#r" or the bare name, as PushClient sends it. */
	private static String value(String param, String key) {
		for (String pair : param.split(",")) {
			if (pair.startsWith(key + "#")) {
				return pair.substring(key.length() + 1);
			}
		}
		return param;
	}

	private void visit(Client who, String room, boolean in) {
		int count = 0;
		for (Client o : clients) {
			if (room.equals(o.room)) {
				count++;
			}
		}
		JSONObject v = new JSONObject();
		v.put("username", who.username);
		v.put("viewerCount", count);
		Map<String, Object> p = profiles == null ? null : profiles.apply(who.username, room);
		if (p != null) {
			v.put("alias", p.get("alias"));
			if (in) {
				v.put("photo", p.get("photo"));
				v.put("nuanPointRanking", p.get("nuanPointRanking"));
			}
		}
		String msg = "LiveVisit," + v.toJSONString().replace("|", "<-spli->");
		for (Client o : clients) {
			if (o != who && room.equals(o.room)) {
				o.send(msg);
			}
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Client c : clients) {
			c.close();
		}
		if (current == this) {
			current = null;
		}
	}
}
