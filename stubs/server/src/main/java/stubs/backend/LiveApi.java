/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: live casts (lists, detail, start/end, paid access, latest viewers),
 * subscriptions, danmaku, gifts paid in warm coins and the "warm heart wall".
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;

/**
 * Registers the live handlers over the Store table "lives". The host starts a live with status
 * "1", which notifies its subscribers, and ends it with status "2". A fee live is bought through a
 * livePurchases row plus a PayApi order. It counts as bought only while the row is paid and
 * payTime plus validDays lies ahead, with the remaining days rounded up. Danmaku and gifts both
 * spend warm coins from the PayApi wallet and fail when the balance is short. Each gift adds its
 * price to the giver's row on the host's wall, whose order wallPlace reads. The latest viewers
 * come from the PushServer room named ROOM plus the live id.
 */
final class LiveApi {

	private LiveApi() {
	}

	/** A live's room on the push stand-in, as LiveActivity and LiveWatchActivity name it: ROOM + the live's id. */
	private static final String ROOM = "LiveCast:";

	static void register(BackendServer s) {
		final Store st = s.store;

		s.open("GET", "/public/cast-banner/list", ex -> st.t("castBanners").all());

		s.open("GET", "/public/live-cast/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject l : DreamApi.reversed(st.t("lives").all())) {
				out.add(view(st, l, ex.user));
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.user("GET", "/public/live-cast/my-fee-livecast-list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject l : DreamApi.reversed(st.t("lives").all())) {
				if (purchase(st, l, ex.myName()) != null) {
					out.add(view(st, l, ex.user));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/live-cast/detail", ex -> {
			JSONObject v = view(st, live(st, ex.q("id")), ex.user);
			// the player and the event page open these as they are: paths of this server made whole
			for (String k : new String[] { "videoSource", "webUrl" }) {
				if (v.getString(k) != null && v.getString(k).startsWith("/")) {
					v.put(k, ex.base() + v.getString(k));
				}
			}
			return v;
		});

		s.user("POST", "/public/live-cast/order", ex -> {
			JSONObject b = ex.json();
			JSONObject l = live(st, b.getString("liveId"));
			if (l.getIntValue("isFee") != 1) {
				throw new Fail(501, "这是免费直播");
			}
			if (purchase(st, l, ex.myName()) != null) {
				throw new Fail(501, "你已购买过这个直播");
			}
			String price = Store.money(l.get(l.get("salePrice") != null ? "salePrice" : "price")).toPlainString();
			if (Store.money(b.get("orderPrice")).compareTo(Store.money(price)) != 0) {
				throw new Fail(501, "价格已变化，请刷新后重试");
			}
			JSONObject p = st.t("livePurchases").add(Store.obj("username", ex.myName(), "liveId", l.getLongValue("id"), "price", price,
					"validDays", l.getIntValue("validDays"), "state", "unpaid", "createTime", Store.now()));
			return PayApi.newOrder(st, "live", p.getLongValue("id"), ex.myName(), l.getString("username"), price);
		});

		s.user("POST", "/public/live-cast/update-cellphone", ex -> {
			JSONObject b = ex.json();
			JSONObject o = st.t("orders").get(b.get("orderId"));
			if (o == null || !ex.myName().equals(o.getString("customerName")) || !"live".equals(o.getString("serviceType"))) {
				throw new Fail(404, "订单不存在");
			}
			st.t("livePurchases").get(o.get("serviceId")).put("cellPhone", b.getString("cellphone"));
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/live-cast/{id}/start", ex -> {
			JSONObject l = own(st, ex);
			JSONObject b = ex.json();
			l.put("status", "1");
			l.put("typeDescr", "直播");
			l.put("realStartTime", Store.now());
			if (!Store.blank(b.getString("thirdpartId"))) {
				l.put("thirdpartId", b.getString("thirdpartId"));
			}
			for (JSONObject sub : st.t("liveSubscriptions").where("liveId", l.getLongValue("id"))) {
				st.notify(sub.getString("username"), "live_user_start", "你预约的直播开始了", l.getString("title"),
						l.getLongValue("id"), "LiveCast", null, l.getString("username"));
			}
			return "true";
		});

		s.user("POST", "/public/live-cast/{id}/end", ex -> {
			JSONObject l = own(st, ex);
			l.put("status", "2");
			l.put("type", "playback");
			l.put("typeDescr", "回放");
			l.put("liveEndTime", Store.now());
			return "true";
		});

		s.open("GET", "/public/live-cast/{username}/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject l : DreamApi.reversed(st.t("lives").where("username", ex.v("username")))) {
				out.add(view(st, l, ex.user));
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		// the latest viewers: the users in the live's room on the push stand-in, less the host
		s.open("GET", "/public/live-cast/latest-viewer-list", ex -> {
			JSONObject l = live(st, ex.q("liveId"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (String name : stubs.push.PushServer.current().usersIn(ROOM + l.getLongValue("id"))) {
				JSONObject u = st.userByName(name);
				if (u != null && !name.equals(l.getString("username")) && out.size() < ex.qi("visitSize", 30)) {
					out.add(Store.obj("username", name, "alias", u.getString("alias"), "photo", u.getString("photo")));
				}
			}
			return out;
		});

		s.user("POST", "/public/live-comment/send-barrage", ex -> {
			JSONObject b = ex.json();
			JSONObject l = live(st, b.getString("liveId"));
			if (Store.blank(b.getString("content"))) {
				throw new Fail(501, "弹幕不能为空");
			}
			spend(st, ex.myName(), st.config.getIntValue("barrageCost"));
			st.t("liveComments").add(Store.obj("liveId", l.getLongValue("id"), "creator", ex.myName(), "alias",
					st.alias(ex.myName()), "content", b.getString("content"), "type", "barrage", "commentType", "barrage",
					"createTime", Store.now()));
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/live-comment/latest-list", ex -> {
			List<JSONObject> all = st.t("liveComments").where("liveId", live(st, ex.q("liveId")).getLongValue("id"));
			int start = Math.max(0, Math.min(ex.qi("start", 0), all.size()));
			int end = Math.min(all.size(), start + ex.qi("messageCount", 500));
			return Store.obj("liveCommentList", new ArrayList<JSONObject>(all.subList(start, end)));
		});

		s.open("GET", "/public/live-gift/list", ex -> st.t("gifts").all());

		s.user("POST", "/public/live-gift/send", ex -> {
			JSONObject b = ex.json();
			JSONObject giftReq = b.getJSONObject("livegift");
			JSONObject point = b.getJSONObject("usernuanpoint");
			JSONObject gift = giftReq == null ? null : st.t("gifts").get(giftReq.get("id"));
			if (gift == null || point == null) {
				throw new Fail(501, "礼物不存在");
			}
			JSONObject l = live(st, point.getString("id"));
			String host = l.getString("username");
			int price = gift.getIntValue("price");
			spend(st, ex.myName(), price);
			JSONObject wall = null;
			for (JSONObject w : st.t("nuanWall").where("providerName", host)) {
				if (ex.myName().equals(w.getString("username"))) {
					wall = w;
				}
			}
			if (wall == null) {
				wall = st.t("nuanWall").add(Store.obj("username", ex.myName(), "providerName", host, "nuanPoint", 0.0));
			}
			wall.put("nuanPoint", wall.getDoubleValue("nuanPoint") + price);
			st.t("giftRecords").add(Store.obj("liveId", l.getLongValue("id"), "giftId", gift.getLongValue("id"), "giftName",
					gift.getString("giftName"), "price", price, "username", ex.myName(), "providerName", host, "createTime", Store.now()));
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/nuan-wall/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject w : wall(st, ex.q("providerName"))) {
				JSONObject v = Store.copy(w);
				v.put("userAlias", st.alias(w.getString("username")));
				out.add(v);
			}
			return out;
		});

		s.user("GET", "/public/live-notice/sub", ex -> {
			JSONObject l = live(st, ex.q("liveId"));
			JSONObject sub = subscription(st, l, ex.myName());
			if (sub != null) {
				st.t("liveSubscriptions").remove(sub.get("id"));
				return Store.obj("state", "已取消预约");
			}
			st.t("liveSubscriptions").add(Store.obj("liveId", l.getLongValue("id"), "username", ex.myName(), "hostName",
					l.getString("username"), "createTime", Store.now()));
			st.notify(ex.myName(), "live_subscribe", "预约成功", "直播开始时会通知你：" + l.getString("title"), l.getLongValue("id"),
					"LiveCast", null, l.getString("username"));
			return Store.obj("state", "预约成功，直播开始时会通知你");
		});

		s.user("GET", "/public/live-notice/sub-info", ex -> Store.obj("state",
				subscription(st, live(st, ex.q("liveId")), ex.myName()) != null ? "yes" : "no"));
	}

	private static JSONObject live(Store st, Object id) {
		JSONObject l = st.t("lives").get(id);
		if (l == null) {
			throw new Fail(404, "直播不存在");
		}
		return l;
	}

	private static JSONObject own(Store st, Ex ex) {
		JSONObject l = live(st, ex.v("id"));
		if (!ex.myName().equals(l.getString("username"))) {
			throw new Fail(403, "只有主播可以操作");
		}
		return l;
	}

	/** The viewer's paid, unexpired purchase of a fee live, or null. */
	private static JSONObject purchase(Store st, JSONObject l, String username) {
		if (username == null) {
			return null;
		}
		for (JSONObject p : st.t("livePurchases").where("liveId", l.getLongValue("id"))) {
			if (username.equals(p.getString("username")) && "paid".equals(p.getString("state")) && remaining(p) > 0) {
				return p;
			}
		}
		return null;
	}

	private static int remaining(JSONObject p) {
		Date paid = Store.parse(p.getString("payTime"));
		if (paid == null) {
			return 0;
		}
		Calendar end = Calendar.getInstance();
		end.setTime(paid);
		end.add(Calendar.DAY_OF_MONTH, p.getIntValue("validDays"));
		long ms = end.getTimeInMillis() - System.currentTimeMillis();
		return ms <= 0 ? 0 : (int) ((ms + 86399999L) / 86400000L);
	}

	private static JSONObject subscription(Store st, JSONObject l, String username) {
		for (JSONObject s : st.t("liveSubscriptions").where("liveId", l.getLongValue("id"))) {
			if (username.equals(s.getString("username"))) {
				return s;
			}
		}
		return null;
	}

	/** A host's 暖心墙: the users who gave it gifts, most nuanPoint first. */
	private static List<JSONObject> wall(Store st, String host) {
		List<JSONObject> out = new ArrayList<JSONObject>(st.t("nuanWall").where("providerName", host));
		out.sort((a, b) -> Double.compare(b.getDoubleValue("nuanPoint"), a.getDoubleValue("nuanPoint")));
		return out;
	}

	/** A user's place (from 1) on the 暖心墙 of the host of push room "LiveCast:<id>"; 0 when not on it. */
	static int wallPlace(Store st, String room, String username) {
		JSONObject l = room.startsWith(ROOM) ? st.t("lives").get(room.substring(ROOM.length())) : null;
		if (l == null) {
			return 0;
		}
		List<JSONObject> wall = wall(st, l.getString("username"));
		for (int i = 0; i < wall.size(); i++) {
			if (username.equals(wall.get(i).getString("username"))) {
				return i + 1;
			}
		}
		return 0;
	}

	private static void spend(Store st, String username, int coins) {
		JSONObject w = PayApi.wallet(st, username);
		if (w.getIntValue("nuanCount") < coins) {
			throw new Fail(601, "暖心币不足，请先充值");
		}
		w.put("nuanCount", w.getIntValue("nuanCount") - coins);
	}

	static JSONObject view(Store st, JSONObject l, JSONObject viewer) {
		JSONObject v = Store.copy(l);
		JSONObject host = st.userByName(l.getString("username"));
		if (host != null) {
			v.put("name", host.getString("alias"));
			v.put("photo", host.getString("photo"));
		}
		JSONObject c = st.t("consultants").first("username", l.getString("username"));
		if (c != null) {
			v.put("levelTitle", c.getString("levelTitle"));
			v.put("isExpert", c.getIntValue("isExpert"));
		}
		JSONObject p = viewer == null ? null : purchase(st, l, viewer.getString("username"));
		v.put("hasBuy", p == null ? 0 : 1);
		if (p != null) {
			v.put("remainingDays", remaining(p));
		}
		v.put("watchingCount", st.t("liveComments").where("liveId", l.getLongValue("id")).size());
		return v;
	}
}
