/*
 * Stand-in for the app's backend server (can't be had), serving the paths the app's two HTTP
 * clients call. This part: orders, payments, coupons and warm-coin recharge. No endpoint takes
 * money: orders stay unpaid until BackendServer.markPaid (tests only), except an order whose
 * amount is fully covered by the payer's own reserved coupons, which settles on /public/payment/pay.
 */
package stubs.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.backend.BackendServer.Ex;
import stubs.backend.BackendServer.Fail;

final class PayApi {

	private PayApi() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.user("GET", "/public/service-order/{id}", ex -> ownOrder(st, ex, ex.v("id")));

		s.user("POST", "/public/service-order/{id}/update-code", ex -> {
			JSONObject o = ownOrder(st, ex, ex.v("id"));
			if (!"unpaid".equals(o.getString("state"))) {
				throw new Fail(505, "订单已支付");
			}
			o.put("code", newCode(o.getLongValue("id")));
			return Store.obj("code", o.getString("code"));
		});

		s.user("POST", "/public/service-order/{id}/prepay", ex -> {
			JSONObject o = ownOrder(st, ex, ex.v("id"));
			if (!"unpaid".equals(o.getString("state"))) {
				throw new Fail(505, "订单已支付");
			}
			String ids = ex.json().getString("couponIdList");
			BigDecimal sum = BigDecimal.ZERO;
			JSONArray reserved = new JSONArray();
			for (String id : (ids == null ? "" : ids).split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				JSONObject c = st.t("coupons").get(id.trim());
				if (c == null || !ex.myName().equals(c.getString("username"))) {
					throw new Fail(501, "优惠券不存在");
				}
				expire(c);
				if ("2-expired".equals(c.getString("state"))) {
					throw new Fail(502, "优惠券已过期");
				}
				if (!"1-valid".equals(c.getString("state"))) {
					throw new Fail(503, "优惠券已使用");
				}
				if (!applies(c, o.getString("serviceType"))) {
					throw new Fail(504, "优惠券不适用于这个订单");
				}
				sum = sum.add(Store.money(c.get("amount")));
				reserved.add(c.getLongValue("id"));
			}
			o.put("couponIds", reserved);
			o.put("couponAmount", sum.min(Store.money(o.get("totalAmount"))).toPlainString());
			return "true";
		});

		s.user("POST", "/public/payment/pay", ex -> {
			JSONObject b = ex.json();
			JSONObject o = ownOrder(st, ex, b.getString("orderId"));
			if (!"unpaid".equals(o.getString("state"))) {
				return Store.obj("status", "paid");
			}
			JSONObject p = Store.obj("orderId", o.getLongValue("id"), "channel", b.getString("channel"), "totalAmount",
					o.getString("totalAmount"), "couponAmount", o.getString("couponAmount"), "paidAmount", b.getString("paidAmount"),
					"couponCount", b.getInteger("couponCount"), "payer", ex.myName(), "payee", b.getString("payee"), "state",
					"unpaid", "createTime", Store.now());
			st.t("payments").add(p);
			BigDecimal due = Store.money(o.get("totalAmount")).subtract(Store.money(o.get("couponAmount")));
			if (due.signum() <= 0) {
				settle(st, o.getString("code"), b.getString("channel"));
			}
			return Store.obj("status", "true");
		});

		s.user("POST", "/public/payment/checkpaystatus", ex -> {
			JSONObject o = st.t("orders").first("code", ex.json().getString("code"));
			if (o == null) {
				throw new Fail(404, "订单不存在");
			}
			return Store.obj("content", String.valueOf("paid".equals(o.getString("state"))));
		});

		s.user("POST", "/public/payment/order-sign/alipay", ex -> {
			JSONObject b = ex.json();
			JSONObject o = unpaidByCode(st, ex, b.getString("orderCode"));
			String info = "app_id=" + st.config.getString("alipayAppId") + "&out_trade_no=" + o.getString("code")
					+ "&total_amount=" + Store.money(b.getString("payAmount")).toPlainString() + "&subject="
					+ o.getString("serviceType") + "&notify_url=" + b.getString("baseUrl") + "/public/payment/notify/alipay";
			return Store.obj("orderSignInfo", info + "&sign=" + UserApi.sign(st, info));
		});

