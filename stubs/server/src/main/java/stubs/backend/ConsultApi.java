/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: consultants, schedules, consulting bookings and records, summaries,
 * chat logs and voice recordings, comments and labels, recommendations and the Agora keys.
 */
package stubs.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;

final class ConsultApi {

	private static final long SLOT = 30 * 60 * 1000L;
	private static final long PAY_TIMEOUT = 30 * 60 * 1000L;

	private ConsultApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;
		workHours(st, 14);

		BackendServer.Handler experts = ex -> {
			boolean forTest = ex.path.endsWith("/for-test");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.t("consultants").all()) {
				if (c.getIntValue("isExpert") == 1 && c.getIntValue("isDeleted") == 0 && (forTest || c.getIntValue("isTester") == 0)) {
					JSONObject u = st.userByName(c.getString("username"));
					out.add(Store.obj("username", c.getString("username"), "name", c.getString("name"), "photo",
							u == null ? null : u.getString("photo"), "descr", c.getString("descr"), "expertLevel",
							c.getIntValue("expertLevel")));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		};
		s.open("GET", "/public/consultant/expert-list", experts);
		s.open("GET", "/public/consultant/expert-list/for-test", experts);

		BackendServer.Handler list = ex -> {
			boolean forTest = ex.path.endsWith("/for-test");
			String kw = ex.q("keyword");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.t("consultants").all()) {
				// experts have their own list (the app draws a listed expert from the expert-list entry)
				if (c.getIntValue("isDeleted") != 0 || c.getIntValue("isExpert") == 1 || (!forTest && c.getIntValue("isTester") != 0)) {
					continue;
				}
				JSONObject u = st.userByName(c.getString("username"));
				String text = c.getString("name") + " " + c.getString("descr") + " " + c.getString("specialty") + " "
						+ c.getString("primaryField") + " " + (u == null ? "" : u.getString("alias"));
				if (Store.blank(kw) || text.contains(kw.trim())) {
					out.add(consultantUser(st, c, ex.user));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		};
		s.open("GET", "/public/consultant/list", list);
		s.open("GET", "/public/consultant/list/for-test", list);

		s.open("GET", "/public/consultant/get-by-username/{username}", ex -> {
			JSONObject c = st.t("consultants").first("username", ex.v("username"));
			if (c == null) {
				throw new Fail(404, "不是咨询师");
			}
			return consultantUser(st, c, ex.user);
		});

		s.user("GET", "/public/consultant/{username}/get-realtime-info", ex -> {
			JSONObject c = st.t("consultants").first("username", ex.v("username"));
			if (c == null) {
				throw new Fail(404, "不是咨询师");
			}
			JSONObject mix = price(st, c.getString("username"), "mix");
			if (mix == null) {
				throw new Fail(501, "该咨询师暂不提供这项服务");
			}
			boolean vol = mix.getIntValue("isVoluntary") == 1 && mix.getIntValue("availableVolCount") > 0;
			return Store.obj("price", vol ? "0" : unit(mix), "state", c.getString("state"), "isVoluntary", vol ? 1 : 0,
					"statusCode", vol ? "isVoluntary" : "ok", "msg", vol ? "该咨询师今天有义诊名额" : "价格未变化");
		});

		s.user("POST", "/backend/consultant/{username}/state/{state}", ex -> {
			JSONObject c = st.t("consultants").first("username", ex.v("username"));
			if (c == null || !ex.myName().equals(ex.v("username"))) {
				throw new Fail(403, "只能修改自己的状态");
			}
			c.put("state", ex.v("state"));
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/service-scheduler/list", ex -> {
			String name = ex.q("consultantUsername");
			if (st.t("consultants").first("username", name) == null) {
				throw new Fail(404, "不是咨询师");
			}
			Date start = Store.parse(ex.q("startDate"));
			if (start == null) {
				throw new Fail(501, "开始日期无效");
			}
			return slots(st, name, start, Math.min(Math.max(ex.qi("dateCount", 7), 1), 31));
		});

		s.user("POST", "/public/service-scheduler/save", ex -> {
			if (st.t("consultants").first("username", ex.myName()) == null) {
				throw new Fail(403, "不是咨询师");
			}
			for (Object o : ex.array()) {
				JSONObject sc = (JSONObject) o;
				String startTime = sc.getString("startTime");
				if (Store.parse(startTime) == null) {
					continue;
				}
				JSONObject row = null;
				for (JSONObject r : st.t("schedules").where("username", ex.myName())) {
					if (startTime.equals(r.getString("startTime"))) {
						row = r;
					}
				}
				if (sc.getIntValue("toWork") == 1 && row == null) {
					st.t("schedules").add(Store.obj("username", ex.myName(), "startTime", startTime));
				} else if (sc.getIntValue("toWork") != 1 && row != null) {
					st.t("schedules").remove(row.get("id"));
				}
			}
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/consulting-service/get-last-one", ex -> {
			JSONObject last = null;
			for (JSONObject cs : st.t("consultings").where("customerName", ex.myName())) {
				last = cs;
			}
			// the face-to-face form fills in (and writes into) the visitor details of the last booking, else the user's own
			JSONObject out = last == null ? new JSONObject() : view(st, last, ex.user);
			if (out.getJSONObject("character") == null) {
				out.put("character", Store.obj("cellPhone", ex.me().getString("cellPhone"), "sex", ex.me().getString("sex")));
			}
			return out;
		});

		s.user("POST", "/public/consulting-service/post", ex -> book(st, ex));

		s.user("POST", "/public/consulting-service/character/update", ex -> {
			JSONObject b = ex.json();
			String phone = b.getString("cellPhone");
			if (Store.blank(phone)) {
				throw new Fail(501, "手机号不能为空");
			}
			Object id = b.containsKey("consultingId") ? b.get("consultingId") : b.get("id");
			if ("test".equals(b.getString("type"))) {
				JSONObject p = st.t("testPurchases").get(id);
				if (p == null || !ex.myName().equals(p.getString("username"))) {
					throw new Fail(404, "测试订单不存在");
				}
				p.put("cellPhone", phone);
			} else {
				JSONObject cs = party(st, ex, id);
				JSONObject ch = cs.getJSONObject("character");
				if (ch == null) {
					ch = new JSONObject();
					cs.put("character", ch);
				}
				ch.put("cellPhone", phone);
			}
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/consulting-service/{side}/my-list", ex -> {
			boolean provider = "provider".equals(ex.v("side"));
			String type = ex.q("type");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject cs : DreamApi.reversed(st.t("consultings").all())) {
				timeout(st, cs);
				boolean mine = provider ? ex.myName().equals(cs.getString("providerName")) && !"submitted".equals(cs.getString("state"))
						&& !"canceled-by-pay-timeout".equals(cs.getString("state"))
						: ex.myName().equals(cs.getString("customerName")) && cs.getIntValue("isDeleted") == 0;
				if (mine && (Store.blank(type) || "all".equals(type) || type.equals(cs.getString("type")))) {
					out.add(record(st, cs, ex.user));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.user("POST", "/public/consulting-service/summary", ex -> {
			JSONObject b = ex.json();
			JSONObject cs = st.t("consultings").get(b.get("id"));
			if (cs == null || !ex.myName().equals(cs.getString("providerName"))) {
				throw new Fail(404, "咨询不存在");
			}
			if (Store.blank(b.getString("summary"))) {
				throw new Fail(501, "总结不能为空");
			}
			cs.put("summary", b.getString("summary"));
			cs.put("summaryTime", Store.now());
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/consulting-service/summary/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject cs : DreamApi.reversed(st.t("consultings").where("providerName", ex.q("username")))) {
				if (!Store.blank(cs.getString("summary"))) {
					out.add(Store.obj("providerName", cs.getString("providerName"), "provider",
							st.userView(cs.getString("providerName"), ex.user), "createTime", cs.getString("summaryTime"), "summary",
							cs.getString("summary")));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.user("GET", "/public/consulting-service/{id}", ex -> record(st, party(st, ex, ex.v("id")), ex.user));

		s.user("POST", "/public/consulting-service/{id}/delete", ex -> {
			JSONObject cs = st.t("consultings").get(ex.v("id"));
			if (cs == null || !ex.myName().equals(cs.getString("customerName"))) {
				throw new Fail(404, "咨询不存在");
			}
			timeout(st, cs);
			String state = cs.getString("state");
			if ("paid".equals(state) || "providing".equals(state)) {
				throw new Fail(501, "咨询尚未结束，不能删除");
			}
			cs.put("isDeleted", 1);
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/consulting-service/{id}/start", ex -> {
			JSONObject cs = party(st, ex, ex.v("id"));
			if ("paid".equals(cs.getString("state"))) {
				cs.put("state", "providing");
				cs.put("startTime", Store.now());
			} else if (!"providing".equals(cs.getString("state"))) {
				throw new Fail(501, "当前状态不能开始咨询");
			}
			return "true";
		});

		s.user("POST", "/public/consulting-service/{id}/end", ex -> {
			JSONObject cs = party(st, ex, ex.v("id"));
			String state = cs.getString("state");
			if (!"paid".equals(state) && !"providing".equals(state)) {
				throw new Fail(501, "当前状态不能结束咨询");
			}
			cs.put("state", "provided");
			if (cs.getString("startTime") == null) {
				cs.put("startTime", Store.now());
			}
			cs.put("endTime", Store.now());
			long id = cs.getLongValue("id");
			JSONObject extras = Store.obj("customerUsername", cs.getString("customerName"), "providerName", cs.getString("providerName"));
			st.notify(cs.getString("customerName"), "toCommentConsulting", "咨询已结束", "咨询已结束，请为本次咨询评价", id,
					"ConsultingService", extras, cs.getString("providerName"));
			if (!"0".equals(ex.q("notifyConsultant")) || ex.myName().equals(cs.getString("customerName"))) {
				st.notify(cs.getString("providerName"), "to_summary_consulting", "咨询已结束", "咨询已结束，请填写咨询总结", id,
						"ConsultingService", extras, cs.getString("customerName"));
			}
			return "true";
		});

		s.user("POST", "/public/consulting-service/{id}/chatlog/upload", ex -> {
			JSONObject cs = party(st, ex, ex.v("id"));
			byte[] file = multipartFile(ex);
			String path = "/upload/chatlog/" + cs.getLongValue("id") + "-" + Store.token(6) + ".txt";
			st.putFile(path, file, "text/plain;charset=utf-8");
			st.t("chatlogFiles").add(Store.obj("serviceId", cs.getLongValue("id"), "username", ex.myName(), "path", path,
					"createTime", Store.now()));
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/chatlog", ex -> {
			JSONObject b = ex.json();
			JSONObject cs = party(st, ex, b.get("serviceId"));
			JSONObject m = ImApi.newMessage(b.getString("fromUser"), b.getString("toUser"));
			for (String k : new String[] { "uuid", "serviceType", "type", "chatType", "bodyType", "bodyMsg", "bodyLength", "msgId" }) {
				if (b.get(k) != null) {
					m.put(k, b.getString(k));
				}
			}
			m.put("serviceId", cs.getLongValue("id"));
			m.put("read", true);
			st.t("messages").add(m);
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/chatlog/voice/{serviceId}/list", ex -> {
			JSONObject cs = party(st, ex, ex.v("serviceId"));
			JSONArray urls = new JSONArray();
			for (JSONObject r : st.t("recordings").where("channelName", cs.getLongValue("id"))) {
				urls.add(r.getString("url"));
			}
			JSONObject out = new JSONObject();
			out.put(cs.getString("providerName"), urls);
			out.put(cs.getString("customerName"), urls);
			return out;
		});

		BackendServer.Handler history = ex -> {
			String body = ex.body();
			String from = field(body, "fromUser");
			String to = field(body, "toUser");
			if (!ex.myName().equals(from) && !ex.myName().equals(to)) {
				throw new Fail(403, "只能查看自己的聊天记录");
			}
			long before = Store.toLong(field(body, "createTime"), 0);
			long serviceId = Store.toLong(field(body, "serviceId"), 0);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : DreamApi.reversed(st.t("messages").all())) {
				boolean pair = (from.equals(m.getString("fromUser")) && to.equals(m.getString("toUser")))
						|| (to.equals(m.getString("fromUser")) && from.equals(m.getString("toUser")));
				if (pair && (before <= 0 || m.getLongValue("createTime") <= before)
						&& (serviceId == 0 || serviceId == m.getLongValue("serviceId"))) {
					out.add(ImApi.view(m));
				}
			}
			return Store.page(out, ex.qi("pageNumber", 1), ex.qi("pageSize", 20));
		};
		s.user("POST", "/public/chatlog/list", history);
		s.user("POST", "/public/chatlog/service/list", history);

		s.user("GET", "/public/chatlog/detail/{id}", ex -> {
			JSONObject m = st.t("messages").get(ex.v("id"));
			if (m == null || (!ex.myName().equals(m.getString("fromUser")) && !ex.myName().equals(m.getString("toUser")))) {
				throw new Fail(404, "消息不存在");
			}
			JSONArray out = new JSONArray();
			if (m.getString("bodyUrl") != null) {
				out.add(Store.obj("id", m.getLongValue("id"), "bodyLength", m.getString("bodyLength"), "bodyUrl", m.getString("bodyUrl"),
						"fileName", m.getString("fileName"), "imageType", 1));
				out.add(Store.obj("id", m.getLongValue("id"), "bodyLength", m.getString("bodyLength"), "bodyUrl", m.getString("bodyUrl"),
						"fileName", m.getString("fileName"), "imageType", 2));
			}
			return out;
		});

		s.user("GET", "/public/service-comment/service-id/{id}/service-type/{type}", ex -> {
			JSONObject c = commentOf(st, ex.vl("id"), ex.v("type"));
			return c == null ? "null" : commentView(st, c, ex.user);
		});

		s.open("GET", "/public/service-comment/get-user-list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : DreamApi.reversed(st.t("comments").where("providerName", ex.q("username")))) {
				out.add(commentView(st, c, ex.user));
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/service-comment/labels", ex -> Store.page(st.t("labels").all(), ex.qi("pageNum", 1),
				ex.qi("pageSize", 10)));

		s.user("POST", "/public/recommend/consultant/add", ex -> {
			JSONObject b = ex.json();
			if (!ex.myName().equals(b.getString("providerName"))) {
				throw new Fail(403, "只有咨询师本人可以推荐");
			}
			b.remove("id");
			b.put("createTime", Store.now());
			return st.t("recommends").add(b);
		});

		s.user("GET", "/public/agora/user/auth", ex -> {
			party(st, ex, ex.q("channelName"));
			return Store.obj("key", agoraKey(st, "user", ex.q("channelName"), ex.q("uid")));
		});
		s.user("GET", "/public/agora/user/token", ex -> Store.obj("key", agoraKey(st, "login", ex.myName(), "0")));
		s.user("GET", "/public/agora/server/auth", ex -> {
			party(st, ex, ex.q("channelName"));
			return Store.obj("key", agoraKey(st, "server", ex.q("channelName"), ex.q("uid")));
		});

		s.open("POST", "/agora/recording/record", ex -> {
			JSONObject b = ex.json();
			String channel = b.getString("channelName");
			if (Store.blank(channel) || !agoraKey(st, "user", channel, b.getString("uid")).equals(b.getString("channelKey"))) {
				throw new Fail(403, "channelKey 无效");
			}
			String path = "/upload/voice/" + channel + "-" + b.getString("uid") + "-" + Store.token(6) + ".wav";
			st.putFile(path, Store.wav(3, 330), "audio/wav");
			String base = ex.base();
			st.t("recordings").add(Store.obj("channelName", channel, "uid", b.getString("uid"), "url", base + path, "createTime",
					Store.now()));
			return Store.obj("result", "recording");
		});
	}

	// ---- consultants ----

	static JSONObject consultantUser(Store st, JSONObject c, JSONObject viewer) {
		String name = c.getString("username");
		JSONObject o = new JSONObject();
		o.put("user", st.userView(name, viewer));
		o.put("consultant", consultantView(c));
		JSONArray days = new JSONArray();
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (JSONObject r : st.t("schedules").where("username", name)) {
			Date d = Store.parse(r.getString("startTime"));
			if (d != null && d.after(new Date())) {
				String day = r.getString("startTime").substring(0, 10);
				count.put(day, count.containsKey(day) ? count.get(day) + 1 : 1);
			}
		}
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			days.add(Store.obj("availableDay", e.getKey(), "count", e.getValue()));
		}
		o.put("consAvailableDayList", days);
		o.put("servicePriceList", st.t("servicePrices").where("consultantUsername", name));
		JSONArray ongoing = new JSONArray();
		for (JSONObject cs : st.t("consultings").where("providerName", name)) {
			// the home page looks here for the viewer's own submitted (to pay) or paid / running booking
			timeout(st, cs);
			String state = cs.getString("state");
			if ("submitted".equals(state) || "paid".equals(state) || "providing".equals(state)) {
				ongoing.add(view(st, cs, viewer));
			}
		}
		o.put("ongoingService", ongoing);
		return o;
	}

	/** The Consultant entity (without the seed-only working hours). */
	static JSONObject consultantView(JSONObject c) {
		JSONObject v = Store.copy(c);
		v.remove("workHours");
		return v;
	}

	/** Seeds each consultant's working slots for the coming days from the "workHours" ranges. */
	private static void workHours(Store st, int days) {
		for (JSONObject c : st.t("consultants").all()) {
			JSONArray ranges = c.getJSONArray("workHours");
			for (int d = 0; ranges != null && d < days; d++) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, d);
				String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
				for (Object r : ranges) {
					Date from = Store.parse(date + " " + ((JSONArray) r).getString(0));
					Date to = Store.parse(date + " " + ((JSONArray) r).getString(1));
					for (long t = from.getTime(); t < to.getTime(); t += SLOT) {
						st.t("schedules").add(Store.obj("username", c.getString("username"), "startTime", Store.fmt(new Date(t))));
					}
				}
			}
		}
	}

	private static JSONObject price(Store st, String username, String mode) {
		for (JSONObject p : st.t("servicePrices").where("consultantUsername", username)) {
			if (mode.equals(p.getString("commMode"))) {
				return p;
			}
		}
		return null;
	}

	private static String unit(JSONObject price) {
		return Store.money(price.getString("salePrice") != null ? price.getString("salePrice") : price.getString("price"))
				.toPlainString();
	}

	// ---- schedules and bookings ----

	private static JSONArray slots(Store st, String consultant, Date startDay, int days) {
		JSONArray out = new JSONArray();
		Calendar c = Calendar.getInstance();
		c.setTime(startDay);
		long now = System.currentTimeMillis();
		for (int d = 0; d < days; d++) {
			Calendar slot = (Calendar) c.clone();
			slot.add(Calendar.DAY_OF_MONTH, d);
			slot.set(Calendar.HOUR_OF_DAY, 8);
			slot.set(Calendar.MINUTE, 0);
			slot.set(Calendar.SECOND, 0);
			slot.set(Calendar.MILLISECOND, 0);
			for (int i = 0; i < 28; i++) {
				long start = slot.getTimeInMillis();
				int reserved = reserved(st, consultant, start) ? 1 : 0;
				int buffer = reserved == 0 && reserved(st, consultant, start - SLOT) ? 1 : 0;
				out.add(Store.obj("startTime", Store.fmt(new Date(start)), "endTime", Store.fmt(new Date(start + SLOT)), "toWork",
						works(st, consultant, start) ? 1 : 0, "reserved", reserved, "isBuffer", buffer, "isTimeOut",
						start <= now ? 1 : 0, "isSelected", 0));
				slot.add(Calendar.MINUTE, 30);
			}
		}
		return out;
	}

	private static boolean works(Store st, String consultant, long start) {
		String t = Store.fmt(new Date(start));
		for (JSONObject r : st.t("schedules").where("username", consultant)) {
			if (t.equals(r.getString("startTime"))) {
				return true;
			}
		}
		return false;
	}

	/** True when a live booking of the consultant covers the 30-minute slot starting at start. */
	private static boolean reserved(Store st, String consultant, long start) {
		for (JSONObject cs : st.t("consultings").where("providerName", consultant)) {
			timeout(st, cs);
			String state = cs.getString("state");
			if (!"submitted".equals(state) && !"paid".equals(state) && !"providing".equals(state)) {
				continue;
			}
			Date a = Store.parse(cs.getString("expectedStartTime"));
			Date b = Store.parse(cs.getString("expectedEndTime"));
			if (a != null && b != null && start >= a.getTime() && start < b.getTime()) {
				return true;
			}
		}
		return false;
	}

	/** An unpaid booking older than the payment timeout releases its slots; a paid one starts at its booked time. */
	private static void timeout(Store st, JSONObject cs) {
		Date due = Store.parse(cs.getString("expectedStartTime"));
		if ("paid".equals(cs.getString("state")) && due != null && due.getTime() <= System.currentTimeMillis()) {
			cs.put("state", "providing");
			cs.put("startTime", Store.fmt(due));
		}
		Date created = Store.parse(cs.getString("createTime"));
		if ("submitted".equals(cs.getString("state")) && created != null
				&& System.currentTimeMillis() - created.getTime() > PAY_TIMEOUT) {
			cs.put("state", "canceled-by-pay-timeout");
			JSONObject o = PayApi.orderFor(st, "consulting", cs.getLongValue("id"));
			if (o != null && "unpaid".equals(o.getString("state"))) {
				o.put("state", "canceled");
			}
		}
	}

	private static JSONObject book(Store st, Ex ex) {
		JSONObject b = ex.json();
		String me = ex.myName();
		String provider = b.getString("providerName");
		if (Store.blank(provider) && b.getJSONObject("consultant") != null) {
			provider = b.getJSONObject("consultant").getString("username");
		}
		JSONObject c = st.t("consultants").first("username", provider);
		if (c == null) {
			throw new Fail(501, "咨询师不存在");
		}
		if (provider.equals(me)) {
			throw new Fail(501, "不能预约自己");
		}
		String type = b.getString("type");
		JSONObject price = price(st, provider, type == null ? "" : type);
		if (price == null) {
			throw new Fail(501, "该咨询师暂不提供这项服务");
		}
		JSONObject cs = new JSONObject();
		BigDecimal total;
		boolean vol = false;
		if ("f2f".equals(type) || "im".equals(type)) {
			total = Store.money(unit(price));
		} else {
			Date a = Store.parse(b.getString("expectedStartTime"));
			Date e = Store.parse(b.getString("expectedEndTime"));
			if (a == null || e == null || !e.after(a) || a.getTime() <= System.currentTimeMillis()) {
				throw new Fail(501, "请选择有效的预约时间");
			}
			for (long t = a.getTime(); t < e.getTime(); t += SLOT) {
				if (!works(st, provider, t) || reserved(st, provider, t)) {
					throw new Fail(501, "所选时间已被预约或咨询师不在岗，请重新选择");
				}
			}
			long minutes = (e.getTime() - a.getTime()) / 60000;
			vol = b.getIntValue("isVoluntary") == 1 && "mix".equals(type) && price.getIntValue("isVoluntary") == 1
					&& price.getIntValue("availableVolCount") > 0;
			total = vol ? BigDecimal.ZERO : Store.money(unit(price)).multiply(new BigDecimal(minutes));
			if (vol) {
				price.put("availableVolCount", price.getIntValue("availableVolCount") - 1);
			}
			cs.put("expectedStartTime", Store.fmt(a));
			cs.put("expectedEndTime", Store.fmt(e));
		}
		for (String k : new String[] { "items", "character", "content" }) {
			if (b.get(k) != null) {
				cs.put(k, b.get(k));
			}
		}
		cs.put("type", type);
		cs.put("customerName", me);
		cs.put("providerName", provider);
		cs.put("price", total.setScale(2).toPlainString());
		cs.put("isVoluntary", vol ? 1 : 0);
		cs.put("state", "submitted");
		cs.put("isDeleted", 0);
		cs.put("createTime", Store.now());
		st.t("consultings").add(cs);
		JSONObject order = PayApi.newOrder(st, "consulting", cs.getLongValue("id"), me, provider, cs.getString("price"));
		cs.put("orderId", order.getLongValue("id"));
		return order;
	}

	/** Called when the booking's order is paid. */
	static void paid(Store st, JSONObject cs) {
		cs.put("state", "paid");
		long id = cs.getLongValue("id");
		JSONObject extras = Store.obj("customerUsername", cs.getString("customerName"), "providerName", cs.getString("providerName"));
		st.notify(cs.getString("providerName"), "service_paid", "新的咨询预约", "有用户预约了你的咨询，请按时开始", id,
				"ConsultingService", extras, cs.getString("customerName"));
		st.notify(cs.getString("customerName"), "service_paid", "预约成功", "你的咨询预约已支付成功", id, "ConsultingService", extras,
				cs.getString("providerName"));
	}

	private static JSONObject party(Store st, Ex ex, Object id) {
		JSONObject cs = st.t("consultings").get(id);
		String me = ex.myName();
		if (cs == null || (!me.equals(cs.getString("customerName")) && !me.equals(cs.getString("providerName")))) {
			throw new Fail(404, "咨询不存在");
		}
		timeout(st, cs);
		return cs;
	}

	/** Test hook: the booked time of a booking comes now (its window moves to start a second ago). */
	static boolean bookedTimeComes(Store st, long serviceId) {
		JSONObject cs = st.t("consultings").get(serviceId);
		Date a = cs == null ? null : Store.parse(cs.getString("expectedStartTime"));
		Date e = cs == null ? null : Store.parse(cs.getString("expectedEndTime"));
		if (a == null || e == null) {
			return false;
		}
		long now = System.currentTimeMillis() - 1000;
		cs.put("expectedStartTime", Store.fmt(new Date(now)));
		cs.put("expectedEndTime", Store.fmt(new Date(now + e.getTime() - a.getTime())));
		timeout(st, cs);
		return true;
	}

	static JSONObject view(Store st, JSONObject cs, JSONObject viewer) {
		JSONObject v = Store.copy(cs);
		v.put("customer", st.userView(cs.getString("customerName"), viewer));
		v.put("provider", st.userView(cs.getString("providerName"), viewer));
		JSONObject c = st.t("consultants").first("username", cs.getString("providerName"));
		if (c != null) {
			v.put("consultant", consultantView(c));
		}
		return v;
	}

	static JSONObject record(Store st, JSONObject cs, JSONObject viewer) {
		JSONObject r = new JSONObject();
		r.put("consultingService", view(st, cs, viewer));
		JSONObject order = PayApi.orderFor(st, "consulting", cs.getLongValue("id"));
		if (order != null) {
			r.put("order", order);
			JSONObject pay = PayApi.paymentOf(st, order);
			if (pay != null) {
				r.put("payment", pay);
			}
		}
		return r;
	}

	// ---- comments ----

	static JSONObject commentOf(Store st, long serviceId, String type) {
		for (JSONObject c : st.t("comments").where("serviceId", serviceId)) {
			if (c.getString("serviceType").equals(type == null ? "dream" : type)) {
				return c;
			}
		}
		return null;
	}

	/** POST /public/dream-service/{id}/comment, for dreams and (serviceType "consulting") bookings. */
	static JSONObject comment(Store st, Ex ex, long serviceId) {
		JSONObject b = ex.json();
		String type = Store.blank(b.getString("serviceType")) ? "dream" : b.getString("serviceType");
		JSONObject svc = st.t("consulting".equals(type) ? "consultings" : "dreams").get(serviceId);
		if (svc == null || !ex.myName().equals(svc.getString("customerName"))) {
			throw new Fail(506, "服务不存在");
		}
		String state = svc.getString("state");
		if (commentOf(st, serviceId, type) != null || "commented".equals(state)) {
			throw new Fail(506, "你已经评价过了");
		}
		if (!"provided".equals(state) && !"interpre-read".equals(state)) {
			throw new Fail(506, "服务完成后才能评价");
		}
		int level = b.getIntValue("level");
		if (level < 1 || level > 5) {
			throw new Fail(506, "请选择评分");
		}
		JSONObject c = Store.obj("serviceId", serviceId, "serviceType", type, "customerName", ex.myName(), "providerName",
				svc.getString("providerName"), "level", level, "content", b.getString("content"), "labels", b.getString("labels"),
				"createTime", Store.now());
		st.t("comments").add(c);
		svc.put("state", "commented");
		for (String id : (c.getString("labels") == null ? "" : c.getString("labels")).split(",")) {
			JSONObject l = st.t("labels").get(id.trim());
			if (l != null) {
				l.put("count", l.getIntValue("count") + 1);
			}
		}
		boolean dream = "dream".equals(type);
		st.notify(svc.getString("providerName"), dream ? "dream_commented" : "consulting_commented", "收到新的评价",
				"用户评价了你的服务", serviceId, dream ? "DreamService" : "ConsultingService",
				Store.obj("dreamServiceId", dream ? serviceId : null, "customerUsername", ex.myName(), "providerName",
						svc.getString("providerName")), ex.myName());
		JSONObject out = commentView(st, c, ex.user);
		JSONObject tpl = st.t("couponTemplates").get(st.config.get(dream ? "dreamCommentCouponTemplate" : "consultingCommentCouponTemplate"));
		if (tpl != null) {
			out.put("coupon", PayApi.grant(st, ex.myName(), tpl));
		}
		return out;
	}

	static JSONObject commentView(Store st, JSONObject c, JSONObject viewer) {
		JSONObject v = Store.copy(c);
		v.put("customer", st.userView(c.getString("customerName"), viewer));
		JSONArray info = new JSONArray();
		for (String id : (c.getString("labels") == null ? "" : c.getString("labels")).split(",")) {
			JSONObject l = st.t("labels").get(id.trim());
			if (l != null) {
				info.add(l);
			}
		}
		v.put("labelInfo", info);
		return v;
	}

	// ---- helpers ----

	/** A string field from the IM client's hand-built (comma-less) JSON. */
	private static String field(String body, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	/** The first file part of a multipart/form-data body. */
	private static byte[] multipartFile(Ex ex) {
		String type = ex.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			throw new Fail(400, "不是 multipart 请求");
		}
		byte[] sep = ("--" + type.substring(at + 9).trim()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		String all = new String(ex.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
		String sepText = new String(sep, java.nio.charset.StandardCharsets.ISO_8859_1);
		int start = all.indexOf(sepText);
		int headEnd = start < 0 ? -1 : all.indexOf("\r\n\r\n", start);
		int end = headEnd < 0 ? -1 : all.indexOf("\r\n" + sepText, headEnd);
		if (end < 0) {
			throw new Fail(400, "没有文件");
		}
		return all.substring(headEnd + 4, end).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** A server-computed Agora-style key: version, app id and an HMAC of the grant. */
	static String agoraKey(Store st, String kind, String channel, String uid) {
		return "006" + st.config.getString("agoraAppId") + UserApi.sign(st, kind + ":" + channel + ":" + uid);
	}
}
