/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: dream interpretation (submit, my lists, claim, reply, read, comment,
 * the public dream square) and the service price list.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Fail;

/**
 * Registers the dream handlers on the given BackendServer, keeping each dream as a row of the
 * Store table "dreams" whose state moves from submitted to paid, locked, provided, interpre-read
 * and commented. Submitting creates a row, or reuses the caller's own still-submitted one, and
 * saves voice content as an uploaded AMR file. It then creates the dream's PayApi order, or
 * reprices the existing one from the DreamService price list entry. A paid dream can be locked by
 * one consultant, who then answers it; the customer reads and comments on it, and only after a
 * comment can put it on the public square. view and record build the reply shapes shared by the
 * lists and the detail call.
 */
final class DreamApi {

	private DreamApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.open("GET", "/public/service-ads/list", ex -> st.t("serviceAds").all());

		s.user("POST", "/public/dream-service/post", ex -> {
			JSONObject me = ex.me();
			if (st.isConsultant(me)) {
				throw new Fail(501, "咨询师不能提交梦境");
			}
			JSONObject b = ex.json();
			JSONObject d = st.t("dreams").get(b.get("id"));
			// a new draft (local state dreamNoSubmit) carries the app's local id: it is always a new dream
			boolean reuse = d != null && !"dreamNoSubmit".equals(b.getString("state"))
					&& me.getString("username").equals(d.getString("customerName"))
					&& "submitted".equals(d.getString("state"));
			if (!reuse) {
				d = new JSONObject();
			}
			for (String k : new String[] { "title", "type", "items", "currentQuestion", "version", "voiceLength", "interest" }) {
				if (b.containsKey(k)) {
					d.put(k, b.get(k));
				}
			}
			String content = b.getString("content");
			if ("voice".equals(b.getString("type")) && !Store.blank(content) && !content.startsWith("/")) {
				byte[] voice;
				try {
					voice = Base64.getMimeDecoder().decode(content);
				} catch (IllegalArgumentException e) {
					throw new Fail(501, "语音数据无效");
				}
				String path = "/upload/dream/" + me.getString("username") + "-" + Store.token(8) + ".amr";
				st.putFile(path, voice, "audio/amr");
				content = path;
			}
			d.put("content", content);
			d.put("customerName", me.getString("username"));
			d.put("state", "submitted");
			d.put("createTime", Store.now());
			if (!reuse) {
				st.t("dreams").add(d);
			}
			JSONObject ad = st.t("serviceAds").first("code", "DreamService");
			String price = ad == null ? "0" : (ad.getString("salePrice") != null ? ad.getString("salePrice") : ad.getString("price"));
			JSONObject order = PayApi.orderFor(st, "dream", d.getLongValue("id"));
			if (order == null) {
				order = PayApi.newOrder(st, "dream", d.getLongValue("id"), me.getString("username"), null, price);
			} else {
				order.put("totalAmount", Store.money(price).toPlainString());
			}
			d.put("orderId", order.getLongValue("id"));
			return order;
		});

