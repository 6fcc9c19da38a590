/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: the polling IM of the consultation chat (/public/im/*): what one user
 * sends is returned by the other user's /public/im/new until that user marks it read.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;

/**
 * Keeps chat messages in the Store table "messages". send and sendImage build each message through
 * start, which requires fromUser to be the caller and toUser to exist. /new returns the caller's
 * unread messages until /read flags them as read.
 */
final class ImApi {

	/** Contact details a consultation chat must not carry when the sender asks for the check. */
	private static final Pattern CONTACT = Pattern.compile("1\\d{10}|微信|weixin|wechat|QQ|qq号", Pattern.CASE_INSENSITIVE);

	private ImApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.user("GET", "/public/im/new", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : st.t("messages").where("toUser", ex.myName())) {
				if (!m.getBooleanValue("read")) {
					out.add(view(m));
				}
			}
			return out;
		});

		s.user("POST", "/public/im/send", ex -> {
			JSONObject b = ex.json();
			JSONObject m = start(st, ex, b);
			String kind = b.getString("imMsgType");
			if ("text".equals(kind)) {
				if (Store.blank(b.getString("text"))) {
					throw new Fail(501, "消息不能为空");
				}
				m.put("text", b.getString("text"));
				m.put("bodyType", "txt");
				m.put("bodyMsg", b.getString("text"));
				if (b.getIntValue("checkIntervene") == 1 && CONTACT.matcher(b.getString("text")).find()) {
					m.put("chatIntervene", Store.obj("interveneKey", "contact", "text", "为保护双方隐私，请不要在咨询中交换联系方式"));
				}
			} else if ("custom".equals(kind)) {
				JSONObject desc;
				try {
					desc = JSON.parseObject(b.getString("desc"));
				} catch (Exception e) {
					desc = null;
				}
				if (desc == null || Store.blank(desc.getString("type"))) {
					throw new Fail(501, "自定义消息格式错误");
				}
				m.put("desc", b.getString("desc"));
				m.put("bodyType", "custom");
				m.put("msgType", desc.getString("type"));
				m.put("bodyMsg", desc.getString("body"));
			} else {
				throw new Fail(501, "不支持的消息类型");
			}
			st.t("messages").add(m);
			return view(m);
		});

		s.user("POST", "/public/im/sendImage", ex -> {
			JSONObject b = ex.json();
			JSONObject m = start(st, ex, b);
			byte[] img;
			try {
				// the client sends a data URI: "data:<mime>;base64,<bytes>"
				String data = String.valueOf(b.getString("base64"));
				img = Base64.getMimeDecoder().decode(data.startsWith("data:") ? data.substring(data.indexOf(',') + 1) : data);
			} catch (IllegalArgumentException e) {
				throw new Fail(501, "图片数据无效");
			}
			if (img.length == 0) {
				throw new Fail(501, "图片数据无效");
			}
			boolean jpg = img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
			String name = Store.token(10) + (jpg ? ".jpg" : ".png");
			String path = "/upload/im/" + name;
			st.putFile(path, img, jpg ? "image/jpeg" : "image/png");
			String base = ex.base();
			m.put("bodyType", "img");
			m.put("bodyUrl", base + path);
			m.put("fileName", name);
			m.put("bodyLength", String.valueOf(img.length));
			st.t("messages").add(m);
			return view(m);
		});

		s.user("POST", "/public/im/read", ex -> {
			for (Object id : ex.json().getJSONArray("ids") == null ? new ArrayList<Object>() : ex.json().getJSONArray("ids")) {
				JSONObject m = st.t("messages").get(id);
				if (m != null && ex.myName().equals(m.getString("toUser"))) {
					m.put("read", true);
				}
			}
			return Store.obj("status", "true");
		});
	}

	static JSONObject newMessage(String from, String to) {
		JSONObject m = new JSONObject();
		m.put("fromUser", from);
		m.put("toUser", to);
		m.put("type", "chatmessage");
		m.put("uuid", Store.token(16));
		m.put("msgId", Store.token(16));
		m.put("createTime", System.currentTimeMillis());
		m.put("read", false);
		return m;
	}

	private static JSONObject start(Store st, Ex ex, JSONObject b) {
		if (!ex.myName().equals(b.getString("fromUser"))) {
			throw new Fail(403, "发送人必须是当前用户");
		}
		if (st.userByName(b.getString("toUser")) == null) {
			throw new Fail(501, "接收人不存在");
		}
		JSONObject m = newMessage(ex.myName(), b.getString("toUser"));
		m.put("optPlatform", b.getString("optPlatform"));
		m.put("imMsgType", b.getString("imMsgType"));
		if (b.get("serviceId") != null) {
			m.put("serviceId", b.getLongValue("serviceId"));
		}
		return m;
	}

	/** The message as a ChatLog entity (no read flag). */
	static JSONObject view(JSONObject m) {
		JSONObject v = Store.copy(m);
		v.remove("read");
		return v;
	}
}
