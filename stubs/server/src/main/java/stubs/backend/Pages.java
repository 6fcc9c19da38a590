/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: the H5 pages the app opens in WebViews (/warm/*.html, plain and small,
 * filled from the state), the stored and generated files (/static/*, /upload/*) and the URL
 * shortener replacement (/api.php?url=, /s/{code}).
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;
import stubs.backend.BackendServer.Reply;

final class Pages {

	private Pages() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;
		datedIssues(st);

		BackendServer.Handler file = ex -> {
			byte[] b = st.files.get(ex.path);
			if (b == null) {
				throw new Fail(404, "文件不存在");
			}
			return new Reply(200, st.fileTypes.get(ex.path), b);
		};
		s.open("GET", "/static/*", file);
		s.open("GET", "/upload/*", file);

		s.open("POST", "/api.php", ex -> {
			String raw = ex.rawQuery;
			String target = raw == null || !raw.startsWith("url=") ? null : raw.substring(4);
			if (Store.blank(target) || !(target.startsWith("http://") || target.startsWith("https://"))) {
				throw new Fail(400, "url 无效");
			}
			JSONObject row = st.t("shortUrls").first("url", target);
			if (row == null) {
				row = st.t("shortUrls").add(Store.obj("code", Store.token(6), "url", target, "createTime", Store.now()));
			}
			return ex.base() + "/s/" + row.getString("code");
		});
		s.open("GET", "/s/{code}", ex -> {
			JSONObject row = st.t("shortUrls").first("code", ex.v("code"));
			if (row == null) {
				throw new Fail(404, "短链接不存在");
			}
			return Reply.redirect(row.getString("url"));
		});

		// ---- magazine ----

		s.open("GET", "/warm/index_slide.html", ex -> {
			JSONObject me = pageUser(st, ex);
			String date = Store.blank(ex.q("date")) ? today(0) : ex.q("date");
			List<JSONObject> items = issue(st, date);
			StringBuilder b = new StringBuilder();
			b.append("<p class='meta'>").append(esc(date)).append("</p>");
			if (items.isEmpty()) {
				b.append("<p>这一天还没有内容。</p>");
			}
			for (JSONObject i : items) {
				b.append("<div class='card'>");
				if (i.getString("image") != null) {
					b.append("<img src='").append(esc(i.getString("image"))).append("' alt=''>");
				}
				b.append("<h2><a href='/warm/sift_detail.html?id=").append(i.getLongValue("id")).append(sidParam(ex)).append("'>")
						.append(esc(i.getString("title"))).append("</a></h2><p>").append(esc(i.getString("descr"))).append("</p>");
				if (me != null) {
					boolean on = collected(st, me.getString("username"), i.getLongValue("id"));
					b.append("<form method='post' action='/warm/sift/collect?id=").append(i.getLongValue("id"))
							.append("&amp;on=").append(on ? 0 : 1).append("&amp;date=").append(esc(date)).append(sidParam(ex))
							.append("'><button").append(on ? "" : " onclick='if(window.appInterface){appInterface.siftCollect()}'")
							.append(">").append(on ? "取消收藏" : "收藏").append("</button></form>");
				}
				b.append("</div>");
			}
			// the app's bridge (SlideFragment's appInterface): the item shown, its image, and the end of the issue
			if (!items.isEmpty()) {
				b.append("<script>if(window.appInterface){appInterface.getId('").append(items.get(0).getLongValue("id"))
						.append("');appInterface.getImagePath('").append(esc(items.get(0).getString("image"))).append("')}</script>");
			}
			b.append("<button onclick='if(window.appInterface){appInterface.showCountDown()}'>今天看完了</button>");
			return page("每日暖心", b.toString(), null);
		});

		s.open("GET", "/warm/sift_detail.html", ex -> {
			JSONObject i = need(st.t("sifts").get(ex.q("id")), "内容不存在");
			StringBuilder b = new StringBuilder();
			if (i.getString("image") != null) {
				b.append("<img src='").append(esc(i.getString("image"))).append("' alt=''>");
			}
			b.append("<p>").append(esc(i.getString("descr"))).append("</p><div>").append(esc(i.getString("body"))).append("</div>");
			if (i.getString("content") != null && i.getString("content").endsWith(".wav")) {
				b.append("<audio controls src='").append(esc(i.getString("content"))).append("'></audio>");
			}
			return page(i.getString("title"), b.toString(), null);
		});

		// a special's own page (its detailUrl)
		s.open("GET", "/warm/special/{page}", ex -> {
			JSONObject i = need(st.t("sifts").first("detailUrl", "/warm/special/" + ex.v("page")), "内容不存在");
			return page(i.getString("title"), "<p>" + esc(i.getString("body")) + "</p>", null);
		});

		s.open("POST", "/warm/sift/collect", ex -> {
			JSONObject me = pageUser(st, ex);
			if (me == null) {
				throw new Fail(401, "请先登录");
			}
			JSONObject i = need(st.t("sifts").get(ex.q("id")), "内容不存在");
			ContentApi.collect(st, me.getString("username"), i.getLongValue("id"), "1".equals(ex.q("on")));
			return Reply.redirect("/warm/index_slide.html?date=" + ex.q("date") + sidParam(ex).replace("&amp;", "&"));
		});

		// ---- fixed text pages ----

		for (String name : new String[] { "recommended", "join_us", "abourtWarm", "customerService", "consulting_rule",
				"paylive_protocol", "privacyPolicy", "guide", "enterpriseWelcome", "home/home" }) {
			final String key = name;
			s.open("GET", "/warm/" + name + ".html", ex -> {
				JSONObject p = need(st.config.getJSONObject("pages").getJSONObject(key), "页面不存在");
				return page(p.getString("title"), "<p>" + esc(p.getString("body")).replace("\n", "</p><p>") + "</p>", null);
			});
		}

		s.open("GET", "/warm/url_detail.html", ex -> {
			String url = ex.q("url");
			// the share link names the item beside its detail page (ShareControl: ?url=<detail page>&id=<item>)
			if (!Store.blank(ex.q("id")) && !url.contains("?")) {
				url = url + "?id=" + ex.q("id");
			}
			return page("分享", "<p><a href='" + esc(url) + "'>" + esc(url) + "</a></p>", null);
		});

		// ---- tests ----

		s.open("GET", "/warm/experience_test.html", ex -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject t : st.t("tests").all()) {
				b.append("<li><a href='/warm/test/start_normal.html?testDId=").append(t.getLongValue("id")).append(sidParam(ex))
						.append("'>").append(esc(t.getString("title"))).append("</a> ").append(esc(t.getString("simpleDescr")))
						.append("</li>");
			}
			return page("心理测试", b.append("</ul>").toString(), null);
		});

		s.open("GET", "/warm/test/start_normal.html", ex -> {
			JSONObject t = need(st.t("tests").get(ex.q("testDId")), "测试不存在");
			JSONObject me = pageUser(st, ex);
			StringBuilder b = new StringBuilder("<p>").append(esc(t.getString("descr"))).append("</p>");
			boolean open = ContentApi.free(t) || (me != null && ContentApi.remainingDays(st, t.getLongValue("id"), me.getString("username")) > 0);
			if (!open) {
				JSONObject po = Store.obj("testDId", t.getString("id"), "price", ContentApi.testPrice(t), "serviceValidTime",
						String.valueOf(t.getIntValue("validDays")));
				b.append("<p>这是付费测试，价格 ").append(ContentApi.testPrice(t)).append(" 元。</p>")
						.append("<button id='pay' data-params='").append(esc(Store.obj("type", "test", "po", po).toJSONString()))
						.append("' onclick='if(window.nuanApp){nuanApp.pay(this.getAttribute(\"data-params\"))}'>购买测试</button>");
				return page(t.getString("title"), b.toString(), null);
			}
			if (me == null) {
				return page(t.getString("title"), b.append("<p>请先登录后再做测试。</p>").toString(), null);
			}
			b.append("<form method='post' action='/warm/test/submit?testDId=").append(t.getLongValue("id")).append(sidParam(ex)).append("'>");
			JSONArray qs = t.getJSONArray("questions");
			for (int i = 0; qs != null && i < qs.size(); i++) {
				JSONObject q = qs.getJSONObject(i);
				b.append("<fieldset><legend>").append(i + 1).append(". ").append(esc(q.getString("title"))).append("</legend>");
				JSONArray opts = q.getJSONArray("options");
				for (int k = 0; k < opts.size(); k++) {
					b.append("<label><input type='radio' required name='q").append(q.getLongValue("id")).append("' value='").append(k)
							.append("'> ").append(esc(opts.getJSONObject(k).getString("text"))).append("</label><br>");
				}
				b.append("</fieldset>");
			}
			b.append("<button>提交</button></form>");
			return page(t.getString("title"), b.toString(), "test_start");
		});

		s.open("POST", "/warm/test/submit", ex -> {
			JSONObject me = pageUser(st, ex);
			if (me == null) {
				throw new Fail(401, "请先登录");
			}
			JSONObject t = need(st.t("tests").get(ex.q("testDId")), "测试不存在");
			if (!ContentApi.free(t) && ContentApi.remainingDays(st, t.getLongValue("id"), me.getString("username")) == 0) {
				throw new Fail(501, "请先购买这个测试");
			}
			Map<String, String> form = new LinkedHashMap<String, String>();
			BackendServer.parseQuery(ex.body(), form);
			JSONArray answers = new JSONArray();
			float score = 0;
			JSONArray qs = t.getJSONArray("questions");
			for (int i = 0; i < qs.size(); i++) {
				JSONObject q = qs.getJSONObject(i);
				int k = Store.toInt(form.get("q" + q.getLongValue("id")), -1);
				JSONArray opts = q.getJSONArray("options");
				if (k < 0 || k >= opts.size()) {
					throw new Fail(501, "请回答全部题目");
				}
				float sc = opts.getJSONObject(k).getFloatValue("score");
				score += sc;
				answers.add(Store.obj("seq", i + 1, "questionId", q.getLongValue("id"), "score", sc, "choices", String.valueOf(k)));
			}
			JSONObject result = null;
			for (Object o : t.getJSONArray("results")) {
				JSONObject r = (JSONObject) o;
				if (score >= r.getFloatValue("min") && score <= r.getFloatValue("max")) {
					result = r;
				}
			}
			JSONArray res = new JSONArray();
			res.add(Store.obj("title", result == null ? "结果" : result.getString("title"), "content",
					result == null ? "" : result.getString("content"), "score", score));
			JSONObject ti = st.t("testIs").add(Store.obj("testId", t.getLongValue("id"), "username", me.getString("username"),
					"createTime", Store.now(), "endTime", Store.now(), "isValid", 1, "isDeleted", 0, "testIResult", res,
					"testIAnswer", answers));
			for (Object a : answers) {
				((JSONObject) a).put("testIId", ti.getLongValue("id"));
			}
			return Reply.redirect("/warm/test/result_agent.html?testIId=" + ti.getLongValue("id") + sidParam(ex).replace("&amp;", "&"));
		});

		BackendServer.Handler result = ex -> {
			JSONObject me = pageUser(st, ex);
			JSONObject ti = st.t("testIs").get(ex.q("testIId"));
			if (ti == null || me == null || !me.getString("username").equals(ti.getString("username"))) {
				throw new Fail(404, "测试记录不存在");
			}
			JSONObject t = st.t("tests").get(ti.get("testId"));
			JSONObject r = ti.getJSONArray("testIResult").getJSONObject(0);
			String body = "<p class='meta'>" + esc(ti.getString("createTime")) + " · 得分 " + esc(r.getString("score")) + "</p><h2>"
					+ esc(r.getString("title")) + "</h2><p>" + esc(r.getString("content")) + "</p>";
			return page(t == null ? "测试结果" : t.getString("title"), body, "test_result");
		};
		s.open("GET", "/warm/test/result_agent.html", result);
		s.open("GET", "/warm/evaluationResult.html", result);
		s.open("GET", "/warm/arrageResult.html", result);

		// ---- forum ----

		s.open("GET", "/warm/forum.html", ex -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject p : DreamApi.reversed(st.t("posts").all())) {
				if (p.getIntValue("isDeleted") == 0) {
					b.append("<li><a href='/warm/forum_detail.html?postId=").append(p.getLongValue("id")).append("'>")
							.append(esc(p.getString("title"))).append("</a> <span class='meta'>").append(esc(st.alias(p.getString("createUser"))))
							.append("</span></li>");
				}
			}
			return page("暖心酒吧", b.append("</ul>").toString(), null);
		});

		s.open("GET", "/warm/forum_detail.html", ex -> {
			JSONObject p = st.t("posts").get(ex.q("postId"));
			if (p == null || p.getIntValue("isDeleted") != 0) {
				throw new Fail(404, "帖子不存在。");
			}
			StringBuilder b = new StringBuilder("<p class='meta'>").append(esc(st.alias(p.getString("createUser")))).append(" · ")
					.append(esc(p.getString("createTime"))).append("</p><p>").append(esc(p.getString("content"))).append("</p><h3>回复 (")
					.append(p.getIntValue("replyCount")).append(")</h3>");
			for (JSONObject r : st.t("replies").where("postId", p.getLongValue("id"))) {
				if (r.getIntValue("isDeleted") == 0) {
					b.append("<div class='card'><b>").append(esc(st.alias(r.getString("createUser")))).append("</b>: ")
							.append(esc(r.getString("content"))).append("</div>");
				}
			}
			return page(p.getString("title"), b.toString(), null);
		});

		s.open("GET", "/warm/homepage.html", ex -> {
			JSONObject me = pageUser(st, ex);
			String who = !Store.blank(ex.q("user")) ? ex.q("user") : me == null ? null : me.getString("username");
			JSONObject u = need(st.userByName(who), "用户不存在");
			StringBuilder b = new StringBuilder("<p>").append(esc(u.getString("descr"))).append("</p><ul>");
			for (JSONObject p : DreamApi.reversed(st.t("posts").where("createUser", who))) {
				if (p.getIntValue("isDeleted") == 0) {
					b.append("<li><a href='/warm/forum_detail.html?postId=").append(p.getLongValue("id")).append("'>")
							.append(esc(p.getString("title"))).append("</a></li>");
				}
			}
			return page(u.getString("alias") == null ? "我的主页" : u.getString("alias"), b.append("</ul>").toString(), null);
		});

		// ---- dreams, audio, consultants, lives, consultations ----

		BackendServer.Handler dream = ex -> {
			JSONObject d = st.t("dreams").get(ex.q("dreamId"));
			if (d == null || !d.getBooleanValue("square")) {
				throw new Fail(404, "梦境不存在或未公开");
			}
			String body = "<p>" + esc(d.getString("voiceLength") != null ? "（语音梦境）" : d.getString("content")) + "</p><h3>解梦</h3><p>"
					+ esc(d.getString("interpretation")) + "</p><p class='meta'>解梦人：" + esc(st.alias(d.getString("providerName")))
					+ "</p>";
			return page(d.getString("title") == null ? "梦境" : d.getString("title"), body, null);
		};
		s.open("GET", "/warm/dream_detail.html", dream);
		s.open("GET", "/warm/dream_detail2.html", dream);
		s.open("GET", "/warm/dream_detail3.html", dream);

		s.open("GET", "/warm/decompression_audio_detail.html", ex -> {
			JSONObject a = need(st.t("audios").get(ex.q("id")), "音频不存在");
			return page(a.getString("title"), "<p>" + esc(a.getString("descr")) + "</p><audio controls src='" + esc(a.getString("content"))
					+ "'></audio><p>" + esc(a.getString("summary")) + "</p>", null);
		});

		s.open("GET", "/warm/person_consultant.html", ex -> {
			JSONObject c = need(st.t("consultants").get(ex.q("id")), "咨询师不存在");
			JSONObject u = st.userByName(c.getString("username"));
			StringBuilder b = new StringBuilder();
			if (u != null && u.getString("photo") != null) {
				b.append("<img src='").append(esc(u.getString("photo"))).append("' alt=''>");
			}
			b.append("<p class='meta'>").append(esc(c.getString("levelTitle"))).append("</p><p>").append(esc(c.getString("descr")))
					.append("</p><ul>");
			for (JSONObject p : st.t("servicePrices").where("consultantUsername", c.getString("username"))) {
				b.append("<li>").append(esc(p.getString("serviceTitle"))).append("：").append(esc(p.getString("salePrice"))).append("</li>");
			}
			return page(c.getString("name"), b.append("</ul>").toString(), null);
		});

		BackendServer.Handler liveInfo = ex -> {
			JSONObject l = need(st.t("lives").get(ex.q("id")), "直播不存在");
			String status = "1".equals(l.getString("status")) ? "直播中" : "2".equals(l.getString("status")) ? "已结束" : "预告";
			return page(l.getString("title"), "<p class='meta'>" + status + " · " + esc(l.getString("liveStartTime")) + "</p><p>"
					+ esc(l.getString("descr")) + "</p><p>主播：" + esc(st.alias(l.getString("username"))) + "</p>", null);
		};
		s.open("GET", "/warm/live_share.html", liveInfo);
		s.open("GET", "/warm/forecastBanner.html", liveInfo);

		s.open("GET", "/warm/face_to_face.html", ex -> {
			JSONObject me = pageUser(st, ex);
			JSONObject cs = st.t("consultings").get(ex.q("id"));
			if (cs == null || me == null || (!me.getString("username").equals(cs.getString("customerName"))
					&& !me.getString("username").equals(cs.getString("providerName")))) {
				throw new Fail(404, "咨询不存在");
			}
			JSONObject price = null;
			for (JSONObject p : st.t("servicePrices").where("consultantUsername", cs.getString("providerName"))) {
				if ("f2f".equals(p.getString("commMode"))) {
					price = p;
				}
			}
			String body = "<p>咨询师：" + esc(st.alias(cs.getString("providerName"))) + "</p><p>来访者：" + esc(st.alias(cs.getString("customerName")))
					+ "</p><p>状态：" + esc(cs.getString("state")) + "</p><p>费用：" + esc(cs.getString("price")) + " 元</p><p>地点："
					+ esc(price == null ? "" : price.getString("site")) + "</p>";
			return page("面对面咨询", body, null);
		});

		// ---- courses ----

		s.open("GET", "/warm/course/course_list.html", ex -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject c : st.t("courses").all()) {
				b.append("<li><a href='/warm/course/course_detail.html?courseId=").append(c.getLongValue("id")).append("'>")
						.append(esc(c.getString("name"))).append("</a></li>");
			}
			return page("课程", b.append("</ul>").toString(), null);
		});

		BackendServer.Handler course = ex -> {
			JSONObject c = need(st.t("courses").get(ex.q("courseId")), "课程不存在");
			StringBuilder b = new StringBuilder("<p>").append(esc(c.getString("description"))).append("</p><ol>");
			JSONArray items = c.getJSONArray("items");
			for (int i = 0; items != null && i < items.size(); i++) {
				JSONObject it = items.getJSONObject(i);
				b.append("<li><a href='/warm/course/course_play.html?itemId=").append(it.getLongValue("id")).append("&amp;courseId=")
						.append(c.getLongValue("id")).append("'>").append(esc(it.getString("name"))).append("</a></li>");
			}
			return page(c.getString("name"), b.append("</ol>").toString(), null);
		};
		s.open("GET", "/warm/course/course_detail.html", course);
		s.open("GET", "/warm/course/course_own.html", course);

		s.open("GET", "/warm/course/course_play.html", ex -> {
			long itemId = Store.toLong(ex.q("itemId"), -1);
			for (JSONObject c : st.t("courses").all()) {
				JSONArray items = c.getJSONArray("items");
				for (int i = 0; items != null && i < items.size(); i++) {
					JSONObject it = items.getJSONObject(i);
					if (it.getLongValue("id") == itemId) {
						return page(it.getString("name"), "<p class='meta'>" + esc(c.getString("name")) + "</p><audio controls src='"
								+ esc(it.getString("media")) + "'></audio>", null);
					}
				}
			}
			throw new Fail(404, "课程内容不存在");
		});
	}

	// ---- helpers ----

	/** Magazine items carry a day offset in the seed; give them real dates (yyyyMMdd) from today. */
	private static void datedIssues(Store st) {
		for (JSONObject i : st.t("sifts").all()) {
			if (i.getString("date") == null) {
				i.put("date", today(i.getIntValue("dayOffset")));
			}
		}
	}

	private static String today(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** The items of the latest issue on or before the date. */
	private static List<JSONObject> issue(Store st, String date) {
		String best = null;
		for (JSONObject i : st.t("sifts").all()) {
			String d = i.getString("date");
			if (d.compareTo(date) <= 0 && (best == null || d.compareTo(best) > 0)) {
				best = d;
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (best != null) {
			out.addAll(st.t("sifts").where("date", best));
		}
		return out;
	}

	private static boolean collected(Store st, String username, long siftId) {
		for (JSONObject c : st.t("collections").where("username", username)) {
			if (c.getLongValue("siftId") == siftId) {
				return true;
			}
		}
		return false;
	}

	/** Pages get the session from the cookie or from the raw "sid=..." the app appends to the URL. */
	private static JSONObject pageUser(Store st, Ex ex) {
		return ex.user != null ? ex.user : st.sessionUser(ex.q("sid"));
	}

	private static String sidParam(Ex ex) {
		return Store.blank(ex.q("sid")) ? "" : "&amp;sid=" + esc(ex.q("sid"));
	}

	private static JSONObject need(JSONObject o, String msg) {
		if (o == null) {
			throw new Fail(404, msg);
		}
		return o;
	}

	/** A minimal page; state, when given, is reported to the app's test bridge (nuanApp.stateChange). */
	private static Reply page(String title, String body, String state) {
		String script = state == null ? ""
				: "<script>if(window.nuanApp&&nuanApp.stateChange){nuanApp.stateChange(JSON.stringify({stateCode:'" + state
						+ "'}))}</script>";
		return Reply.html("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
				+ "img{max-width:100%}.card{border-bottom:1px solid #eee;padding:8px 0}.meta{color:#999;font-size:12px}</style>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + body + script + "</body></html>");
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