		s.user("GET", "/public/dream-service/amr-change", ex -> {
			JSONObject d = mine(st, ex.q("serviceId"), ex.myName());
			d.put("voiceChanged", 1);
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/dream-service/{side}/my-list", ex -> {
			String me = ex.myName();
			boolean provider = "provider".equals(ex.v("side"));
			if (provider && !st.isConsultant(ex.me())) {
				throw new Fail(501, "不是咨询师");
			}
			String type = ex.q("type");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : reversed(st.t("dreams").all())) {
				boolean match = provider ? me.equals(d.getString("providerName"))
						: me.equals(d.getString("customerName")) && !d.getBooleanValue("deletedByCustomer");
				if (match && (Store.blank(type) || "all".equals(type) || type.equals(d.getString("state")))) {
					out.add(record(st, d, ex.user));
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.open("GET", "/public/dream-service/square-list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : reversed(st.t("dreams").all())) {
				if (d.getBooleanValue("square")) {
					out.add(view(st, d, ex.user));
				}
			}
			return Store.listBody(Store.page(out, ex.qi("pageNumber", 1), ex.qi("pageSize", 10)));
		});

		s.user("POST", "/public/dream-service/square-add/{id}", ex -> {
			JSONObject d = mine(st, ex.v("id"), ex.myName());
			if (!"commented".equals(d.getString("state"))) {
				throw new Fail(501, "评价后才能公开");
			}
			d.put("square", true);
			return Store.obj("status", "true");
		});

		s.user("GET", "/public/dream-service/{id}", ex -> {
			JSONObject d = st.t("dreams").get(ex.v("id"));
			String me = ex.myName();
			if (d == null) {
				throw new Fail(404, "梦境不存在");
			}
			boolean visible = me.equals(d.getString("customerName")) || me.equals(d.getString("providerName"))
					|| d.getBooleanValue("square")
					|| (st.isConsultant(ex.user) && "paid".equals(d.getString("state")));
			if (!visible) {
				throw new Fail(403, "无权查看");
			}
			return record(st, d, ex.user);
		});

		s.user("POST", "/public/dream-service/{id}/read-interpretation", ex -> {
			JSONObject d = mine(st, ex.v("id"), ex.myName());
			if ("provided".equals(d.getString("state"))) {
				d.put("state", "interpre-read");
			}
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/dream-service/{id}/delete", ex -> {
			JSONObject d = mine(st, ex.v("id"), ex.myName());
			d.put("deletedByCustomer", true);
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/dream-service/{id}/lock", ex -> {
			if (!st.isConsultant(ex.me())) {
				throw new Fail(501, "只有咨询师可以抢单");
			}
			JSONObject d = st.t("dreams").get(ex.v("id"));
			if (d == null) {
				throw new Fail(404, "梦境不存在");
			}
			if (ex.myName().equals(d.getString("providerName"))) {
				return "你已抢到这个梦";
			}
			if (!"paid".equals(d.getString("state"))) {
				throw new Fail(501, "这个梦已被其他咨询师抢走了");
			}
			d.put("state", "locked");
			d.put("providerName", ex.myName());
			d.put("lockTime", Store.now());
			JSONObject order = PayApi.orderFor(st, "dream", d.getLongValue("id"));
			if (order != null) {
				order.put("providerName", ex.myName());
			}
			return "抢单成功，请尽快解梦";
		});

		s.user("POST", "/public/dream-service/{id}/provide", ex -> {
			JSONObject d = st.t("dreams").get(ex.v("id"));
			if (d == null || !ex.myName().equals(d.getString("providerName"))) {
				throw new Fail(501, "这个梦不由你解答");
			}
			if (!"locked".equals(d.getString("state")) && !"provided".equals(d.getString("state"))) {
				throw new Fail(501, "当前状态不能解梦");
			}
			JSONObject b = ex.json();
			if (Store.blank(b.getString("interpretation"))) {
				throw new Fail(501, "解梦内容不能为空");
			}
			d.put("interpretation", b.getString("interpretation"));
			if (b.containsKey("voiceLength")) {
				d.put("replyVoiceLength", b.getString("voiceLength"));
			}
			d.put("state", "provided");
			d.put("replyTime", Store.now());
			st.notify(d.getString("customerName"), "dream_replied", "你的梦已解答", "咨询师已经解答了你的梦，快去看看吧",
					d.getLongValue("id"), "DreamService", Store.obj("dreamServiceId", d.getLongValue("id")), ex.myName());
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/dream-service/{id}/comment", ex -> ConsultApi.comment(st, ex, ex.vl("id")));
	}

	/** The dream as a DreamService entity (with customer, provider, consultant and comment). */
	static JSONObject view(Store st, JSONObject d, JSONObject viewer) {
		JSONObject v = Store.copy(d);
		v.remove("deletedByCustomer");
		v.put("customer", st.userView(d.getString("customerName"), viewer));
		if (d.getString("providerName") != null) {
			v.put("provider", st.userView(d.getString("providerName"), viewer));
			JSONObject c = st.t("consultants").first("username", d.getString("providerName"));
			if (c != null) {
				v.put("consultant", ConsultApi.consultantView(c));
			}
		}
		JSONObject comment = ConsultApi.commentOf(st, d.getLongValue("id"), "dream");
		if (comment != null) {
			v.put("commentLevel", comment.getString("level"));
			v.put("commentContent", comment.getString("content"));
		}
		return v;
	}

	/** {dreamService, order, payment} as the record lists and the detail call return. */
	static JSONObject record(Store st, JSONObject d, JSONObject viewer) {
		JSONObject r = new JSONObject();
		r.put("dreamService", view(st, d, viewer));
		JSONObject order = PayApi.orderFor(st, "dream", d.getLongValue("id"));
		if (order != null) {
			r.put("order", order);
			JSONObject pay = PayApi.paymentOf(st, order);
			if (pay != null) {
				r.put("payment", pay);
			}
		}
		return r;
	}

	private static JSONObject mine(Store st, Object id, String me) {
		JSONObject d = st.t("dreams").get(id);
		if (d == null || !me.equals(d.getString("customerName"))) {
			throw new Fail(404, "梦境不存在");
		}
		return d;
	}

	static List<JSONObject> reversed(List<JSONObject> l) {
		Collections.reverse(l);
		return l;
	}
}