		s.user("POST", "/public/payment/wec/unifiedorder", ex -> {
			JSONObject b = ex.json();
			JSONObject o = unpaidByCode(st, ex, b.getString("outTradeNo"));
			String prepay = "wx" + Store.token(28);
			o.put("wecPrepayId", prepay);
			String xml = "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg>"
					+ "<appid><![CDATA[" + b.getString("appid") + "]]></appid><nonce_str><![CDATA[" + Store.token(16)
					+ "]]></nonce_str><result_code><![CDATA[SUCCESS]]></result_code><prepay_id><![CDATA[" + prepay
					+ "]]></prepay_id><trade_type><![CDATA[APP]]></trade_type></xml>";
			return Store.obj("result", xml);
		});

		s.user("POST", "/public/payment/wec/paysign", ex -> {
			JSONObject b = ex.json();
			if (st.t("orders").first("wecPrepayId", b.getString("prepayid")) == null) {
				throw new Fail(501, "预支付单不存在");
			}
			String partner = st.config.getString("wecPartnerId");
			String text = "appid=" + b.getString("appid") + "&noncestr=" + b.getString("noncestr") + "&package=Sign=WXPay&partnerid="
					+ partner + "&prepayid=" + b.getString("prepayid") + "&timestamp=" + b.getString("timestamp");
			return Store.obj("appid", b.getString("appid"), "partnerid", partner, "prepayid", b.getString("prepayid"), "noncestr",
					b.getString("noncestr"), "timestamp", b.getString("timestamp"), "sign", UserApi.sign(st, text));
		});

		s.user("POST", "/public/payment/jd/unifiedorder", ex -> {
			JSONObject b = ex.json();
			JSONObject o = unpaidByCode(st, ex, b.getString("tradeNum"));
			String jdId = "jd" + Store.digits(16);
			o.put("jdOrderId", jdId);
			String merchant = st.config.getString("jdMerchant");
			return Store.obj("orderId", jdId, "merchant", merchant, "sign",
					UserApi.sign(st, merchant + ":" + jdId + ":" + o.getString("code")));
		});

		s.user("GET", "/public/coupon/my-list", ex -> {
			String state = ex.q("state");
			String type = ex.q("serviceType");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : DreamApi.reversed(st.t("coupons").where("username", ex.myName()))) {
				expire(c);
				if (!Store.blank(state) && !state.equals(c.getString("state"))) {
					continue;
				}
				// MyCouponActivity asks for serviceType=all when it lists every coupon.
				if (!Store.blank(type) && !"all".equals(type) && !applies(c, type)) {
					continue;
				}
				out.add(c);
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});

		s.user("POST", "/public/coupon/dig", ex -> {
			JSONObject b = ex.json();
			JSONObject tpl = null;
			for (JSONObject t : st.t("couponTemplates").where("type", b.getString("type"))) {
				if (t.getString("serviceType").equals(b.getString("serviceType"))) {
					tpl = t;
				}
			}
			if (tpl == null) {
				throw new Fail(501, "没有这种优惠券");
			}
			if (hasCoupon(st, ex.myName(), tpl.getLongValue("id"))) {
				throw new Fail(503, "你已经领取过了");
			}
			grant(st, ex.myName(), tpl);
			return Store.obj("status", "true");
		});

		s.open("GET", "/public/coupon/coupon-state", ex -> Store.obj("couponStrategyId", st.config.getIntValue("couponStrategyId")));

		s.user("GET", "/public/coupon/coupon-get", ex -> {
			if (!ex.myName().equals(ex.q("username"))) {
				throw new Fail(503, "只能为自己领取");
			}
			JSONObject strategy = st.t("couponStrategies").get(ex.q("couponStrategyId"));
			if (strategy == null || !strategy.getBooleanValue("active")) {
				throw new Fail(503, "活动已结束");
			}
			JSONObject tpl = st.t("couponTemplates").get(strategy.get("templateId"));
			if (hasCoupon(st, ex.myName(), tpl.getLongValue("id"))) {
				throw new Fail(503, "你已经领取过了");
			}
			return grant(st, ex.myName(), tpl);
		});

