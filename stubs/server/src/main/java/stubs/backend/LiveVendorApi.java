/*
 * Stand-in for the live vendor's API server and statistics beacon (the "易直播" SDK host
 * api.livevendor.example/sdk/v1/ and log.livevendor.example/sdk.gif, can't be had), written from
 * com.telmebex.apihelper (ApiHelper, ApiConstant, JsonParserUtil) and the yzbsdk callbacks. The
 * app reaches it through the settings yzb.api.base (this server's /yzb/sdk/v1/) and yzb.stats.url
 * (/yzb/sdk.gif?). Every call is a GET with the parameters in the query; the reply is the vendor
 * envelope {"retval":"ok"|message,"reterr":code,"retinfo":{...}}. State: accounts (phone "86_..."
 * and password; seeded from data.json "vendorUsers"), SMS codes, sessions, live videos with their
 * push URL (rtmp on this machine; the native stand-in connects nowhere), watches and the beacon's
 * events.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

final class LiveVendorApi {

	static final String BASE = "/yzb/sdk/v1/";

	private LiveVendorApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.open("GET", BASE + "smssend", ex -> {
			app(ex);
			String phone = need(ex, "phone");
			// The code is random and no SMS is sent; it is only kept here so that smsverify can
			// check it and tests can read it through smsCode, whereas the vendor texts it to the
			// phone.
			String code = String.valueOf(100000 + Store.RND.nextInt(900000));
			st.smsCodes.put("yzb:" + phone, code);
			return ok(Store.obj("sms_id", phone, "registered", st.t("vendorUsers").first("phone", phone) != null ? 1 : 0));
		});

		s.open("GET", BASE + "smsverify", ex -> {
			app(ex);
			String phone = need(ex, "phone");
			String code = st.smsCodes.get("yzb:" + phone);
			if (code == null || !code.equals(ex.q("code"))) {
				throw err("E_SMS_VERIFY", "验证码错误");
			}
			st.smsCodes.put("yzb-verified:" + phone, "1");
			return ok(new JSONObject());
		});

		s.open("GET", BASE + "user/register", ex -> {
			app(ex);
			String phone = need(ex, "phone");
			String password = need(ex, "password");
			if (st.t("vendorUsers").first("phone", phone) != null) {
				throw err("E_USER_EXISTS", "用户已存在");
			}
			if (st.smsCodes.remove("yzb-verified:" + phone) == null) {
				throw err("E_SMS_VERIFY", "请先验证手机号");
			}
			JSONObject u = st.t("vendorUsers").add(Store.obj("phone", phone, "password", password));
			return ok(Store.obj("name", u.getString("id")));
		});

		s.open("GET", BASE + "user/login", ex -> {
			app(ex);
			JSONObject u = st.t("vendorUsers").first("phone", need(ex, "phone"));
			if (u == null) {
				throw err("E_USER_NOT_EXISTS", "用户不存在");
			}
			if (!u.getString("password").equals(ex.q("password"))) {
				throw err("E_AUTH", "密码错误");
			}
			String sid = Store.token(16);
			st.t("vendorSessions").add(Store.obj("sessionid", sid, "phone", u.getString("phone")));
			return ok(Store.obj("sessionid", sid, "name", u.getString("id")));
		});

		s.open("GET", BASE + "user/logout", ex -> {
			JSONObject sess = session(st, ex);
			st.t("vendorSessions").remove(sess.get("id"));
			return ok(new JSONObject());
		});

		s.open("GET", BASE + "video/livestart", ex -> {
			JSONObject sess = session(st, ex);
			if (Store.blank(ex.q("title"))) {
				throw err("E_PARAM", "缺少标题");
			}
			JSONObject v = st.t("vendorVideos").add(Store.obj("phone", sess.getString("phone"), "title", ex.q("title"),
					"permission", ex.q("permission"), "living", 1, "startTime", Store.now()));
			String vid = "v" + v.getLongValue("id");
			v.put("vid", vid);
			v.put("live_url", "rtmp://localhost:1935/live/" + vid);
			return ok(Store.obj("live_url", v.getString("live_url"), "vid", vid));
		});

		s.open("GET", BASE + "video/livestop", ex -> {
			JSONObject sess = session(st, ex);
			JSONObject v = video(st, ex);
			if (!sess.getString("phone").equals(v.getString("phone"))) {
				throw err("E_VIDEO_PERM", "不是你的直播");
			}
			if (v.getIntValue("living") == 0) {
				throw err("E_VIDEO_ALREADY_STOPPED", "直播已结束");
			}
			v.put("living", 0);
			v.put("stopTime", Store.now());
			return ok(Store.obj("horizontal", 0, "watchid", 0, "play_url", playUrl(v)));
		});

		// watching needs the app's key only: a viewer has no vendor account (LiveWatchActivity sends no session)
		s.open("GET", BASE + "video/watchstart", ex -> {
			app(ex);
			JSONObject v = video(st, ex);
			JSONObject w = st.t("vendorWatches").add(Store.obj("vid", v.getString("vid"), "startTime", Store.now()));
			return ok(Store.obj("horizontal", 0, "watchid", w.getLongValue("id"), "play_url", playUrl(v)));
		});

		s.open("GET", BASE + "video/watchstop", ex -> {
			app(ex);
			JSONObject w = st.t("vendorWatches").get(ex.q("watchid"));
			if (w != null) {
				w.put("stopTime", Store.now());
			}
			return ok(new JSONObject());
		});

		// the statistics beacon: only its HTTP status is read
		s.open("GET", "/yzb/sdk.gif", ex -> {
			JSONObject e = new JSONObject(true);
			e.putAll(ex.query);
			st.t("vendorEvents").add(e);
			return "";
		});
	}

	/** Vendor errors travel as a 200 reply whose retval is not "ok"; ApiHelper reports reterr. */
	private static BackendServer.Fail err(String code, String msg) {
		return new BackendServer.Fail(200, Store.obj("retval", msg, "reterr", code, "retinfo", new JSONObject()).toJSONString());
	}

	private static JSONObject ok(JSONObject info) {
		return Store.obj("retval", "ok", "reterr", "", "retinfo", info);
	}

	private static void app(BackendServer.Ex ex) {
		// Any non-blank appkey and appsecret pass, because the pair is never compared with a
		// registered app; the vendor answers a wrong pair with this same error.
		if (Store.blank(ex.q("appkey")) || Store.blank(ex.q("appsecret"))) {
			throw err("E_APP_INVALID_KEY_SECRET", "appkey 无效");
		}
	}

	private static String need(BackendServer.Ex ex, String k) {
		if (Store.blank(ex.q(k))) {
			throw err("E_PARAM", "缺少参数 " + k);
		}
		return ex.q(k);
	}

	private static JSONObject session(Store st, BackendServer.Ex ex) {
		app(ex);
		JSONObject sess = st.t("vendorSessions").first("sessionid", ex.q("sessionid"));
		if (sess == null) {
			throw err("E_SESSION", "会话无效");
		}
		return sess;
	}

	private static JSONObject video(Store st, BackendServer.Ex ex) {
		JSONObject v = st.t("vendorVideos").first("vid", ex.q("vid"));
		if (v == null) {
			throw err("E_VIDEO_NOT_EXISTS", "视频不存在");
		}
		return v;
	}

	private static String playUrl(JSONObject v) {
		return "rtmp://localhost:1935/live/" + v.getString("vid");
	}

	/** Test hook: the SMS code the vendor last sent to a phone ("86_..."), or null. */
	static String smsCode(Store st, String phone) {
		return st.smsCodes.get("yzb:" + phone);
	}
}
