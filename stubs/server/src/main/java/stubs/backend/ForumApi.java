/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: the forum (parts, posts, replies, "warm" praise, thanks, deletes) and
 * the forum announcement.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;

/**
 * Registers the forum handlers, keeping posts, replies, praises and thanks as Store rows. Posts
 * and replies are deleted only by setting isDeleted, so every read passes its rows through live.
 * Posting and replying first pass writer (an active account with a nickname) and clean (the
 * sensitiveWords list in config). A reply raises the post's replyCount and updateTime, which
 * orders the post list, and notifies the addressee unless the reply is to oneself. Praise and
 * thanks are toggles: a body flag of 1 adds the caller's row once and raises the count, and 0
 * removes it and lowers the count, never below zero.
 */
final class ForumApi {

	private ForumApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.open("GET", "/public/bbs-part/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : st.t("forumParts").all()) {
				JSONObject v = Store.copy(p);
				JSONObject latest = null;
				int hot = 0;
				for (JSONObject post : live(st.t("posts").where("partCode", p.getString("code")))) {
					latest = post;
					hot += 1 + post.getIntValue("replyCount") + post.getIntValue("praiseCount");
				}
				if (latest != null) {
					v.put("postTitle", latest.getString("title"));
					v.put("latestContent", latest.getString("content"));
					v.put("alias", st.alias(latest.getString("createUser")));
				}
				v.put("hotrank", String.valueOf(hot));
				out.add(v);
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/bbs-post/list", ex -> {
			String code = ex.q("type");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : byUpdate(live(st.t("posts").all()))) {
				if (Store.blank(code) || code.equals(p.getString("partCode"))) {
					out.add(postView(st, p, ex.user));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/bbs-post/user-list", ex -> {
			Date before = Store.parse(ex.q("createTime"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : DreamApi.reversed(live(st.t("posts").where("createUser", ex.q("username"))))) {
				Date created = Store.parse(p.getString("createTime"));
				if (before == null || (created != null && created.before(before))) {
					out.add(postView(st, p, ex.user));
				}
			}
			return Store.page(out, 1, ex.qi("count", 10));
		});

		s.user("POST", "/public/bbs-post/post", ex -> {
			JSONObject me = writer(st, ex);
			JSONObject b = ex.json();
			JSONObject part = st.t("forumParts").first("code", b.getString("partCode"));
			if (part == null) {
				throw new Fail(601, "请选择话题");
			}
			if (Store.blank(b.getString("title")) || Store.blank(b.getString("content"))) {
				throw new Fail(601, "标题和内容不能为空");
			}
			clean(st, b.getString("title") + b.getString("content"));
			String now = Store.now();
			JSONObject p = Store.obj("partCode", part.getString("code"), "createUser", me.getString("username"), "title",
					b.getString("title"), "content", b.getString("content"), "type", "BbsPost", "replyCount", 0, "praiseCount", 0,
					"createTime", now, "updateTime", now, "isDeleted", 0);
			st.t("posts").add(p);
			return Store.obj("status", "true", "id", p.getLongValue("id"));
		});

		s.open("GET", "/public/bbs-post/{id}", ex -> {
			JSONObject p = st.t("posts").get(ex.v("id"));
			if (p == null || p.getIntValue("isDeleted") != 0) {
				throw new Fail(404, "帖子不存在。");
			}
			JSONObject v = postView(st, p, ex.user);
			boolean praised = ex.user != null && praised(st, p.getLongValue("id"), ex.myName()) != null;
			v.put("hasPraise", praised ? "YES" : "NO");
			return v;
		});

		s.open("GET", "/public/bbs-post/{id}/bbs-reply/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : live(st.t("replies").where("postId", ex.vl("id")))) {
				out.add(replyView(st, r, ex.user));
			}
			return Store.listBody(Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10)));
		});

		s.user("POST", "/public/bbs-post/{id}/reply", ex -> {
			JSONObject me = writer(st, ex);
			JSONObject p = st.t("posts").get(ex.v("id"));
			if (p == null || p.getIntValue("isDeleted") != 0) {
				throw new Fail(601, "帖子不存在。");
			}
			JSONObject b = ex.json();
			if (Store.blank(b.getString("content"))) {
				throw new Fail(601, "回复内容不能为空");
			}
			clean(st, b.getString("content"));
			String to = Store.blank(b.getString("replyToUser")) ? p.getString("createUser") : b.getString("replyToUser");
			JSONObject r = Store.obj("postId", p.getLongValue("id"), "partCode", p.getString("partCode"), "createUser",
					me.getString("username"), "replyToUser", to, "content", b.getString("content"), "thanksCount", 0, "createTime",
					Store.now(), "isDeleted", 0);
			st.t("replies").add(r);
			p.put("replyCount", p.getIntValue("replyCount") + 1);
			p.put("updateTime", Store.now());
			if (!to.equals(me.getString("username"))) {
				boolean toPost = to.equals(p.getString("createUser"));
				st.notify(to, "message_new_reply", "你收到了新的回复", b.getString("content"), p.getLongValue("id"), "BbsPost",
						Store.obj("postId", p.getLongValue("id"), "replyToType", toPost ? "BbsPost" : "BbsReply"), me.getString("username"));
			}
			return Store.obj("postId", p.getLongValue("id"), "id", r.getLongValue("id"), "thanksCount", "0", "createTime",
					r.getString("createTime"), "partCode", r.getString("partCode"));
		});

		s.user("POST", "/public/bbs-post/{id}/warming", ex -> {
			JSONObject p = st.t("posts").get(ex.v("id"));
			if (p == null || p.getIntValue("isDeleted") != 0) {
				throw new Fail(404, "帖子不存在。");
			}
			JSONObject mine = praised(st, p.getLongValue("id"), ex.myName());
			boolean on = ex.json().getIntValue("warming") == 1;
			if (on && mine == null) {
				st.t("praises").add(Store.obj("postId", p.getLongValue("id"), "username", ex.myName()));
				p.put("praiseCount", p.getIntValue("praiseCount") + 1);
			} else if (!on && mine != null) {
				st.t("praises").remove(mine.get("id"));
				p.put("praiseCount", Math.max(0, p.getIntValue("praiseCount") - 1));
			}
			return Store.obj("status", "true", "praiseCount", p.getIntValue("praiseCount"));
		});

		s.user("POST", "/public/bbs-post/{postId}/bbs-reply/{replyId}/thanks", ex -> {
			JSONObject r = st.t("replies").get(ex.v("replyId"));
			if (r == null || r.getLongValue("postId") != ex.vl("postId") || r.getIntValue("isDeleted") != 0) {
				throw new Fail(404, "回复不存在");
			}
			JSONObject mine = thanked(st, r.getLongValue("id"), ex.myName());
			boolean on = ex.json().getIntValue("thanks") == 1;
			if (on && mine == null) {
				st.t("thanks").add(Store.obj("replyId", r.getLongValue("id"), "username", ex.myName()));
				r.put("thanksCount", r.getIntValue("thanksCount") + 1);
				if (!ex.myName().equals(r.getString("createUser"))) {
					st.notify(r.getString("createUser"), "message_new_thanks", "有人感谢了你的回复", r.getString("content"),
							r.getLongValue("postId"), "BbsPost", Store.obj("postId", r.getLongValue("postId"), "replyToType", "BbsReplyThanks"),
							ex.myName());
				}
			} else if (!on && mine != null) {
				st.t("thanks").remove(mine.get("id"));
				r.put("thanksCount", Math.max(0, r.getIntValue("thanksCount") - 1));
			}
			return Store.obj("status", "true", "thanksCount", r.getIntValue("thanksCount"));
		});

		s.user("POST", "/public/bbs-post/{id}/delete", ex -> {
			JSONObject p = st.t("posts").get(ex.v("id"));
			if (p == null || !ex.myName().equals(p.getString("createUser"))) {
				throw new Fail(404, "帖子不存在。");
			}
			p.put("isDeleted", 1);
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/bbs-reply/{id}/delete", ex -> {
			JSONObject r = st.t("replies").get(ex.v("id"));
			if (r == null || !ex.myName().equals(r.getString("createUser")) || r.getIntValue("isDeleted") != 0) {
				throw new Fail(404, "回复不存在");
			}
			r.put("isDeleted", 1);
			JSONObject p = st.t("posts").get(r.get("postId"));
			if (p != null) {
				p.put("replyCount", Math.max(0, p.getIntValue("replyCount") - 1));
			}
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/announcement/ann", ex -> {
			JSONObject a = st.config.getJSONObject("announcement");
			if (a == null) {
				throw new Fail(404, "没有公告");
			}
			return a;
		});
	}

	private static JSONObject postView(Store st, JSONObject p, JSONObject viewer) {
		JSONObject v = Store.copy(p);
		v.remove("isDeleted");
		v.put("postId", p.getLongValue("id"));
		v.put("instanceId", p.getLongValue("id"));
		v.put("hotrank", String.valueOf(p.getIntValue("replyCount") + p.getIntValue("praiseCount")));
		JSONObject part = st.t("forumParts").first("code", p.getString("partCode"));
		if (part != null) {
			v.put("partName", part.getString("name"));
			v.put("partColor", part.getString("color"));
		}
		JSONObject u = st.userByName(p.getString("createUser"));
		if (u != null) {
			v.put("userAlias", u.getString("alias"));
			v.put("userPhoto", u.getString("photo"));
		}
		return v;
	}

	private static JSONObject replyView(Store st, JSONObject r, JSONObject viewer) {
		JSONObject v = Store.copy(r);
		v.remove("isDeleted");
		v.put("thanksCount", String.valueOf(r.getIntValue("thanksCount")));
		JSONObject u = st.userByName(r.getString("createUser"));
		if (u != null) {
			v.put("userAlias", u.getString("alias"));
			v.put("userPhoto", u.getString("photo"));
			v.put("userTitle", u.getString("title"));
		}
		JSONObject to = st.userByName(r.getString("replyToUser"));
		if (to != null) {
			v.put("replyToAlias", to.getString("alias"));
			v.put("replyToTitle", to.getString("title"));
		}
		if (viewer != null && thanked(st, r.getLongValue("id"), viewer.getString("username")) != null) {
			v.put("hasThanks", "YES");
		}
		return v;
	}

	private static List<JSONObject> live(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (r.getIntValue("isDeleted") == 0) {
				out.add(r);
			}
		}
		return out;
	}

	private static List<JSONObject> byUpdate(List<JSONObject> rows) {
		rows.sort((a, b) -> String.valueOf(b.getString("updateTime")).compareTo(String.valueOf(a.getString("updateTime"))));
		return rows;
	}

	private static JSONObject praised(Store st, long postId, String user) {
		for (JSONObject p : st.t("praises").where("postId", postId)) {
			if (p.getString("username").equals(user)) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject thanked(Store st, long replyId, String user) {
		for (JSONObject t : st.t("thanks").where("replyId", replyId)) {
			if (t.getString("username").equals(user)) {
				return t;
			}
		}
		return null;
	}

	/** The poster: 600 for a disabled account, 601 without a nickname. */
	private static JSONObject writer(Store st, Ex ex) {
		JSONObject me = ex.me();
		if (!"active".equals(me.getString("state"))) {
			throw new Fail(600, "你的账号已被禁用，不能发帖");
		}
		if (Store.blank(me.getString("alias"))) {
			throw new Fail(601, "请先设置昵称");
		}
		return me;
	}

	private static void clean(Store st, String text) {
		if (st.config.getJSONArray("sensitiveWords") == null) {
			return;
		}
		for (Object w : st.config.getJSONArray("sensitiveWords")) {
			if (text.contains(String.valueOf(w))) {
				throw new Fail(601, "内容包含不适宜的词语，请修改后再发");
			}
		}
	}
}
