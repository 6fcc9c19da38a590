/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: accounts, sessions, verification codes, profile, IM user signature and
 * the live-vendor account record.
 */
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;
import stubs.backend.BackendServer.Reply;

final class UserApi {

	private UserApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.open("POST", "/public/user/generate", ex -> {
			JSONObject u = new JSONObject();
			String name;
			do {
				name = "w" + Store.digits(10);
			} while (st.userByName(name) != null);
			u.put("username", name);
			u.put("password", Store.token(12));
			u.put("tenant", st.config.getString("tenant"));
			u.put("state", "active");
			u.put("registTime", Store.now());
			u.put("pushIdentity", arr("role_guest"));
			st.t("users").add(u);
			return Store.obj("username", name, "password", u.getString("password"), "tenant", u.getString("tenant"));
		});

		s.open("POST", "/public/user/login", ex -> {
			JSONObject b = ex.json();
			String name = b.getString("username");
			String pw = b.getString("password");
			JSONObject u = null;
			if (!Store.blank(name)) {
				if (pw == null) {
					u = st.t("users").first("thirdPartyId", name);
				} else {
					for (JSONObject c : st.t("users").all()) {
						if ((name.equals(c.getString("username")) || name.equals(c.getString("registName")))
								&& pw.equals(c.getString("password"))) {
							u = c;
							break;
						}
					}
				}
			}
			if (u == null) {
				throw new Fail(501, "用户名或密码错误");
			}
			String sid = st.newSession(u.getString("username"));
			JSONObject out = Store.obj("username", u.getString("username"),
					"isContentTester", String.valueOf(u.getBooleanValue("contentTester")),
					"isComMember", String.valueOf(u.getBooleanValue("comMember")),
					"lastLoginTime", u.getString("lastLoginTime"));
			u.put("lastLoginTime", Store.now());
			Reply r = new Reply(200, "application/json;charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
			r.headers.put("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
			return r;
		});

		s.user("GET", "/public/user/info", ex -> ownInfo(st, ex.me()));

		s.user("POST", "/public/user/modify", ex -> {
			JSONObject me = ex.me();
			JSONObject b = ex.json();
			if (!Store.blank(b.getString("username")) && !b.getString("username").equals(me.getString("username"))) {
				throw new Fail(501, "只能修改自己的资料");
			}
			for (String k : new String[] { "alias", "sex", "age", "userType", "cellPhone", "email", "descr" }) {
				if (b.containsKey(k)) {
					me.put(k, b.getString(k));
				}
			}
			String photo = b.getString("photo");
			if (!Store.blank(photo)) {
				// a path has a file extension; base64 (a JPEG's starts with "/9j/") has no '.'
				if (photo.startsWith("http") || (photo.startsWith("/") && photo.contains("."))) {
					me.put("photo", photo);
				} else {
					byte[] img;
					try {
						img = Base64.getMimeDecoder().decode(photo.substring(photo.indexOf(',') + 1));
					} catch (IllegalArgumentException e) {
						throw new Fail(501, "头像数据无效");
					}
					boolean jpg = img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
					String path = "/upload/photo/" + me.getString("username") + "-" + Store.token(6) + (jpg ? ".jpg" : ".png");
					st.putFile(path, img, jpg ? "image/jpeg" : "image/png");
					me.put("photo", path);
				}
			}
			return ownInfo(st, me);
		});

		s.open("POST", "/public/user/v2/verification/image", ex -> {
			String code = Store.digits(4);
			st.captchas.put(ex.sid == null ? "" : ex.sid, code);
			st.lastCaptcha = code;
			return Store.obj("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(Store.captchaPng(code)));
		});

		s.open("POST", "/public/user/v2/verification/regist", ex -> {
			JSONObject b = ex.json();
			String contact = phone(b.getString("contact"));
			checkCaptcha(st, ex, b.getString("imageVerify"));
			if (registered(st, contact) != null) {
				throw new Fail(501, "该手机号已注册");
			}
			return sendSms(st, contact);
		});

		s.open("POST", "/public/user/v2/verification/forget-password", ex -> {
			JSONObject b = ex.json();
			String contact = phone(b.getString("contact"));
			checkCaptcha(st, ex, b.getString("imageVerify"));
			if (registered(st, contact) == null) {
				throw new Fail(501, "该手机号未注册");
			}
			return sendSms(st, contact);
		});

		s.user("GET", "/public/user/v2/binding/verification", ex -> {
			String contact = phone(ex.q("contact"));
			checkCaptcha(st, ex, ex.q("imageVerify"));
			JSONObject other = st.t("users").first("cellPhone", contact);
			if (other != null && other != ex.me()) {
				throw new Fail(501, "该手机号已被其他账号绑定");
			}
			return sendSms(st, contact);
		});

		s.user("POST", "/public/user/v2/binding/phone", ex -> {
			JSONObject b = ex.json();
			String contact = phone(b.getString("cellPhone"));
			useSms(st, contact, b.getString("content"));
			ex.me().put("cellPhone", contact);
			return Store.obj("status", "true");
		});

		s.open("POST", "/public/user/v2/regist", ex -> {
			JSONObject b = ex.json();
			JSONObject u = st.userByName(b.getString("username"));
			if (u == null) {
				throw new Fail(501, "账号不存在");
			}
			if (ex.user != null && ex.user != u) {
				throw new Fail(501, "只能升级当前账号");
			}
			String thirdId = b.getString("thirdPartyId");
			if (b.containsKey("thirdPartyId")) {
				if (Store.blank(thirdId)) {
					throw new Fail(501, "第三方账号无效");
				}
				JSONObject bound = st.t("users").first("thirdPartyId", thirdId);
				if (bound == null) {
					// a signed-up account has a register name (the client counts one as logged in);
					// ModifyUserInfoActivity reads the platform from "ThirdParty|<platform>|..."
					u.put("registName", "ThirdParty|" + b.getString("thirdPartyName") + "|" + thirdId);
					u.put("thirdPartyId", thirdId);
					u.put("thirdPartyName", b.getString("thirdPartyName"));
					u.put("pushIdentity", arr("role_user"));
				}
				return ownInfo(st, bound == null ? u : bound);
			}
			String phone = phone(b.getString("registName"));
			if (Store.blank(b.getString("password")) || b.getString("password").length() < 6) {
				throw new Fail(501, "密码至少6位");
			}
			if (registered(st, phone) != null) {
				throw new Fail(501, "该手机号已注册");
			}
			if (!Store.blank(u.getString("registName"))) {
				throw new Fail(501, "当前账号已注册");
			}
			useSms(st, phone, b.getString("content"));
			u.put("registName", phone);
			u.put("cellPhone", phone);
			u.put("password", b.getString("password"));
			u.put("source", b.getString("source"));
			JSONArray tags = u.getJSONArray("pushIdentity");
			if (tags == null || tags.contains("role_guest")) {
				u.put("pushIdentity", arr("role_user"));
			}
			return ownInfo(st, u);
		});

		s.open("POST", "/public/user/v2/password/change", ex -> {
			JSONObject b = ex.json();
			String phone = phone(b.getString("registName"));
			JSONObject u = registered(st, phone);
			if (u == null) {
				throw new Fail(501, "该手机号未注册");
			}
			if (Store.blank(b.getString("password")) || b.getString("password").length() < 6) {
				throw new Fail(501, "密码至少6位");
			}
			useSms(st, phone, b.getString("verifyCode"));
			u.put("password", b.getString("password"));
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/user/password/update", ex -> {
			JSONObject b = ex.json();
			JSONObject me = ex.me();
			if (!me.getString("username").equals(b.getString("username"))) {
				throw new Fail(501, "只能修改自己的密码");
			}
			if (Store.blank(b.getString("password")) || b.getString("password").length() < 6) {
				throw new Fail(501, "密码至少6位");
			}
			me.put("password", b.getString("password"));
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/user/my-phone", ex -> {
			JSONObject me = ex.me();
			String phone = !Store.blank(me.getString("cellPhone")) ? me.getString("cellPhone") : me.getString("registName");
			return Store.obj("phone", phone);
		});

		s.user("GET", "/public/user/whether", ex -> Store.obj("cellPhone", ex.me().getString("cellPhone")));

		s.open("POST", "/public/user-channel", ex -> {
			JSONObject c = ex.json();
			c.put("username", ex.myName());
			c.put("createTime", Store.now());
			c.remove("id");
			st.t("channels").add(c);
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/user/{username}", ex -> {
			JSONObject u = st.userByName(ex.v("username"));
			if (u == null) {
				throw new Fail(404, "用户不存在");
			}
			return st.userView(u, ex.user);
		});

		BackendServer.Handler sign = ex -> {
			String id = ex.v("userId");
			if (!id.equals(ex.myName())) {
				throw new Fail(501, "只能获取自己的签名");
			}
			// The content is this server's own format, not a Tencent IM UserSig: an HMAC-SHA256 of
			// "im:<id>:<expiry>" keyed with st.secret, then "." and the expiry in epoch seconds,
			// where 180 * 24 * 3600 puts it 15,552,000 seconds (180 days) ahead.
			long expire = System.currentTimeMillis() / 1000 + 180 * 24 * 3600;
			return Store.obj("content", sign(st, "im:" + id + ":" + expire) + "." + expire);
		};
		s.user("POST", "/public/tencent/im/login/sign/{userId}", sign);
		s.user("POST", "/public/tencent/im/refresh/sign/{userId}", sign);

		s.user("POST", "/public/easylive-user/register", ex -> {
			JSONObject b = ex.json();
			if (!ex.myName().equals(b.getString("username"))) {
				throw new Fail(501, "只能登记自己的账号");
			}
			JSONObject row = st.t("easyliveUsers").first("username", ex.myName());
			if (row == null) {
				row = st.t("easyliveUsers").add(Store.obj("username", ex.myName()));
			}
			row.put("cellphone", b.getString("cellphone"));
			row.put("password", b.getString("password"));
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/easylive-user/{username}", ex -> {
			JSONObject row = st.t("easyliveUsers").first("username", ex.v("username"));
			if (row == null || !ex.v("username").equals(ex.myName())) {
				throw new Fail(404, "没有直播账号");
			}
			return Store.obj("username", row.getString("username"), "cellphone", row.getString("cellphone"), "password",
					row.getString("password"));
		});
	}

	/** The account as its owner sees it (GET /public/user/info). */
	static JSONObject ownInfo(Store st, JSONObject u) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "username", "pushIdentity", "alias", "registName", "photo", "age", "sex", "userType",
				"cellPhone", "email", "descr", "state" }) {
			if (u.get(k) != null) {
				o.put(k, u.get(k));
			}
		}
		return o;
	}

	static JSONArray arr(Object... items) {
		JSONArray a = new JSONArray();
		for (Object i : items) {
			a.add(i);
		}
		return a;
	}

	private static String phone(String s) {
		String p = s == null ? "" : s.trim();
		if (!p.matches("1\\d{10}")) {
			throw new Fail(501, "手机号格式不正确");
		}
		return p;
	}

	private static JSONObject registered(Store st, String phone) {
		return st.t("users").first("registName", phone);
	}

	private static void checkCaptcha(Store st, Ex ex, String given) {
		String key = ex.sid == null ? "" : ex.sid;
		String code = st.captchas.remove(key);
		if (code == null || given == null || !code.equalsIgnoreCase(given.trim())) {
			throw new Fail(501, "图形验证码错误");
		}
	}

	private static JSONObject sendSms(Store st, String contact) {
		// No text message is sent here; the six-digit code is only put in smsCodes under the
		// number, and useSms later compares the code the client sends against it.
		st.smsCodes.put(contact, Store.digits(6));
		return Store.obj("result", "success");
	}

	private static void useSms(Store st, String contact, String code) {
		String want = st.smsCodes.get(contact);
		if (want == null || code == null || !want.equals(code.trim())) {
			throw new Fail(501, "短信验证码错误");
		}
		st.smsCodes.remove(contact);
	}

	/** HMAC-SHA256 of text with the server's secret, URL-safe base64. */
	static String sign(Store st, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(st.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