		s.user("POST", "/public/coupon/exchange", ex -> {
			JSONObject code = st.t("exchangeCodes").first("code", ex.json().getString("exchangeCode"));
			if (code == null) {
				throw new Fail(501, "兑换码无效");
			}
			if (code.getString("usedBy") != null) {
				throw new Fail(502, "兑换码已被使用");
			}
			code.put("usedBy", ex.myName());
			code.put("usedTime", Store.now());
			return grant(st, ex.myName(), st.t("couponTemplates").get(code.get("templateId")));
		});

		s.user("GET", "/public/nuanxinbi/detail", ex -> {
			JSONObject w = wallet(st, ex.myName());
			return Store.obj("id", w.getLongValue("id"), "username", ex.myName(), "nuanCount", w.getIntValue("nuanCount"));
		});

		s.user("POST", "/public/recharge-service/create", ex -> {
			JSONObject b = ex.json();
			JSONObject comb = st.t("nuanxinbiCombs").get(b.getString("sourceId"));
			if (comb == null || Store.money(comb.get("amount")).compareTo(Store.money(b.get("salePrice"))) != 0
					|| comb.getIntValue("nuanCount") + comb.getIntValue("presentCount") != Store.toInt(b.get("sourceCount"), -1)) {
				throw new Fail(501, "充值套餐无效");
			}
			JSONObject r = Store.obj("username", ex.myName(), "price", Store.money(comb.get("amount")).toPlainString(), "salePrice",
					Store.money(comb.get("amount")).toPlainString(), "sourceId", b.getString("sourceId"), "sourceType", "NuanXinBiComb",
					"sourceCount", b.getString("sourceCount"), "state", "unpaid", "createTime", Store.now());
			st.t("recharges").add(r);
			return newOrder(st, "recharge", r.getLongValue("id"), ex.myName(), null, r.getString("salePrice"));
		});

