/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: psychological tests, interests / relaxation audio / magazine ("sift")
 * items and banners, collections, follows, the message centre, courses, dictionaries, version,
 * feedback, log uploads and server time.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Fail;

final class ContentApi {

	private ContentApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		// ---- tests ----

		s.open("GET", "/public/test-d/list/seq/authc", ex -> {
			String kw = ex.q("keyword");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject t : st.t("tests").all()) {
				if (Store.blank(kw) || (t.getString("title") + t.getString("descr")).contains(kw)) {
					out.add(testView(st, t, ex.myName()));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/test-d/{id}", ex -> {
			JSONObject t = st.t("tests").get(ex.v("id"));
			if (t == null) {
				throw new Fail(404, "测试不存在");
			}
			return testView(st, t, ex.myName());
		});

		s.user("GET", "/public/test-i/my-list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject ti : DreamApi.reversed(st.t("testIs").where("username", ex.myName()))) {
				if (ti.getIntValue("isDeleted") == 0) {
					out.add(testIView(st, ti, ex.myName()));
				}
			}
			return Store.listBody(Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10)));
		});

		s.user("POST", "/public/test-i/{id}/delete", ex -> {
			JSONObject ti = st.t("testIs").get(ex.v("id"));
			if (ti == null || !ex.myName().equals(ti.getString("username"))) {
				throw new Fail(404, "测试记录不存在");
			}
			ti.put("isDeleted", 1);
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/test-service/order", ex -> {
			JSONObject b = ex.json();
			JSONObject t = st.t("tests").get(b.get("testDId"));
			if (t == null) {
				throw new Fail(404, "测试不存在");
			}
			String price = testPrice(t);
			if (Store.money(price).compareTo(Store.money(b.get("price"))) != 0) {
				throw new Fail(501, "价格已变化，请刷新后重试");
			}
			JSONObject p = st.t("testPurchases").add(Store.obj("username", ex.myName(), "testDId", t.getLongValue("id"), "price",
					price, "validDays", validDays(t), "state", "unpaid", "createTime", Store.now()));
			return PayApi.newOrder(st, "test", p.getLongValue("id"), ex.myName(), null, price);
		});

		// ---- interests, relaxation audio, magazine items, banners, collections ----

		s.open("GET", "/public/interest/list", ex -> Store.listBody(Store.page(st.t("interests").all(), ex.qi("pageNum", 1),
				ex.qi("pageSize", 10))));

		s.open("GET", "/public/interest-audio/list", ex -> Store.listBody(Store.page(st.t("audios").all(), ex.qi("pageNum", 1),
				ex.qi("pageSize", 10))));

		s.open("GET", "/public/sift/{id}", ex -> {
			JSONObject item = st.t("sifts").get(ex.v("id"));
			if (item == null) {
				throw new Fail(404, "内容不存在");
			}
			return siftView(item);
		});

		s.open("GET", "/public/banner/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject b : st.t("banners").all()) {
				if (Store.blank(ex.q("type")) || ex.q("type").equals(b.getString("type"))) {
					out.add(b);
				}
			}
			return out;
		});

		s.user("POST", "/public/sift-collection/my-list", ex -> {
			JSONObject b = ex.json();
			long after = b.getLongValue("afterId");
			int count = b.getIntValue("count") <= 0 ? 10 : b.getIntValue("count");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : DreamApi.reversed(st.t("collections").where("username", ex.myName()))) {
				JSONObject item = st.t("sifts").get(c.get("siftId"));
				if (item == null || (after > 0 && c.getLongValue("id") >= after)) {
					continue;
				}
				JSONObject v = siftView(item);
				v.put("siftId", item.getLongValue("id"));
				v.put("id", c.getLongValue("id"));
				v.put("shareUrl", item.getString("shareUrlNoframe"));
				out.add(v);
				if (out.size() >= count) {
					break;
				}
			}
			return out;
		});

		s.user("POST", "/public/sift/{id}/collect", ex -> {
			JSONObject item = st.t("sifts").get(ex.v("id"));
			if (item == null) {
				throw new Fail(404, "内容不存在");
			}
			collect(st, ex.myName(), item.getLongValue("id"), ex.json().getIntValue("isCollected") == 1);
			return Store.obj("status", "true");
		});

		// ---- follows ----

		s.user("GET", "/public/user-follow/my-list", ex -> follows(st, ex.myName(), true, ex.qi("pageNum", 1), ex.qi("pageSize", 10)));
		s.user("GET", "/public/user-follow/list", ex -> follows(st, ex.myName(), false, ex.qi("pageNum", 1), ex.qi("pageSize", 10)));

		s.user("POST", "/public/user-follow/follow/{username}", ex -> {
			String target = ex.v("username");
			if (st.userByName(target) == null || target.equals(ex.myName())) {
				throw new Fail(501, "不能关注这个用户");
			}
			JSONObject row = null;
			for (JSONObject f : st.t("follows").where("follower", ex.myName())) {
				if (target.equals(f.getString("target"))) {
					row = f;
				}
			}
			if (row != null) {
				st.t("follows").remove(row.get("id"));
				return Store.obj("followed", false);
			}
			st.t("follows").add(Store.obj("follower", ex.myName(), "target", target, "createTime", Store.now()));
			st.notify(target, "be_followed", "你有了新的关注者", st.alias(ex.myName()) + " 关注了你", 0, "UserFollow",
					Store.obj("follower", ex.myName()), ex.myName());
			return Store.obj("followed", true);
		});

		// ---- message centre ----

		s.user("GET", "/public/notification/my-list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject n : DreamApi.reversed(st.t("notifications").where("username", ex.myName()))) {
				JSONObject v = Store.copy(n);
				v.remove("username");
				out.add(v);
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.user("POST", "/public/notification/set-as-read", ex -> {
			for (Object id : ex.array()) {
				JSONObject n = st.t("notifications").get(id);
				if (n != null && ex.myName().equals(n.getString("username"))) {
					n.put("isRead", 1);
				}
			}
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/firstbody/leads", ex -> {
			JSONObject me = ex.me();
			if (!me.getBooleanValue("guided")) {
				me.put("guided", true);
				JSONObject guide = st.config.getJSONObject("guideMessage");
				st.notify(me.getString("username"), "html", guide.getString("title"), guide.getString("content"), 0, "Guide",
						Store.obj("title", guide.getString("title"), "content", guide.getString("page")), null);
			}
			return Store.obj("status", "true");
		});

		// ---- courses and dictionaries ----

		s.open("GET", "/public/course/list", ex -> {
			String kw = ex.q("keyword");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.t("courses").all()) {
				if (Store.blank(kw) || (c.getString("name") + c.getString("description")).contains(kw)) {
					out.add(c);
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/course/{id}", ex -> {
			JSONObject c = st.t("courses").get(ex.v("id"));
			if (c == null) {
				throw new Fail(404, "课程不存在");
			}
			return c;
		});

		s.open("GET", "/public/choice-item/list-by-choice-code", ex -> {
			List<JSONObject> out = st.t("choiceItems").where("choiceCode", ex.q("choiceCode"));
			out.sort((a, b) -> Integer.compare(a.getIntValue("seq"), b.getIntValue("seq")));
			return out;
		});

		// ---- version, feedback, logs, time ----

		s.open("GET", "/public/app/version", ex -> {
			JSONObject v = st.config.getJSONObject("version");
			if (v == null || !v.getString("code").equals(ex.q("code"))) {
				throw new Fail(404, "没有这个应用");
			}
			// downloadUrl stays a path: DownLoadApkService puts BASE_URL before it
			JSONObject out = Store.copy(v);
			out.remove("nosupportVersionName");
			return out;
		});

		s.open("POST", "/public/feedback", ex -> {
			if (ex.raw.length == 0) {
				throw new Fail(501, "反馈内容为空");
			}
			st.t("feedbacks").add(Store.obj("username", ex.myName(), "text", ex.body(), "createTime", Store.now()));
			return "true";
		});

		s.open("POST", "/public/trace/upload", ex -> {
			String path = "/upload/trace/" + Store.token(10) + ".log";
			st.putFile(path, ex.raw, "application/octet-stream");
			st.t("traces").add(Store.obj("username", ex.myName(), "deviceType", ex.q("deviceType"), "path", path, "createTime",
					Store.now()));
			return Store.obj("status", "true");
		});

		s.open("POST", "/public/trace/upload/{source}", ex -> {
			JSONObject b = ex.json();
			b.remove("id");
			b.put("source", ex.v("source"));
			b.put("username", ex.myName());
			b.put("createTime", Store.now());
			st.t("traces").add(b);
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/server/time", ex -> Store.obj("date", Store.now()));
	}

	/**
	 * 999 (the clients' "version too old") for an app whose Warm-User-Agent version is below the
	 * version's nosupportVersionName; the version route itself stays open so the app can offer the update.
	 */
	static void checkClientVersion(Store st, BackendServer.Ex ex) {
		JSONObject v = st.config.getJSONObject("version");
		String agent = ex.header("Warm-User-Agent");
		if (v == null || v.getString("nosupportVersionName") == null || agent == null || "/public/app/version".equals(ex.path)) {
			return;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"version\":\"([0-9.]+)\"").matcher(agent);
		if (m.find() && compareVersions(m.group(1), v.getString("nosupportVersionName")) < 0) {
			throw new Fail(999, "当前版本过低，请更新");
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Store.toInt(x[i], 0) : 0, i < y.length ? Store.toInt(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ---- tests ----

	static String testPrice(JSONObject t) {
		JSONObject sale = t.getJSONObject("testDPrice");
		return Store.money(t.getIntValue("isSalePrice") == 1 && sale != null ? sale.get("salePrice") : t.get("price")).toPlainString();
	}

	private static int validDays(JSONObject t) {
		JSONObject sale = t.getJSONObject("testDPrice");
		return t.getIntValue("isSalePrice") == 1 && sale != null ? sale.getIntValue("validDays") : t.getIntValue("validDays");
	}

	/** Days left on the user's paid access to a test; 0 when none. */
	static int remainingDays(Store st, long testDId, String username) {
		int best = 0;
		if (username == null) {
			return 0;
		}
		for (JSONObject p : st.t("testPurchases").where("testDId", testDId)) {
			Date paid = Store.parse(p.getString("payTime"));
			if (!username.equals(p.getString("username")) || !"paid".equals(p.getString("state")) || paid == null) {
				continue;
			}
			Calendar end = Calendar.getInstance();
			end.setTime(paid);
			end.add(Calendar.DAY_OF_MONTH, p.getIntValue("validDays"));
			long ms = end.getTimeInMillis() - System.currentTimeMillis();
			best = Math.max(best, ms <= 0 ? 0 : (int) ((ms + 86399999L) / 86400000L));
		}
		return best;
	}

	static boolean free(JSONObject t) {
		return Store.money(testPrice(t)).signum() == 0;
	}

	static JSONObject testView(Store st, JSONObject t, String username) {
		JSONObject v = Store.copy(t);
		v.remove("questions");
		v.remove("results");
		int left = remainingDays(st, t.getLongValue("id"), username);
		v.put("payState", left > 0 ? 1 : 0);
		if (left > 0) {
			v.put("remValidDays", left);
		}
		v.put("testCount", t.getIntValue("testCount") + st.t("testIs").where("testId", t.getLongValue("id")).size());
		return v;
	}

	static JSONObject testIView(Store st, JSONObject ti, String username) {
		JSONObject v = Store.copy(ti);
		v.remove("isDeleted");
		JSONObject t = st.t("tests").get(ti.get("testId"));
		if (t != null) {
			v.put("testD", testView(st, t, username));
		}
		return v;
	}

	// ---- magazine items and collections ----

	static JSONObject siftView(JSONObject item) {
		JSONObject v = Store.copy(item);
		v.remove("date");
		v.remove("body");
		return v;
	}

	static void collect(Store st, String username, long siftId, boolean on) {
		JSONObject row = null;
		for (JSONObject c : st.t("collections").where("username", username)) {
			if (c.getLongValue("siftId") == siftId) {
				row = c;
			}
		}
		if (on && row == null) {
			st.t("collections").add(Store.obj("username", username, "siftId", siftId, "createTime", Store.now()));
		} else if (!on && row != null) {
			st.t("collections").remove(row.get("id"));
		}
	}

	private static JSONObject follows(Store st, String me, boolean mine, int pageNum, int pageSize) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : DreamApi.reversed(st.t("follows").where(mine ? "follower" : "target", me))) {
			JSONObject u = st.userByName(f.getString(mine ? "target" : "follower"));
			if (u != null) {
				out.add(Store.obj("id", f.getLongValue("id"), "username", u.getString("username"), "alias", u.getString("alias"), "photo",
						u.getString("photo"), "descr", u.getString("descr")));
			}
		}
		return Store.listBody(Store.page(out, pageNum, pageSize));
	}
}