		s.user("GET", "/public/recharge-service/list", ex -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : DreamApi.reversed(st.t("recharges").where("username", ex.myName()))) {
				if ("paid".equals(r.getString("state"))) {
					out.add(r);
				}
			}
			return Store.page(out, ex.qi("pageNum", 1), ex.qi("pageSize", 10));
		});
	}

	// ---- orders ----

	static JSONObject newOrder(Store st, String serviceType, long serviceId, String customer, String provider, String amount) {
		JSONObject o = Store.obj("serviceType", serviceType, "serviceId", serviceId, "customerName", customer, "providerName",
				provider, "totalAmount", Store.money(amount).toPlainString(), "couponAmount", "0.00", "state", "unpaid",
				"createTime", Store.now());
		st.t("orders").add(o);
		o.put("code", newCode(o.getLongValue("id")));
		return o;
	}

	private static String newCode(long id) {
		return "W" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id + Store.digits(4);
	}

	/** The latest order of a service, or null. */
	static JSONObject orderFor(Store st, String serviceType, long serviceId) {
		JSONObject found = null;
		for (JSONObject o : st.t("orders").where("serviceId", serviceId)) {
			if (serviceType.equals(o.getString("serviceType"))) {
				found = o;
			}
		}
		return found;
	}

	static JSONObject paymentOf(Store st, JSONObject order) {
		for (JSONObject p : st.t("payments").where("orderId", order.getLongValue("id"))) {
			if ("paid".equals(p.getString("state"))) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject ownOrder(Store st, Ex ex, Object id) {
		JSONObject o = st.t("orders").get(id);
		if (o == null || !ex.myName().equals(o.getString("customerName"))) {
			throw new Fail(404, "订单不存在");
		}
		return o;
	}

	private static JSONObject unpaidByCode(Store st, Ex ex, String code) {
		JSONObject o = st.t("orders").first("code", code);
		if (o == null || !ex.myName().equals(o.getString("customerName"))) {
			throw new Fail(404, "订单不存在");
		}
		if (!"unpaid".equals(o.getString("state"))) {
			throw new Fail(505, "订单已支付");
		}
		return o;
	}

	/** Marks the order paid, uses its reserved coupons and fulfils the service. */
	static boolean settle(Store st, String code, String channel) {
		JSONObject o = st.t("orders").first("code", code);
		if (o == null || !"unpaid".equals(o.getString("state"))) {
			return false;
		}
		o.put("state", "paid");
		o.put("payTime", Store.now());
		JSONArray used = o.getJSONArray("couponIds");
		if (used != null) {
			for (Object id : used) {
				JSONObject c = st.t("coupons").get(id);
				if (c != null) {
					c.put("state", "3-used");
					c.put("usedTime", Store.now());
				}
			}
		}
		JSONObject pay = null;
		for (JSONObject p : st.t("payments").where("orderId", o.getLongValue("id"))) {
			pay = p;
		}
		BigDecimal couponAmount = Store.money(o.get("couponAmount"));
		if (pay == null) {
			pay = st.t("payments").add(Store.obj("orderId", o.getLongValue("id"), "payer", o.getString("customerName"), "payee",
					"xiaonuan", "createTime", Store.now()));
		}
		pay.put("channel", channel);
		pay.put("state", "paid");
		pay.put("totalAmount", o.getString("totalAmount"));
		pay.put("couponAmount", couponAmount.toPlainString());
		pay.put("couponCount", used == null ? 0 : used.size());
		pay.put("paidAmount", Store.money(o.get("totalAmount")).subtract(couponAmount).max(BigDecimal.ZERO).toPlainString());
		pay.put("userAlias", st.alias(o.getString("customerName")));
		fulfil(st, o);
		return true;
	}

	private static void fulfil(Store st, JSONObject o) {
		long sid = o.getLongValue("serviceId");
		String customer = o.getString("customerName");
		String type = o.getString("serviceType");
		if ("dream".equals(type)) {
			JSONObject d = st.t("dreams").get(sid);
			d.put("state", "paid");
			for (JSONObject u : st.t("users").all()) {
				if (st.isConsultant(u)) {
					st.notify(u.getString("username"), "dream_waiting", "有新的梦等待解答", "有一个新的梦等待解答，快去抢单吧", sid,
							"DreamService", Store.obj("dreamServiceId", sid), null);
				}
			}
		} else if ("consulting".equals(type)) {
			ConsultApi.paid(st, st.t("consultings").get(sid));
		} else if ("test".equals(type)) {
			JSONObject p = st.t("testPurchases").get(sid);
			p.put("state", "paid");
			p.put("payTime", Store.now());
		} else if ("live".equals(type)) {
			JSONObject p = st.t("livePurchases").get(sid);
			p.put("state", "paid");
			p.put("payTime", Store.now());
		} else if ("recharge".equals(type)) {
			JSONObject r = st.t("recharges").get(sid);
			r.put("state", "paid");
			JSONObject w = wallet(st, customer);
			w.put("nuanCount", w.getIntValue("nuanCount") + Store.toInt(r.get("sourceCount"), 0));
		}
	}

	// ---- coupons and coins ----

	static JSONObject wallet(Store st, String username) {
		JSONObject w = st.t("wallets").first("username", username);
		if (w == null) {
			w = st.t("wallets").add(Store.obj("username", username, "nuanCount", 0));
		}
		return w;
	}

	static JSONObject grant(Store st, String username, JSONObject tpl) {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, tpl.getIntValue("validityDays"));
		JSONObject c = Store.obj("username", username, "templateId", tpl.getLongValue("id"), "code", "C" + Store.digits(10),
				"type", tpl.getString("type"), "serviceType", tpl.getString("serviceType"), "amount",
				Store.money(tpl.get("amount")).toPlainString(), "descr", tpl.getString("descr"), "validityDays",
				tpl.getIntValue("validityDays"), "validityEnd", Store.fmt(end.getTime()), "state", "1-valid", "createTime",
				Store.now());
		st.t("coupons").add(c);
		st.notify(username, "coupon_get", "你获得了一张优惠券", tpl.getString("descr"), c.getLongValue("id"), "Coupon", null, null);
		return c;
	}

	private static boolean hasCoupon(Store st, String username, long templateId) {
		for (JSONObject c : st.t("coupons").where("username", username)) {
			if (c.getLongValue("templateId") == templateId) {
				return true;
			}
		}
		return false;
	}

	private static boolean applies(JSONObject c, String serviceType) {
		String t = c.getString("serviceType");
		return "common".equals(t) || (t != null && t.equals(serviceType));
	}

	private static void expire(JSONObject c) {
		Date end = Store.parse(c.getString("validityEnd"));
		if ("1-valid".equals(c.getString("state")) && end != null && end.before(new Date())) {
			c.put("state", "2-expired");
		}
	}
}
