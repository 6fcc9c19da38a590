/*
 * Wraps the app's backend HTTP API. Most methods build a URL from HTTPS_BASE_URL plus a path and
 * query, and build a request body with jsonText-escaped string concatenation, Gson, fastjson or a
 * Map. They send it through WebClient.getMessage, postMessage or getToken and map the returned
 * code and body into an entity, a list, a Map, an HttpResult or a marker string such as "true".
 * Several profile methods also write returned fields into WarmApplication.spf1 through
 * FileUtils.addMessage, so later reads of those keys depend on these calls having succeeded. The
 * two file uploads write multipart bodies by hand over HttpURLConnection. The server host is fixed
 * once, when the class loads.
 */
package com.renritor.warmapp.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.MainActivity;
import com.renritor.warmapp.adapter.RechargeAdapter;
import com.renritor.warmapp.adapter.RechargeRecordAdapter;
import com.renritor.warmapp.entity.Announcement;
import com.renritor.warmapp.entity.Attention;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.entity.ConsAvailableDay;
import com.renritor.warmapp.entity.ConsultVoiceRecordItem;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.ConsultingSummary;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.entity.ForumType;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.entity.ImageVerifyCode;
import com.renritor.warmapp.entity.Interest;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.MessageExtras;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.entity.ServiceAds;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.entity.ServicePrice;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.entity.TestI;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.entity.WecOrderAndPay;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.renritor.warmapp.entity.httpEntity.ConsultantExpert;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.entity.httpEntity.TXVideoFile;
import com.renritor.warmapp.entity.httpEntity.TXVideoInfo;
import com.renritor.warmapp.entity.httpEntity.UserNuanPoint;
import com.renritor.warmapp.entity.jdpay.JDBasePayOrderInfo;
import com.renritor.warmapp.entity.jdpay.JDCreateOrderResponse;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.util.TXVideoHelper;
import com.google.gson.Gson;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.lib.util.entity.consultant.Consultant;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.lib.util.entity.payment.Payment;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.user.User;
import com.pelleria.tencentim.entity.Course;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per instance it holds only a Context and a Handler used for toasts. Host selection is static and
 * shared by all instances, and cached profile data lives in WarmApplication.spf1.
 */
public class WebImplement implements WebInterface {
	/**
	 * Used as the log tag in getConsultingRecordList. The loop in getUserInfo declares a local
	 * variable with the same name, which shadows this field inside that loop.
	 */
	private String tag = WebImplement.class.getSimpleName();

	public static final String TEST_BASE_URL = "apptest.service.example";
	public static final String RELEASE_BASE_URL = "app.service.example";
	public static final String TEST_LOCAL_HOST = "192.168.1.51";

	public static final String HOST = "*.service.example";

	// 1 本地测试环境 2 测试环境 3 正式环境
	public static final int HOST_LOCAL = 1;
	/**
	 * getBaseUrl maps 1 to TEST_LOCAL_HOST, 2 to TEST_BASE_URL and 3 to RELEASE_BASE_URL or the
	 * value of its system-property override.
	 */
	public static final int HOST_QINGDAO = 2;
	public static final int HOST_BEIJING = 3;

	/**
	 * Read only while the class initializes BASE_URL and HTTPS_BASE_URL. Assigning a new value
	 * afterwards changes neither URL. A value outside 1..3 makes getBaseUrl throw during static
	 * initialization, so the class fails to load.
	 */
	public static int currentHost = HOST_BEIJING;

	/**
	 * Static fields initialize in textual order, so currentHost already holds its value when
	 * getBaseUrl runs here. getBaseUrl is called once for this URL and once more for
	 * HTTPS_BASE_URL, so both are built from the same host.
	 */
	public static final String BASE_URL = "http://" + getBaseUrl();
	// SSL url
	public static final String HTTPS_BASE_URL = "https://" + getBaseUrl();

	private static String getBaseUrl() {
		switch (currentHost) {
		case HOST_LOCAL:
			return TEST_LOCAL_HOST;

		case HOST_QINGDAO:
			return TEST_BASE_URL;

		case HOST_BEIJING:
			// the "warmapp.host" setting points the app at another host (a stand-in on this machine)
			return System.getProperty("warmapp.host", RELEASE_BASE_URL);

		// Thrown from inside a static initializer, this surfaces as an initialization error the
		// first time the class is touched, not as a plain RuntimeException at a call site.
		default:
			throw new RuntimeException("服务器配置错误!");
		}
	}

	/**
	 * @return 是否运行在正式服务器上
	 */
	public static Boolean isReleaseServer() {
		return BASE_URL.equals("http://" + RELEASE_BASE_URL);
	}

	/**
	 * Used only to show toasts from the Handler created in the constructor.
	 */
	private Context context;

	/**
	 * A Handler made with the no-argument constructor binds to the Looper of the thread that
	 * creates it. This object must therefore be constructed on a thread that has a Looper,
	 * normally the main thread, or construction fails. Toasts posted later from network threads
	 * are then shown on that thread.
	 */
	public WebImplement(Context context) {
		this.context = context;
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == TOAST_MESSAGE) {
					// Concatenating with "" turns a null payload into the text "null" instead of
					// passing null to makeText.
					Toast.makeText(WebImplement.this.context, msg.obj + "", Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	/**
	 * This is the message code shared by toastMessage and handleMessage. Instance field
	 * initializers run before the constructor body, so the value is set before any message can
	 * arrive.
	 */
	private final int TOAST_MESSAGE = 1;
	private Handler handler;

	/**
	 * Safe to call from a worker thread. It only enqueues a message, and the Toast is created
	 * later on the Handler's thread. It is used by login and getMessageList to surface
	 * diagnostics.
	 */
	private void toastMessage(String msg) {
		Message m = new Message();
		m.what = TOAST_MESSAGE;
		m.obj = msg;
		handler.sendMessage(m);
	}

	/**
	 * Requests a registration verification code for contact, passing the image-verification
	 * answer. On HTTP 200 it returns the "result" field, or "" when that field is missing or the
	 * body is not JSON. On any other code it returns the raw body, so the caller can display the
	 * server's message. With no response it returns null.
	 */
	@Override
	public String sendCode(String contact, String imageVerify) {
		String url = HTTPS_BASE_URL + "/public/user/v2/verification/regist";
		HttpResponse r;
		// jsonText escapes each value so quotes and backslashes cannot break the hand-built JSON.
		// For example, a contact of a"b is written as a\"b.
		String json = "{\"contact\":\"" + jsonText(contact) + "\",\"imageVerify\":\"" + jsonText(imageVerify) + "\"}";
		r = WebClient.postMessage(url, json);
		String str = null;
		if (r != null && r.code == 200 && r.body != null) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("result")) {
					str = jsonObject.getString("result");
				} else {
					str = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				str = "";
			}
		}else if(r != null){
			str = r.body;
		}
		// Concatenating with "" keeps the log call from receiving null when str is null.
		Log.d("zhl", str + "");
		return str;
	}

	/**
	 * Same request shape as sendCode, sent to the forgot-password verification endpoint. One
	 * difference: a 200 response without a "result" field, or with an unparsable body, returns
	 * null here rather than "".
	 */
	@Override
	public String sendCode2(String contact, String imageVerify) {
		String url = HTTPS_BASE_URL + "/public/user/v2/verification/forget-password";
		HttpResponse r;
		String json = "{\"contact\":\"" + jsonText(contact) + "\",\"imageVerify\":\"" + jsonText(imageVerify) + "\"}";
		r = WebClient.postMessage(url, json);
		String str = null;
		if (r != null && r.code == 200 && r.body != null) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("result")) {
					str = jsonObject.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(r != null){
			str = r.body;
		}
		return str;
	}

	/**
	 * Posts with no body to obtain server-generated credentials. It copies whichever of username,
	 * password and tenant are present into a new User. A parse failure still returns that User
	 * with the remaining fields unset. A non-200 response, a null body or no response returns
	 * null.
	 */
	@Override
	public User getUser() {
		String url = HTTPS_BASE_URL + "/public/user/generate";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		// The User is created only after a usable response, so null means the request failed and a
		// User means it succeeded, however complete it is.
		if (r != null && r.code == 200 && r.body != null) {
			JSONObject jsonObject;
			String json = r.body;
			User user = new User();
			try {
				jsonObject = new JSONObject(json);
				if (jsonObject.has("username")) {
					user.setUsername(jsonObject.getString("username"));
				}
				if (jsonObject.has("password")) {
					user.setPassword(jsonObject.getString("password"));
				}
				if (jsonObject.has("tenant")) {
					user.setTenant(jsonObject.getString("tenant"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}
		return null;
	}

	/**
	 * Registers an account in one of two shapes. When fakeRegit is true, it sends username plus
	 * third-party id and name and no password. Otherwise it sends username, password, registName
	 * and content. Both shapes tag the source as "app". The result is "true" on 200 with a body,
	 * the raw body for other codes except 500, and null for 500 or no response.
	 */
	@Override
	public String fakeRegist(String username, String password, String registName, boolean fakeRegit, String thirdPartyId,
			String thirdPartyName, String content) {
		String url = HTTPS_BASE_URL + "/public/user/v2/regist";
		HttpResponse r;
		String json = null;
		// The two branches send disjoint field sets apart from username and source. A caller
		// switching modes must supply the fields of the branch it chooses.
		if (fakeRegit == true) {
			json = "{\"username\":\"" + jsonText(username) + "\",\"thirdPartyId\":\"" + jsonText(thirdPartyId)
					+ "\",\"thirdPartyName\":\"" + jsonText(thirdPartyName) + "\",\"source\":\"app\"}";
		} else {
			json = "{\"username\":\"" + jsonText(username) + "\",\"password\":\"" + jsonText(password)
					+ "\",\"registName\":\"" + jsonText(registName) + "\",\"source\":\"app\",\"content\":\""
					+ jsonText(content) + "\"}";
		}
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			JSONObject jsonObject;
			String jsonStr = r.body;
			// Only the password registration caches registName and photo locally. The third-party
			// path leaves spf1 unchanged even when the server returns those fields.
			if (fakeRegit == false) {
				try {
					jsonObject = new JSONObject(jsonStr);
					if (jsonObject.has("registName")) {
						FileUtils.addMessage(WarmApplication.spf1, Constant.registName,
								jsonObject.getString("registName"));
					}
					if (jsonObject.has("photo")) {
						FileUtils.addMessage(WarmApplication.spf1, Constant.photo, jsonObject.getString("photo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return "true";
		}else if (r != null && r.code != 500) {
			return r.body;
		}
		return null;
	}

	/**
	 * Sends a partial profile update. Each field is included only when StringUtils.isNotNull
	 * accepts it, except descr, which is sent whenever it is non-null. On 200 with a body, it
	 * copies the returned fields into spf1 and returns "true". Otherwise it returns the body for
	 * codes other than 500, or null.
	 */
	@Override
	public String finishUserInfo(String username, String alias, String sex, String age, String userType, String phone,
			String email, String des) {
		String url = HTTPS_BASE_URL + "/public/user/modify";
		HttpResponse r;
		// username is always written first and every field ends with a comma. There is therefore
		// always a trailing comma for the trim below to remove, even when no optional field is
		// set.
		String json = "{\"username\":\"" + jsonText(username) + "\",";
		if (StringUtils.isNotNull(alias)) {
			json += ("\"alias\":\"" + jsonText(alias) + "\",");
		}
		if (StringUtils.isNotNull(sex)) {
			json += ("\"sex\":\"" + jsonText(sex) + "\",");
		}
		if (StringUtils.isNotNull(age)) {
			json += ("\"age\":\"" + jsonText(age) + "\",");
		}
		if (StringUtils.isNotNull(userType)) {
			json += ("\"userType\":\"" + jsonText(userType) + "\",");
		}
		if (StringUtils.isNotNull(phone)) {
			json += ("\"cellPhone\":\"" + jsonText(phone) + "\",");
		}
		if (StringUtils.isNotNull(email)) {
			json += ("\"email\":\"" + jsonText(email) + "\",");
		}
		// A plain null check rather than isNotNull, so an empty description is still sent as
		// "descr":"".
		if (des != null) {
			json += ("\"descr\":\"" + jsonText(des) + "\",");
		}
		// Removes the final comma before closing the object. Example: username u and sex 1 build
		// {"username":"u","sex":"1", and this becomes {"username":"u","sex":"1"}.
		json = json.substring(0, json.length() - 1);
		json += "}";
		r = WebClient.postMessage(url, json);
		// The cache is refreshed from the server's reply, not from the arguments. userType is
		// stored under Constant.model and cellPhone under Constant.phone.
		if (r != null && r.code == 200 && r.body != null) {
			String jsonStr = r.body;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("alias")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.nickName, jsonObject.getString("alias"));
				}
				if (jsonObject.has("sex")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.sex, jsonObject.getString("sex"));
				}
				if (jsonObject.has("age")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.age, jsonObject.getString("age"));
				}
				if (jsonObject.has("userType")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.model, jsonObject.getString("userType"));
				}
				if (jsonObject.has("cellPhone")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.phone, jsonObject.getString("cellPhone"));
				}
				if (jsonObject.has("email")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.email, jsonObject.getString("email"));
				}
				if (jsonObject.has("photo")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.photo, jsonObject.getString("photo"));
				}
				if (jsonObject.has("descr")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.descr, jsonObject.getString("descr"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "true";
		}else if (r != null && r.code != 500) {
			return r.body;
		}
		return null;

	}

	/**
	 * Updates only the photo field. An empty photo returns null without sending anything. On 200
	 * with a body, it caches the photo the server echoes back and returns "true". Otherwise it
	 * returns the response body, or null when there is no response.
	 */
	@Override
	public String finishPhoto(String username, String photo) {
		String url = HTTPS_BASE_URL + "/public/user/modify";
		HttpResponse r;
		String json = "";
		if (StringUtils.isNotNull(photo)) {
			json = "{\"username\":\"" + jsonText(username) + "\",\"photo\":\"" + jsonText(photo) + "\"}";
		} else {
			return null;
		}
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			String jsonStr = r.body;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("photo")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.photo, jsonObject.getString("photo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "true";
		}else{
			return r != null ? r.body : null;
		}
	}

	/**
	 * Calls WebClient.getToken with the credentials. It returns "true" on 200 with a body and the
	 * body on 501. On code 1001 it shows a fixed restart-and-log-in message as a toast and also
	 * returns that text. Any other outcome returns null.
	 */
	@Override
	public String login(String username, String password) {
		HttpResponse r;
		r = WebClient.getToken(HTTPS_BASE_URL + "/public/user/login", username, password);
		if (r != null && r.code == 200 && r.body != null)// 登录成功
		{
			WLOG.d("login:" + r.body);
			return "true";
		} else if (r != null && r.code == 501)
		{
			return r.body;
		}
		// 1001 is checked after 501 and takes the toast path. The toast needs the Handler created
		// in the constructor.
		if (r != null && r.code == 1001) {
			String err = "获取登录信息失败,请尝试重启app,并重新登录";
			toastMessage(err);
			return err;
		}else{
		return null;
		}
	}

	/**
	 * Resets a password using the registration name and a verification code. On 200 with a body,
	 * the new password is also stored under Constant.mPassword, so the local copy matches the
	 * server. Otherwise it returns the body, or null with no response.
	 */
	@Override
	public String forgetPassWord(String username, String verifyCode, String password) {
		String url = HTTPS_BASE_URL + "/public/user/v2/password/change";
		HttpResponse r;
		String json = "{\"registName\":\"" + jsonText(username) + "\",\"verifyCode\":\"" + jsonText(verifyCode)
				+ "\",\"password\":\"" + jsonText(password) + "\"}";
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			// The stored value is the argument the caller passed, not anything read from the
			// response.
			FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, password);
			return "true";
		}else{
			return r != null ? r.body : null;
		}
	}

	/**
	 * Fetches the signed-in user's profile and copies each present field into spf1. It also
	 * registers push identifiers: alias "user_" + username and one tag per pushIdentity entry. It
	 * returns "true" on 200 with a body, even when parsing stops partway; fields handled before
	 * the failure stay cached. On failure it returns the response body, or a fixed message when
	 * there is no response.
	 */
	@Override
	public String getUserInfo() {
		String url = HTTPS_BASE_URL + "/public/user/info";
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			String jsonStr = r.body;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("username")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, jsonObject.getString("username"));
					// The alias is the username with a fixed prefix. Username u1 registers alias
					// user_u1.
					JPushInterface.setAlias(WarmApplication.applicationContext, "user_"+jsonObject.getString("username"), MainActivity.mAliasCallback);
				}
				// pushIdentity holds a JSON array, read as a string and parsed again. Every entry
				// becomes a push tag. If any entry equals Constant.role_consultant, the
				// isConsultant flag is written as "true". This method never writes it back to
				// false.
				if (jsonObject.has("pushIdentity")) {
					Set<String> set = new HashSet<String>();
					JSONArray jsonArray = new JSONArray(jsonObject.getString("pushIdentity"));
					for (int i = 0; i < jsonArray.length(); i++) {
						String tag = jsonArray.getString(i);
						set.add(tag);
						// The flag is written inside the loop, so a duplicated consultant entry
						// only rewrites the same value.
						if (tag.equals(Constant.role_consultant)) {
							FileUtils.addMessage(WarmApplication.spf1, Constant.isConsultant, "true");
						}
					}
					JPushInterface.setTags(WarmApplication.applicationContext, set, MainActivity.mAliasCallback);
				}
				if (jsonObject.has("alias")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.nickName, jsonObject.getString("alias"));
				}
				if (jsonObject.has("registName")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.registName, jsonObject.getString("registName"));
				}
				if (jsonObject.has("photo")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.photo, jsonObject.getString("photo"));
				}
				if (jsonObject.has("age")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.age, jsonObject.getString("age"));
				}
				if (jsonObject.has("sex")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.sex, jsonObject.getString("sex"));
				}
				if (jsonObject.has("userType")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.model, jsonObject.getString("userType"));
				}
				if (jsonObject.has("cellPhone")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.phone, jsonObject.getString("cellPhone"));
				}
				if (jsonObject.has("email")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.email, jsonObject.getString("email"));
				}
				if (jsonObject.has("descr")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.descr, jsonObject.getString("descr"));
				}
				if (jsonObject.has("state")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.userState, jsonObject.getString("state"));
				}
				if (jsonObject.has("easemobPwd")) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.HXpwd, jsonObject.getString("easemobPwd"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "true";
		}else {
			// Unlike most methods here, a missing response yields a fixed error text rather than
			// null. A non-200 response with a null body still returns null.
			return r != null ? r.body : "获取用户信息失败";
		}
	}

	/**
	 * Pages the user's collection list with a cursor. count and afterId are sent as bare JSON
	 * numbers in the POST body. Each array element becomes a RelaxItem. A parse error ends the
	 * loop and returns the items built so far. A non-200 response or no response returns null.
	 */
	@Override
	public List<RelaxItem> getCollectList(int count, int afterId) {
		String url = HTTPS_BASE_URL + "/public/sift-collection/my-list";
		HttpResponse r;
		String json = "";
		// Both values are ints, so no escaping is needed. Example: count 20 and afterId 0 give
		// {"count":20,"afterId":0}.
		json = "{\"count\":" + count + ",\"afterId\":" + afterId + "}";
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			List<RelaxItem> items = new ArrayList<RelaxItem>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					RelaxItem item = new RelaxItem();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					// In this list, siftId fills the item id and the record's own id fills
					// collectId. getDetailById instead fills the item id from "id".
					if (jsonObject.has("siftId")) {
						item.setId(jsonObject.getString("siftId"));
					}
					if (jsonObject.has("id")) {
						item.setCollectId(jsonObject.getString("id"));
					}
					if (jsonObject.has("title")) {
						item.setTitle(jsonObject.getString("title"));
					}
					if (jsonObject.has("descr")) {
						item.setDescr(jsonObject.getString("descr"));
					}
					if (jsonObject.has("image")) {
						item.setImage(jsonObject.getString("image"));
					}
					if (jsonObject.has("content")) {
						item.setContent(jsonObject.getString("content"));
					}
					if (jsonObject.has("detailUrl")) {
						item.setDetailUrl(jsonObject.getString("detailUrl"));
					}
					if (jsonObject.has("type")) {
						item.setType(jsonObject.getString("type"));
					}
					if (jsonObject.has("typeName")) {
						item.setTypeName(jsonObject.getString("typeName"));
					}
					if (jsonObject.has("shareUrl")) {
						item.setShareUrlModel(jsonObject.getString("shareUrl"));
					}
					if (jsonObject.has("sharable")) {
						item.setSharable(jsonObject.getString("sharable"));
					}

					items.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Sets or clears a collection mark on item id. type is posted as the number in isCollected. It
	 * returns true only on 200 with a body.
	 */
	@Override
	public boolean collect(int id, int type) {
		String url = HTTPS_BASE_URL + "/public/sift/" + id + "/collect";
		HttpResponse r;
		String json = "";
		json = "{\"isCollected\":" + type + "}";
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			return true;
		}
		return false;
	}

	/**
	 * Loads a single item by id. The item id is taken from the response's "id" field, and the
	 * share URL comes from shareUrlNoframe rather than shareUrl. A parse failure returns a partly
	 * filled item. A non-200 response returns null.
	 */
	@Override
	public RelaxItem getDetailById(int siftId) {
		String url = HTTPS_BASE_URL + "/public/sift/" + siftId;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			RelaxItem item = new RelaxItem();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("title")) {
					item.setTitle(jsonObject.getString("title"));
				}
				if (jsonObject.has("descr")) {
					item.setDescr(jsonObject.getString("descr"));
				}
				if (jsonObject.has("image")) {
					item.setImage(jsonObject.getString("image"));
				}
				if (jsonObject.has("content")) {
					item.setContent(jsonObject.getString("content"));
				}
				if (jsonObject.has("id")) {
					item.setId(jsonObject.getString("id"));
				}
				if (jsonObject.has("type")) {
					item.setType(jsonObject.getString("type"));
				}
				if (jsonObject.has("typeName")) {
					item.setTypeName(jsonObject.getString("typeName"));
				}
				if (jsonObject.has("detailUrl")) {
					item.setDetailUrl(jsonObject.getString("detailUrl"));
				}
				if (jsonObject.has("shareUrlNoframe")) {
					item.setShareUrlModel(jsonObject.getString("shareUrlNoframe"));
				}
				if (jsonObject.has("sharable")) {
					item.setSharable(jsonObject.getString("sharable"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}
		return null;
	}

	/**
	 * Loads one forum post. A 200 response gives a filled ForumDetail. A body equal to
	 * Constant.forumNotExist gives an empty ForumDetail, so callers can tell a missing post apart
	 * from a failed request, which gives null.
	 */
	@Override
	public ForumDetail getForumDetailById(String id) {
		String url = HTTPS_BASE_URL + "/public/bbs-post/" + id;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			ForumDetail item = new ForumDetail();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("title")) {
					item.setTitle(jsonObject.getString("title"));
				}
				if (jsonObject.has("content")) {
					item.setContent(jsonObject.getString("content"));
				}
				if (jsonObject.has("createUser")) {
					item.setCreateUser(jsonObject.getString("createUser"));
				}
				if (jsonObject.has("partCode")) {
					item.setPartCode(jsonObject.getString("partCode"));
				}
				if (jsonObject.has("partName")) {
					item.setPartName(jsonObject.getString("partName"));
				}
				if (jsonObject.has("createTime")) {
					item.setCreateTime(jsonObject.getString("createTime"));
				}

				if (jsonObject.has("replyCount")) {
					item.setReplyCount(jsonObject.getInt("replyCount"));
				}

				if (jsonObject.has("hasPraise")) {
					item.setHavePraise(jsonObject.getString("hasPraise"));
				}

				if (jsonObject.has("praiseCount")) {
					item.setPraiseCount(jsonObject.getInt("praiseCount"));
				}

				if (jsonObject.has("userAlias")) {
					item.setCreateUserAlias(jsonObject.getString("userAlias"));
				}

				if (jsonObject.has("userPhoto")) {
					item.setCreateUserPhoto(jsonObject.getString("userPhoto"));
				}

				// This sits at the end of the try block. A parse error earlier skips it and leaves
				// the id unset on the returned item.
				item.setId(id);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return item;
		}
		// Checked only when the 200 branch did not run. The marker is compared by exact string
		// equality with the whole body.
		if(r != null && Constant.forumNotExist.equals(r.body)){
			return new ForumDetail();
		}
		return null;
	}

	/**
	 * Pages the forum sections. Because the catch takes any Exception, an array element that is
	 * not an object, or a field of the wrong type, ends the loop and returns the sections parsed
	 * so far.
	 */
	@Override
	public List<ForumType> getForumTypeList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/bbs-part/list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<ForumType> items = new ArrayList<ForumType>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					ForumType item = new ForumType();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					if (jsonObject.has("id")) {
						item.setId(jsonObject.getString("id"));
					}
					if (jsonObject.has("code")) {
						item.setCode(jsonObject.getString("code"));
					}
					if (jsonObject.has("name")) {
						item.setName(jsonObject.getString("name"));
					}
					if (jsonObject.has("descr")) {
						item.setDescr(jsonObject.getString("descr"));
					}
					if (jsonObject.has("image")) {
						item.setImage(jsonObject.getString("image"));
					}
					if (jsonObject.has("postTitle")) {
						item.setPostTiele(jsonObject.getString("postTitle"));
					}
					if (jsonObject.has("latestContent")) {
						item.setLatestContent(jsonObject.getString("latestContent"));
					}
					if (jsonObject.has("alias")) {
						item.setAlias(jsonObject.getString("alias"));
					}
					if (jsonObject.has("hotrank")) {
						item.setHotrank(jsonObject.getString("hotrank"));
					}
					if (jsonObject.has("status")) {
						item.setStatus(jsonObject.getString("status"));
					}
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Lists forum posts for one section code, or for all sections when code is null or empty. code
	 * is placed in the query unencoded, so it must already be query-safe text.
	 */
	@Override
	public List<ForumDetail> getForumListByCode(String code, int pageNum, int pageSize) {
		String url;
		if (code == null || code.equals("")) {
			url = HTTPS_BASE_URL + "/public/bbs-post/list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		} else {
			url = HTTPS_BASE_URL + "/public/bbs-post/list?type=" + code + "&pageNum=" + pageNum + "&pageSize="
					+ pageSize;
		}
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<ForumDetail> items = new ArrayList<ForumDetail>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					ForumDetail item = new ForumDetail();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					if (jsonObject.has("id")) {
						item.setId(jsonObject.getString("id"));
					}
					if (jsonObject.has("partCode")) {
						item.setPartCode(jsonObject.getString("partCode"));
					}
					if (jsonObject.has("partName")) {
						item.setPartName(jsonObject.getString("partName"));
					}
					if (jsonObject.has("postId")) {
						item.setPostId(jsonObject.getString("postId"));
					}
					if (jsonObject.has("createUser")) {
						item.setCreateUser(jsonObject.getString("createUser"));
					}
					if (jsonObject.has("title")) {
						item.setTitle(jsonObject.getString("title"));
					}
					if (jsonObject.has("content")) {
						item.setContent(jsonObject.getString("content"));
					}
					if (jsonObject.has("type")) {
						item.setType(jsonObject.getString("type"));
					}
					if (jsonObject.has("instanceId")) {
						item.setInstanceId(jsonObject.getString("instanceId"));
					}
					if (jsonObject.has("replyCount")) {
						item.setReplyCount(jsonObject.getInt("replyCount"));
					}
					if (jsonObject.has("hotrank")) {
						item.setHotrank(jsonObject.getString("hotrank"));
					}
					if (jsonObject.has("createTime")) {
						item.setCreateTime(jsonObject.getString("createTime"));
					}
					if (jsonObject.has("updateTime")) {
						item.setUpdateTime(jsonObject.getString("updateTime"));
					}
					if (jsonObject.has("userPhoto")) {
						item.setCreateUserPhoto(jsonObject.getString("userPhoto"));
					}
					if (jsonObject.has("userAlias")) {
						item.setCreateUserAlias(jsonObject.getString("userAlias"));
					}
					if (jsonObject.has("partColor")) {
						item.setPartColor(jsonObject.getString("partColor"));
					}

					items.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Creates a post. It returns "true" on 200 whether or not a body came back, the server's
	 * message body on 600 or 601, and null otherwise.
	 */
	@Override
	public String sendForum(String partCode, String createUser, String title, String content) {
		String url = HTTPS_BASE_URL + "/public/bbs-post/post";
		HttpResponse r;
		String json = "{\"partCode\":\"" + jsonText(partCode) + "\",\"createUser\":\"" + jsonText(createUser)
				+ "\",\"title\":\"" + jsonText(title) + "\",\"content\":\"" + jsonText(content) + "\"}";

		r = WebClient.postMessage(url, json);
		// No body check here, unlike most methods: any 200 counts as success.
		if (r != null && r.code == 200) {
			return "true";
		} else if (r != null && (r.code == 601 || r.code == 600)) {
			return r.body;
		}
		return null;
	}

	/**
	 * Sends app ratings plus free text. The payload is built from a HashMap's toString form, so
	 * key order follows the map and is not fixed. It returns true only when the server answers 200
	 * with a body of exactly "true".
	 */
	@Override
	public boolean feedback(String score, int cijiScore, int levelScore, int fenlinScore, int messageScore,
			int zhongcaoScore, String suggestion) {
		String url = HTTPS_BASE_URL + "/public/feedback";
		HttpResponse r;
		Map<String, Object> postJson = new HashMap<String, Object>();
		postJson.put("totalScore", score);
		Map<String, Object> moduleScore = new HashMap<String, Object>();
		moduleScore.put("message", messageScore);
		moduleScore.put("selfservice", levelScore);
		moduleScore.put("testing", fenlinScore);
		moduleScore.put("postdaily", cijiScore);
		moduleScore.put("knowledge", zhongcaoScore);
		// The module scores go in as the nested map's toString text, such as {message=5,
		// testing=3}, not as a nested object.
		postJson.put("moduleScore", moduleScore.toString());
		// Gson renders the suggestion as a quoted, escaped JSON string. For example, hi becomes
		// "hi" including the quotes.
		postJson.put("detail", new Gson().toJson(suggestion));
		// toString yields {key=value, ...}; replacing every '=' with ':' produces the text that is
		// posted. Example: {totalScore=4} becomes {totalScore:4}.
		String json = postJson.toString().replaceAll("=", ":");
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null && r.body.equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Queries the latest version record for the fixed app code WarmHeart. The version codes are
	 * read as ints and the other fields as strings. A parse error returns the partly filled
	 * VersionInfo. A non-200 response returns null.
	 */
	@Override
	public VersionInfo checkVersion() {
		String url = HTTPS_BASE_URL + "/public/app/version?code=WarmHeart";
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			VersionInfo info = new VersionInfo();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("code")) {
					info.setCode(jsonObject.getString("code"));
				}
				if (jsonObject.has("latestVersionCode")) {
					info.setLatestVersion(jsonObject.getInt("latestVersionCode"));
				}
				if (jsonObject.has("latestVersionName")) {
					info.setLatestVersionName(jsonObject.getString("latestVersionName"));
				}
				if (jsonObject.has("nosupportVersionCode")) {
					info.setNosupportVersion(jsonObject.getInt("nosupportVersionCode"));
				}
				if (jsonObject.has("updateDesc")) {
					info.setUpdateDesc(jsonObject.getString("updateDesc"));
				}
				if (jsonObject.has("downloadUrl")) {
					info.setDownloadUrl(jsonObject.getString("downloadUrl"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
		return null;
	}

	/**
	 * Loads one page of notifications and reports problems through toasts. It returns null on a
	 * non-200 response or no response. On 200 it returns a list, possibly empty. Each element is
	 * parsed in its own try, so one malformed notification is skipped, counted and toasted while
	 * the rest are kept.
	 */
	@Override
	public List<com.renritor.warmapp.entity.Message> getMessageList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/notification/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		String err = null;
		List<com.renritor.warmapp.entity.Message> items = null;
		if (r != null && r.code == 200 && r.body != null) {
			// Only the first page, pageNum 0 or 1, toasts an empty body or "[]". On later pages an
			// empty array is normal at the end of the list.
			if (pageNum < 2) {// 获取数据为空,第一页
				if (r.body.equals("") || r.body.equals("[]")) {
					err = "r.body:" + r.body;
					toastMessage(err);
				}
			}
			items = new ArrayList<com.renritor.warmapp.entity.Message>();
			String jsonStr = r.body;
			JSONArray array = null;
			// If the body is not a JSON array, array stays null, the loop is skipped and an empty
			// list is returned.
			try {
				array = new JSONArray(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				err = "创建 JSON对象失败!,e:" + e1.getMessage();
				toastMessage(err);
			}

			if (array != null) {
				int errorNum = 0;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject;
					try {
						com.renritor.warmapp.entity.Message item = new com.renritor.warmapp.entity.Message();
						jsonObject = (JSONObject) array.get(i);
						if (jsonObject.has("id")) {
							item.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("sentTime")) {
							item.setDate(jsonObject.getString("sentTime"));
						}
						if (jsonObject.has("senderAlias")) {
							item.setSenderAlias(jsonObject.getString("senderAlias"));
						}
						if (jsonObject.has("senderPhoto")) {
							item.setSenderPhoto(jsonObject.getString("senderPhoto"));
						}
						if (jsonObject.has("title")) {
							item.setTitle(jsonObject.getString("title"));
						}
						if (jsonObject.has("content")) {
							item.setContent(jsonObject.getString("content"));
						}
						// extras holds a JSON object stored as a string. It is parsed only when
						// non-empty. follower maps to setBeFollowedUserName and content to
						// setHtlmDetail.
						if (jsonObject.has("extras") && StringUtils.isNotNull(jsonObject.getString("extras"))) {
							MessageExtras extras = new MessageExtras();
							JSONObject extrasObject = new JSONObject(jsonObject.getString("extras"));
							if (extrasObject.has("postId")) {
								extras.setPostId(extrasObject.getLong("postId"));
							}
							if (extrasObject.has("replyToType")) {
								extras.setReplyToType(extrasObject.getString("replyToType"));
							}
							if (extrasObject.has("dreamServiceId")) {
								extras.setDreamServiceId(extrasObject.getInt("dreamServiceId"));
							}
							if (extrasObject.has("follower")) {
								extras.setBeFollowedUserName(extrasObject.getString("follower"));
							}

							if (extrasObject.has("joinType")) {
								extras.setJoinType(extrasObject.getString("joinType"));
							}
							if (extrasObject.has("title")) {
								extras.setTitle(extrasObject.getString("title"));
							}
							if (extrasObject.has("content")) {
								extras.setHtlmDetail(extrasObject.getString("content"));
							}
							if (extrasObject.has("customerUsername")) {
								extras.setCustomerUsername(extrasObject.getString("customerUsername"));
							}
							if (extrasObject.has("providerName")) {
								extras.setProviderUserName(extrasObject.getString("providerName"));
							}

							item.setExtras(extras);
						}
						if (jsonObject.has("type")) {
							item.setMessageType(jsonObject.getString("type"));
						}
						if (jsonObject.has("instanceId")) {
							item.setInstanceId(jsonObject.getInt("instanceId"));
						}
						if (jsonObject.has("instanceType")) {
							item.setInstanceType(jsonObject.getString("instanceType"));
						}
						// err becomes "1" after any successful element, which suppresses the final
						// summary toast.
						items.add(item);
						err = "1";
					} catch (JSONException e) {
						e.printStackTrace();
						// errorNum counts failures in this call and appears in each toast. The
						// third bad element of a page reports in:3.
						errorNum++;
						err = "消息解析失败!i:" + i + ",in:" + errorNum + ",e:" + e.getMessage();
						toastMessage(err);
					}
				}
			}

		} else {
			if (r != null) {
				toastMessage("else:code:" + r.code + ",body:" + r.body);
			} else {
				toastMessage("else::r is null");
			}
			err = "1";
		}
		// Trace: page 1 with body "[]" sets err to "r.body:[]", so there is no summary toast. Page
		// 3 with "[]" leaves err null, so "list:[]" is toasted. A non-200 response sets err to
		// "1".
		if (err == null || err.equals("")) {
			toastMessage("list:" + items);
		}
		return items;
	}

	/**
	 * Marks notifications as read by posting their ids as a JSON array. The ids are written
	 * unquoted, so they must be numeric text. The list should hold at least one id, because the
	 * trailing-comma trim assumes one.
	 */
	@Override
	public boolean setReaded(List<String> idList) {
		String url = HTTPS_BASE_URL + "/public/notification/set-as-read";
		HttpResponse r;
		// Example: ids "12" and "15" build [12,15, and the trim below turns this into [12,15].
		String json = "[";
		for (String id : idList) {
			json += (id + ",");
		}
		json = json.substring(0, json.length() - 1);
		json += "]";
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			return true;
		}
		return false;
	}

	/**
	 * Pages the replies to one post. The response is an object whose "list" field holds the array.
	 * A body without "list" gives an empty list. Any exception ends parsing and returns the
	 * replies built so far.
	 */
	@Override
	public List<ForumReply> getForumReplyListNew(int postId, int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/bbs-post/" + postId + "/bbs-reply/list?pageNum=" + pageNum
				+ "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<ForumReply> items = new ArrayList<ForumReply>();
			String jsonStr = r.body;
			JSONArray array;

			JSONObject allJsonObject;

			try {
				allJsonObject = new JSONObject(jsonStr);

				// The list value is read as a string and parsed a second time as an array.
				if (allJsonObject.has("list")) {
					array = new JSONArray(allJsonObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						ForumReply item = new ForumReply();
						JSONObject jsonObject;
						jsonObject = (JSONObject) array.get(i);
						if (jsonObject.has("id")) {
							item.setId(jsonObject.getInt("id"));
						}
						if (jsonObject.has("partCode")) {
							item.setPartCode(jsonObject.getString("partCode"));
						}
						if (jsonObject.has("postId")) {
							item.setPostId(jsonObject.getInt("postId"));
						}
						if (jsonObject.has("createUser")) {
							item.setCreateUser(jsonObject.getString("createUser"));
						}
						if (jsonObject.has("replyToUser")) {
							item.setReplyToUser(jsonObject.getString("replyToUser"));
						}
						if (jsonObject.has("content")) {
							item.setContent(jsonObject.getString("content"));
						}
						if (jsonObject.has("createTime")) {
							item.setCreateTime(jsonObject.getString("createTime"));
						}
						if (jsonObject.has("userAlias")) {
							item.setCreateUserAlias(jsonObject.getString("userAlias"));
						}

						if (jsonObject.has("userTitle")) {
							item.setCreateUserTitle(jsonObject.getString("userTitle"));
						}

						if (jsonObject.has("userPhoto")) {
							item.setCreateUserPhoto(jsonObject.getString("userPhoto"));
						}
						if (jsonObject.has("replyToAlias")) {
							item.setReplyToUserAlias(jsonObject.getString("replyToAlias"));
						}

						if (jsonObject.has("replyToTitle")) {
							item.setReplyToUserTitle(jsonObject.getString("replyToTitle"));
						}

						if (jsonObject.has("thanksCount")) {
							item.setThankCount(jsonObject.getString("thanksCount"));
						}
						// Only the key's presence is checked. Even "hasThanks":false marks the
						// reply as thanked.
						if (jsonObject.has("hasThanks")) {
							item.setThanked(true);
						}
						items.add(item);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			return items;
		}
		return null;
	}

	/**
	 * Sets or clears the current user's warming mark on a post. true sends 1 and false sends 0. It
	 * returns "true" on 200 with a body, and null otherwise.
	 */
	@Override
	public String sendWarm(int postId, boolean type) {
		String url = HTTPS_BASE_URL + "/public/bbs-post/" + postId + "/warming";
		HttpResponse r;
		String json = "";
		if (type) {
			json = "{\"warming\":1}";
		} else {
			json = "{\"warming\":0}";
		}
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			return "true";
		}
		return null;
	}

	/**
	 * Adds or removes a thanks on one reply. The boolean is sent as 1 or 0, and both ids are path
	 * segments. It returns "true" or null, the same as sendWarm.
	 */
	@Override
	public String forumReplyThank(boolean type, String postId, String replyId) {
		String url = HTTPS_BASE_URL + "/public/bbs-post/" + postId + "/bbs-reply/" + replyId + "/thanks";
		HttpResponse r;
		String json = "";
		if (type) {
			json = "{\"thanks\":1}";
		} else {
			json = "{\"thanks\":0}";
		}
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			return "true";
		}
		return null;
	}

	/**
	 * Posts a reply serialized from fr with Gson. It returns a map with "code" and "msg". On 200,
	 * msg is a new ForumReply holding the server-assigned ids. On 600 or 601, msg is the server's
	 * text. Other outcomes give code 0. A null fr, or a 200 body that fails to parse, returns an
	 * empty map, so callers must check for the key.
	 */
	@Override
	public Map<String, Object> sendReply(ForumReply fr) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (fr != null) {
			String url = HTTPS_BASE_URL + "/public/bbs-post/" + fr.getPostId() + "/reply";
			HttpResponse r;
			// The whole ForumReply is serialized, so every field Gson can see goes into the
			// request body.
			r = WebClient.postMessage(url, new Gson().toJson(fr).toString());
			if (r != null && r.code == 200 && r.body != null) {
				Object obj = null;
				String jsonStr = r.body;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonStr);
					ForumReply newfr = new ForumReply();
					if (jsonObject.has("postId")) {
						newfr.setPostId(jsonObject.getInt("postId"));
					}
					if (jsonObject.has("id")) {
						newfr.setId(jsonObject.getInt("id"));
					}
					if (jsonObject.has("thanksCount")) {
						newfr.setThankCount(jsonObject.getString("thanksCount"));
					}
					if (jsonObject.has("createTime")) {
						newfr.setCreateTime(jsonObject.getString("createTime"));
					}
					if (jsonObject.has("partCode")) {
						newfr.setPartCode(jsonObject.getString("partCode"));
					}
					obj = newfr;
					// The map is filled only after parsing succeeds. A JSONException leaves it
					// empty even though the server accepted the reply.
					map.put("code", r.code);
					map.put("msg", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (r != null && (r.code == 601 || r.code == 600)) {
				// On these codes the body is a message string, not a reply object, so msg changes
				// type with code.
				map.put("code", r.code);
				map.put("msg", r.body);
			} else {
				// Covers any other status and a missing response. msg is absent in this case.
				map.put("code", 0);
			}
		}
		return map;
	}

	/**
	 * Pages one user's posts by cursor, using the createTime of the last item seen plus a count.
	 * Only createTime is URL-encoded. username goes into the query as is. A null createTime makes
	 * URLEncoder throw, and that exception is not caught here, so callers must pass a value.
	 */
	@Override
	public List<ForumDetail> getMyForumList(String username, String createTime, int count) {
		try {
			// Encoding turns spaces and colons into query-safe text. For example, a b becomes a+b.
			createTime = URLEncoder.encode(createTime, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = HTTPS_BASE_URL + "/public/bbs-post/user-list?username=" + username + "&createTime=" + createTime
				+ "&count=" + count;
		WLOG.d("createTime:" + createTime);
		WLOG.d("count:" + count);
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			WLOG.d("getMyForumList:" + r.body);
			List<ForumDetail> items = new ArrayList<ForumDetail>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					ForumDetail item = new ForumDetail();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					if (jsonObject.has("id")) {
						item.setId(jsonObject.getString("id"));
					}
					if (jsonObject.has("partCode")) {
						item.setPartCode(jsonObject.getString("partCode"));
					}
					if (jsonObject.has("postId")) {
						item.setPostId(jsonObject.getString("postId"));
					}
					if (jsonObject.has("createUser")) {
						item.setCreateUser(jsonObject.getString("createUser"));
					}
					if (jsonObject.has("title")) {
						item.setTitle(jsonObject.getString("title"));
					}
					if (jsonObject.has("content")) {
						item.setContent(jsonObject.getString("content"));
					}
					if (jsonObject.has("type")) {
						item.setType(jsonObject.getString("type"));
					}
					if (jsonObject.has("instanceId")) {
						item.setInstanceId(jsonObject.getString("instanceId"));
					}
					if (jsonObject.has("replyCount")) {
						item.setReplyCount(jsonObject.getInt("replyCount"));
					}
					if (jsonObject.has("hotrank")) {
						item.setHotrank(jsonObject.getString("hotrank"));
					}
					if (jsonObject.has("createTime")) {
						item.setCreateTime(jsonObject.getString("createTime"));
					}
					items.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Deletes a post by id. It returns true only on 200 with a body.
	 */
	@Override
	public boolean deletePost(String postId) {
		String url = HTTPS_BASE_URL + "/public/bbs-post/" + postId + "/delete";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes a reply by id. It uses the same success rule as deletePost.
	 */
	@Override
	public boolean deleteReply(String replyId) {
		String url = HTTPS_BASE_URL + "/public/bbs-reply/" + replyId + "/delete";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			return true;
		}
		return false;
	}

	/**
	 * Fetches another user's public profile and maps it onto User by property name with fastjson.
	 * A parse failure or a non-200 response returns null.
	 */
	@Override
	public User getOtherInfo(String username) {
		String url = HTTPS_BASE_URL + "/public/user/" + username;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			WLOG.d("other:" + r.body);

			try {
				return JSON.parseObject(r.body, User.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Pages the list of users the current user follows. The response object wraps its array in
	 * "list". Each element becomes an Attention with id, username, alias, photo and descr. A parse
	 * error returns the entries built so far. A non-200 response returns null.
	 */
	@Override
	public List<Attention> getAttentionList(String username, int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/user-follow/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			Log.d("zhl", url + "");
			Log.d("zhl", r.body + "");
			List<Attention> items = new ArrayList<Attention>();
			String jsonStr = r.body;
			JSONArray array;
			JSONObject alljsonObject;
			try {
				alljsonObject = new JSONObject(jsonStr);
				// Without a "list" key, the returned list is simply empty rather than null.
				if (alljsonObject.has("list")) {
					array = new JSONArray(alljsonObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						Attention item = new Attention();
						JSONObject jsonObject;
						jsonObject = (JSONObject) array.get(i);
						if (jsonObject.has("id")) {
							item.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("username")) {
							item.setUserName(jsonObject.getString("username"));
						}
						if (jsonObject.has("alias")) {
							item.setAlias(jsonObject.getString("alias"));
						}
						if (jsonObject.has("photo")) {
							item.setPhoto(jsonObject.getString("photo"));
						}
						if (jsonObject.has("descr")) {
							item.setDes(jsonObject.getString("descr"));
						}
						items.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Pages the follower list. It uses the same object-with-list shape and field mapping as
	 * getAttentionList.
	 */
	@Override
	public List<Attention> getFansList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/user-follow/list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			Log.d("zhl", url + "");
			Log.d("zhl", r.body + "");
			List<Attention> items = new ArrayList<Attention>();
			String jsonStr = r.body;
			JSONArray array;
			JSONObject alljsonObject;
			try {
				alljsonObject = new JSONObject(jsonStr);
				if (alljsonObject.has("list")) {
					array = new JSONArray(alljsonObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						Attention item = new Attention();
						JSONObject jsonObject;
						jsonObject = (JSONObject) array.get(i);
						if (jsonObject.has("id")) {
							item.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("username")) {
							item.setUserName(jsonObject.getString("username"));
						}
						if (jsonObject.has("alias")) {
							item.setAlias(jsonObject.getString("alias"));
						}
						if (jsonObject.has("photo")) {
							item.setPhoto(jsonObject.getString("photo"));
						}
						if (jsonObject.has("descr")) {
							item.setDes(jsonObject.getString("descr"));
						}
						items.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Posts a follow request for the given id with no request body.
	 */
	@Override
	public String attention(String id) {
		String url = HTTPS_BASE_URL + "/public/user-follow/follow/" + id;
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			String body = r.body;
		}
		return null;
	}

	/**
	 * Uploads a log file as a multipart POST written by hand: opening boundary, part headers,
	 * blank line, file bytes, CRLF, closing boundary. A null file returns true without any
	 * request. It returns true on status 200 and false on any other status or on an I/O error. The
	 * response body is read and then discarded.
	 */
	@Override
	public boolean uploadLog(File file) {
		// A random UUID makes it very unlikely that the boundary text also occurs inside the file
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		String deviceType = "";
		URL url;
		HttpURLConnection conn;
		DataOutputStream dos;
		int res;
		try {
			// The device model goes into the query string, so it is URL-encoded. A model name with
			// a space, such as A B, becomes A+B.
			deviceType = URLEncoder.encode(Build.MODEL, "UTF-8");
			String url1 = HTTPS_BASE_URL + "/public/trace/upload?deviceType=" + deviceType;
			url = new URL(url1);
			conn = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds: 15 * 1000 gives 15 seconds to connect and 15
			// seconds between reads.
			conn.setReadTimeout(15 * 1000);
			conn.setConnectTimeout(15 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The boundary in the Content-Type header must match the one written into the body
			// byte for byte.
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive"); // 维持长连接
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("Content-Encoding", "gzip");
			// The session cookie is read from spf1 under Constant.token. This is how the upload
			// authenticates without going through WebClient.
			conn.addRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));

			// The null check comes before getOutputStream, so a null file sends nothing and still
			// reports success.
			if (file != null) {
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
				
				// The part is named filedata and carries the file's own name as its filename.
				String imageName = file.getName();
				sb.append("Content-Disposition: form-data; name=\"" + "filedata" + "\"; filename=\"" + imageName + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + "utf-8" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				
				// Copies the file in 1 KB chunks until read returns -1. Only len bytes are written
				// each time, so the last partial chunk is not padded.
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					
					dos.write(bytes, 0, len);
				}
				is.close();
				// The CRLF ends the part's data. Without it, the closing delimiter would run into
				// the file bytes.
				dos.write(LINE_END.getBytes());
				
				// The closing delimiter is the boundary with "--" on both sides. For boundary B it
				// is --B--\r\n.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				res = conn.getResponseCode();
				// getResponseCode sends the request and waits for the status. Only 200 counts as
				// success.
				if (res == 200) {
					InputStream input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					// Reads the reply one byte at a time until the end, which drains the
					// connection. The text is not used.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					String result = sb1.toString();
					
				}else{
					return false;
				}
			}else{
				// The null-file path returns here, before anything is written.
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Reached only after a 200 response with a non-null file.
		return true;
	}

	/**
	 * Posts a coupon request and returns the HTTP status code as text, for example "200". It
	 * returns null when there is no response. The response body is ignored, so callers branch on
	 * the code alone.
	 */
	@Override
	public String getCoupon(String id, String type) {
		HttpResponse r;
		// The id argument goes out under "type" and the type argument under "serviceType".
		String body = "{\"type\":\"" + jsonText(id) + "\",\"serviceType\":\"" + jsonText(type) + "\"}";
		r = WebClient.postMessage(HTTPS_BASE_URL + "/public/coupon/dig", body);
		if (r != null) {
			return r.code + "";
		}
		return null;
	}

	/**
	 * Submits a dream-service request serialized with Gson. It parses the ServiceOrder the server
	 * returns with fastjson. A non-200 response or a parse failure returns null.
	 */
	@Override
	public ServiceOrder submitDream(DreamService ds) {
		HttpResponse r;
		r = WebClient.postMessage(HTTPS_BASE_URL + "/public/dream-service/post", new Gson().toJson(ds).toString());
		if (r != null && r.code == 200 && r.body != null) {
			ServiceOrder so = null;
			try {
				so = JSON.parseObject(r.body, ServiceOrder.class);
				return so;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Requests audio conversion for one service id with a GET. Any 200 counts as success, with or
	 * without a body.
	 */
	@Override
	public String changeDreamVoice(int id) {
		HttpResponse r;
		r = WebClient.getMessage(HTTPS_BASE_URL + "/public/dream-service/amr-change?serviceId=" + id, null);
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Prepays an order, optionally applying a coupon. It returns "true" on 200, the server message
	 * on 501 to 505 or 604 when a body is present, and "" in every other case. The result is never
	 * null, so callers test for "" rather than null.
	 */
	@Override
	public String prePay(int orderId, String couponID) {
		String url = HTTPS_BASE_URL + "/public/service-order/" + orderId + "/prepay";
		HttpResponse r;
		// The coupon id is sent as a quoted string under couponIdList. A null couponID becomes the
		// text "null".
		String json = "{\"id\":" + orderId + ",\"couponIdList\":\"" + jsonText(couponID) + "\"}";
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200) {
			return "true";
		} else if (r != null
				&& (r.code == 501 || r.code == 502 || r.code == 503 || r.code == 504 || r.code == 505 || r.code == 604)
				&& r.body != null) {
			return r.body;
		}
		return "";
	}

	/**
	 * Posts the payment serialized with Gson. The response is not examined, so callers get no
	 * success signal.
	 */
	@Override
	public void explainDreamPay(Payment p) {
		HttpResponse r;
		r = WebClient.postMessage(HTTPS_BASE_URL + "/public/payment/pay", new Gson().toJson(p).toString());
	}

	/**
	 * Pages the user's coupons. Each optional filter is appended only when StringUtils.isNotNull
	 * accepts it. Each element is parsed with fastjson. Any exception returns the coupons parsed
	 * so far. A non-200 response returns null.
	 */
	@Override
	public List<Coupon> getMyCoupon(int pageNum, int pageSize, String status, String serviceType, String serviceId) {
		String url = HTTPS_BASE_URL + "/public/coupon/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		// The names change on the way out: status goes out as state and serviceId as sourceId.
		// Example: status X alone adds &state=X.
		if (StringUtils.isNotNull(status)) {
			url += ("&state=" + status);
		}
		if (StringUtils.isNotNull(serviceType)) {
			url += ("&serviceType=" + serviceType);
		}
		if (StringUtils.isNotNull(serviceId)) {
			url += ("&sourceId=" + serviceId);
		}
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<Coupon> items = new ArrayList<Coupon>();
			JSONArray array;
			try {
				array = new JSONArray(r.body);
				for (int i = 0; i < array.length(); i++) {
					Coupon coupon = null;
					String json = array.getString(i);
					coupon = JSON.parseObject(json, Coupon.class);
					items.add(coupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Lists dream-service records. isExpert chooses the provider-side or the customer-side list.
	 * Each element carries up to three nested objects, each parsed on its own. A missing object
	 * stays unset on the DreamRecord.
	 */
	@Override
	public List<DreamRecord> getAllDreamList(int pageNum, int pageSize, boolean isExpert, String type) {
		String url = "";
		if (isExpert) {
			url = HTTPS_BASE_URL + "/public/dream-service/provider/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize
					+ "&type=" + type;
		} else {
			url = HTTPS_BASE_URL + "/public/dream-service/customer/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize
					+ "&type=" + type;
		}
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<DreamRecord> items = new ArrayList<DreamRecord>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					DreamRecord item = new DreamRecord();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					// The nested values are read as strings and handed to fastjson, which maps
					// them onto the entity by property name.
					if (jsonObject.has("dreamService")) {
						item.setDreamService(
								JSON.parseObject(jsonObject.getString("dreamService"), DreamService.class));
					}
					if (jsonObject.has("order")) {
						item.setOrder(JSON.parseObject(jsonObject.getString("order"), ServiceOrder.class));
					}
					if (jsonObject.has("payment")) {
						item.setPayment(JSON.parseObject(jsonObject.getString("payment"), Payment.class));
					}
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Posts a rating for a dream service; the app version name is added to the query. On 200 it
	 * returns a ServiceComment holding the new id and any coupon granted; a parse failure still
	 * returns it, partly filled. On 506 it returns a ServiceComment with only content set to the
	 * server's message. Other outcomes, or a null argument, return null.
	 */
	@Override
	public ServiceComment dreamEvaluate(ServiceComment es) {
		ServiceComment sc;
		if (es != null) {
			HttpResponse r;
			// es.getServiceId() is read before any request, so the null check above is what keeps
			// a null argument from throwing here.
			String url = HTTPS_BASE_URL + "/public/dream-service/" + es.getServiceId() + "/comment?version="
					+ SystemUtils.getAppVersionName();
			r = WebClient.postMessage(url, new Gson().toJson(es).toString());
			if (r != null && r.code == 200 && r.body != null) {

				sc = new ServiceComment();
				try {
					JSONObject jsonObject = new JSONObject(r.body);
					if (jsonObject.has("id")) {
						sc.setId(jsonObject.getInt("id"));
					}
					// Any coupon granted comes back as a nested object and is parsed separately
					// into a Coupon.
					if (jsonObject.has("coupon")) {
						sc.setCoupon(JSON.parseObject(jsonObject.getString("coupon"), Coupon.class));
					}
					return sc;
				} catch (Exception e) {
					e.printStackTrace();
					return sc;
				}
			} else if (r != null && r.code == 506 && r.body != null) {
				// Callers can tell this case apart because id stays unset and content holds the
				// message text.
				sc = new ServiceComment();
				sc.setContent(r.body);
				return sc;
			}
		}
		return null;
	}

	/**
	 * Loads one dream-service record with detail=true. It uses the same three-part structure as
	 * getAllDreamList. A parse failure returns the parts read so far.
	 */
	@Override
	public DreamRecord getDreamDetail(int serviceId) {
		String url = HTTPS_BASE_URL + "/public/dream-service/" + serviceId + "?detail=true";
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			DreamRecord item = new DreamRecord();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);

				if (jsonObject.has("dreamService")) {
					item.setDreamService(
							JSON.parseObject(jsonObject.getString("dreamService"), DreamService.class));
				}
				if (jsonObject.has("order")) {
					item.setOrder(JSON.parseObject(jsonObject.getString("order"), ServiceOrder.class));
				}
				if (jsonObject.has("payment")) {
					item.setPayment(JSON.parseObject(jsonObject.getString("payment"), Payment.class));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return item;
		}
		return null;
	}

	/**
	 * Notifies the server that the interpretation was read for the first time. Any 200 counts as
	 * success.
	 */
	@Override
	public String fristReadDreamReply(int serviceId) {
		String url = HTTPS_BASE_URL + "/public/dream-service/" + serviceId + "/read-interpretation";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Deletes one dream-service record. It returns true only on 200 with a body.
	 */
	@Override
	public boolean deleteDreamRecord(int serviceId) {
		String url = HTTPS_BASE_URL + "/public/dream-service/" + serviceId + "/delete";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			return true;
		}
		return false;
	}

	/**
	 * Loads banners of type interest. content maps to descr and detailPage to articleSource. Any
	 * exception returns the banners parsed so far.
	 */
	@Override
	public List<Banner> getDreamBanners() {
		String url = HTTPS_BASE_URL + "/public/banner/list?type=interest";
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			Log.d("zhl", r.body + "");
			List<Banner> items = new ArrayList<Banner>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					Banner item = new Banner();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					if (jsonObject.has("id")) {
						item.setId(jsonObject.getInt("id"));
					}
					if (jsonObject.has("title")) {
						item.setTitle(jsonObject.getString("title"));
					}
					if (jsonObject.has("content")) {
						item.setDescr(jsonObject.getString("content"));
					}
					if (jsonObject.has("image")) {
						item.setImg(jsonObject.getString("image"));
					}
					if (jsonObject.has("detailPage")) {
						item.setArticleSource(jsonObject.getString("detailPage"));
					}
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Pages the ratings attached to one user; username goes into the query unencoded. Each element
	 * becomes a ServiceComment, including its label list and a reduced customer profile. An
	 * exception returns the comments built so far.
	 */
	@Override
	public List<ServiceComment> getDreamEvaluate(String username, int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/service-comment/get-user-list?username=" + username + "&pageNum="
				+ pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<ServiceComment> items = new ArrayList<ServiceComment>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int j = 0; j < array.length(); j++) {

					ServiceComment item = new ServiceComment();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(j);
					if (jsonObject.has("id")) {
						item.setId(jsonObject.getInt("id"));
					}
					if (jsonObject.has("serviceId")) {
						item.setServiceId(jsonObject.getInt("serviceId"));
					}
					if (jsonObject.has("customerName")) {
						item.setCustomerName(jsonObject.getString("customerName"));
					}
					if (jsonObject.has("providerName")) {
						item.setProviderName(jsonObject.getString("providerName"));
					}
					if (jsonObject.has("level")) {
						item.setLevel(jsonObject.getInt("level"));
					}
					if (jsonObject.has("content")) {
						item.setContent(jsonObject.getString("content"));
					}
					if (jsonObject.has("createTime")) {
						item.setCreateTime(jsonObject.getString("createTime"));
					}
					if (jsonObject.has("serviceType")) {
						item.setServiceType(jsonObject.getString("serviceType"));
					}
					// labelInfo is an array string parsed into a list of ConsultantLabel with
					// fastjson.
					if (jsonObject.has("labelInfo")) {
						item.setLabelInfo(JSON.parseArray(jsonObject.getString("labelInfo"), ConsultantLabel.class));
					}

					// Only alias, sex, age, photo and userType are copied into the customer User.
					// Other fields in the nested object are dropped.
					if (jsonObject.has("customer")) {
						User customer = new User();
						JSONObject customerObject = null;
						customerObject = new JSONObject(jsonObject.getString("customer"));
						if (customerObject.has("alias")) {
							customer.setAlias(customerObject.getString("alias"));
						}
						if (customerObject.has("sex")) {
							customer.setSex(customerObject.getString("sex"));
						}
						if (customerObject.has("age")) {
							customer.setAge(customerObject.getString("age"));
						}
						if (customerObject.has("photo")) {
							customer.setPhoto(customerObject.getString("photo"));
						}
						if (customerObject.has("userType")) {
							customer.setUserType(customerObject.getString("userType"));
						}
						item.setCustomer(customer);
					}
					items.add(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Loads service prices. Each element becomes a ServiceAds entry. Any exception returns the
	 * entries built so far. A non-200 response returns null.
	 */
	@Override
	public List<ServiceAds> getServiceAds() {
		String url = HTTPS_BASE_URL + "/public/service-ads/list";
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<ServiceAds> items = new ArrayList<ServiceAds>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(j);
					ServiceAds sa = new ServiceAds();
					if (jsonObject.has("code")) {
						sa.setCode(jsonObject.getString("code"));
					}
					if (jsonObject.has("price")) {
						sa.setPrice(jsonObject.getString("price"));
						// code is set before price is read, so this compares the current element's
						// code whatever the key order in the JSON. Only the DreamService price is
						// cached, under Constant.dreamPrice.
						if ("DreamService".equals(sa.getCode())) {
							FileUtils.addMessage(WarmApplication.spf1, Constant.dreamPrice,
									jsonObject.getString("price"));
						}
					}
					if (jsonObject.has("salePrice")) {
						sa.setSalePrice(jsonObject.getString("salePrice"));
					}
					if (jsonObject.has("limitation")) {
						sa.setLimitation(jsonObject.getInt("limitation"));
					}
					items.add(sa);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Pages the interest list. The array sits under "list" and each element is mapped with
	 * fastjson.
	 */
	@Override
	public List<Interest> getInterestList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/interest/list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<Interest> items = new ArrayList<Interest>();
			String jsonStr = r.body;
			JSONArray array;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("list")) {
					array = new JSONArray(jsonObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						items.add(JSON.parseObject(array.getString(i), Interest.class));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Pages the audio list; the array sits under "list". id is read as a long. Each element is
	 * copied field by field into a Decompression.
	 */
	@Override
	public List<Decompression> getDecompressionList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/interest-audio/list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<Decompression> items = new ArrayList<Decompression>();
			String jsonStr = r.body;
			JSONArray array;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("list")) {
					array = new JSONArray(jsonObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						Decompression item = new Decompression();
						JSONObject jsonObject2;
						jsonObject2 = (JSONObject) array.get(i);
						if (jsonObject2.has("id")) {
							item.setId(jsonObject2.getLong("id"));
						}
						if (jsonObject2.has("title")) {
							item.setTitle(jsonObject2.getString("title"));
						}
						if (jsonObject2.has("descr")) {
							item.setDescr(jsonObject2.getString("descr"));
						}
						if (jsonObject2.has("summary")) {
							item.setSummary(jsonObject2.getString("summary"));
						}
						if (jsonObject2.has("image")) {
							item.setImage(jsonObject2.getString("image"));
						}
						if (jsonObject2.has("content")) {
							item.setContent(jsonObject2.getString("content"));
						}
						items.add(item);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Asks the server to issue a new code for an order and returns it. It returns null on any
	 * failure, or when the reply has no "code" field.
	 */
	@Override
	public String changeOrderCode(int orderId) {
		String url = HTTPS_BASE_URL + "/public/service-order/" + orderId + "/update-code";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		String code = null;
		if (r != null && r.code == 200 && r.body != null) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("code")) {
					code = jsonObject.getString("code");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	// 咨询师
	@Override
	public List<ConsultantUser> getConsultantList(String key, int pageNum, int pageSize, boolean isTest) {
		// Searches consultants by keyword, with isTest choosing the for-test list. The keyword is
		// URL-encoded first; a null key makes the encoder throw, and that is not caught here. Each
		// element has a user, a consultant and three optional arrays. Any exception returns the
		// entries built so far.
		try {
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = "";
		// The two URLs differ only in the /for-test path segment.
		if (isTest) {
			url = HTTPS_BASE_URL + "/public/consultant/list/for-test?keyword=" + key + "&pageNum=" + pageNum
					+ "&pageSize=" + pageSize;
		} else {
			url = HTTPS_BASE_URL + "/public/consultant/list?keyword=" + key + "&pageNum=" + pageNum + "&pageSize="
					+ pageSize;
		}

		HttpResponse r;
		r = WebClient.getMessage(url, null);
		WLOG.d(key);
		WLOG.d(url);
		if (r != null && r.code == 200 && r.body != null) {

			WLOG.d(r.body);
			List<ConsultantUser> items = new ArrayList<ConsultantUser>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {

					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					ConsultantUser cu = new ConsultantUser();
					if (jsonObject.has("user")) {
						cu.setUser(JSON.parseObject(jsonObject.getString("user"), User.class));
					}
					if (jsonObject.has("consultant")) {
						cu.setConsultant(
								JSON.parseObject(jsonObject.getString("consultant"), Consultant.class));
					}

					// The available days, prices and ongoing services are read as array strings,
					// and each entry is parsed with fastjson.
					if (jsonObject.has("consAvailableDayList")) {
						List<ConsAvailableDay> items2 = new ArrayList<ConsAvailableDay>();
						JSONArray array2 = new JSONArray(jsonObject.getString("consAvailableDayList"));
						for (int j = 0; j < array2.length(); j++) {
							items2.add(JSON.parseObject(array2.getString(j), ConsAvailableDay.class));
						}
						cu.setAvailableDay(items2);
					}
					if (jsonObject.has("servicePriceList")) {
						List<ServicePrice> items2 = new ArrayList<ServicePrice>();
						JSONArray array2 = new JSONArray(jsonObject.getString("servicePriceList"));
						for (int j = 0; j < array2.length(); j++) {
							items2.add(JSON.parseObject(array2.getString(j), ServicePrice.class));
						}
						cu.setServicePrice(items2);
					}

					if (jsonObject.has("ongoingService")) {
						List<ConsultingService> items2 = new ArrayList<ConsultingService>();
						JSONArray array2 = new JSONArray(jsonObject.getString("ongoingService"));
						for (int j = 0; j < array2.length(); j++) {
							items2.add(JSON.parseObject(array2.getString(j), ConsultingService.class));
						}
						cu.setOngoingService(items2);
					}
					items.add(cu);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Loads one consultant by numeric id. It uses the same five-part parsing as getConsultantList.
	 * A parse failure returns the partly filled ConsultantUser. A non-200 response returns null.
	 */
	@Override
	public ConsultantUser getConsultantById(Long id) {
		String url = HTTPS_BASE_URL + "/public/consultant/" + id;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			ConsultantUser cu = new ConsultantUser();
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("user")) {
					cu.setUser(JSON.parseObject(jsonObject.getString("user"), User.class));
				}
				if (jsonObject.has("consultant")) {
					cu.setConsultant(
							JSON.parseObject(jsonObject.getString("consultant"), Consultant.class));
				}
				if (jsonObject.has("consAvailableDayList")) {
					List<ConsAvailableDay> items2 = new ArrayList<ConsAvailableDay>();
					JSONArray array2 = new JSONArray(jsonObject.getString("consAvailableDayList"));
					for (int j = 0; j < array2.length(); j++) {
						items2.add(JSON.parseObject(array2.getString(j), ConsAvailableDay.class));
					}
					cu.setAvailableDay(items2);
				}
				if (jsonObject.has("servicePriceList")) {
					List<ServicePrice> items2 = new ArrayList<ServicePrice>();
					JSONArray array2 = new JSONArray(jsonObject.getString("servicePriceList"));
					for (int j = 0; j < array2.length(); j++) {
						items2.add(JSON.parseObject(array2.getString(j), ServicePrice.class));
					}
					cu.setServicePrice(items2);
				}
				if (jsonObject.has("ongoingService")) {
					List<ConsultingService> items2 = new ArrayList<ConsultingService>();
					JSONArray array2 = new JSONArray(jsonObject.getString("ongoingService"));
					for (int j = 0; j < array2.length(); j++) {
						items2.add(JSON.parseObject(array2.getString(j), ConsultingService.class));
					}
					cu.setOngoingService(items2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cu;
		}
		return null;
	}

	/**
	 * Same as getConsultantById, but looks the consultant up by username as a path segment. The
	 * username is not encoded.
	 */
	@Override
	public ConsultantUser getConsultantByUserName(String username) {
		String url = HTTPS_BASE_URL + "/public/consultant/get-by-username/" + username;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			String json = r.body;
			WLOG.d("expert:"+r.body);
			ConsultantUser cu = new ConsultantUser();
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("user")) {
					cu.setUser(JSON.parseObject(jsonObject.getString("user"), User.class));
				}
				if (jsonObject.has("consultant")) {
					Consultant con = JSON.parseObject(jsonObject.getString("consultant"),
							Consultant.class);
					cu.setConsultant(con);
				}
				if (jsonObject.has("consAvailableDayList")) {
					List<ConsAvailableDay> items2 = new ArrayList<ConsAvailableDay>();
					JSONArray array2 = new JSONArray(jsonObject.getString("consAvailableDayList"));
					for (int j = 0; j < array2.length(); j++) {
						items2.add(JSON.parseObject(array2.getString(j), ConsAvailableDay.class));
					}
					cu.setAvailableDay(items2);
				}
				if (jsonObject.has("servicePriceList")) {
					List<ServicePrice> items2 = new ArrayList<ServicePrice>();
					JSONArray array2 = new JSONArray(jsonObject.getString("servicePriceList"));
					for (int j = 0; j < array2.length(); j++) {
						items2.add(JSON.parseObject(array2.getString(j), ServicePrice.class));
					}
					cu.setServicePrice(items2);
				}
				if (jsonObject.has("ongoingService")) {
					List<ConsultingService> items2 = new ArrayList<ConsultingService>();
					JSONArray array2 = new JSONArray(jsonObject.getString("ongoingService"));
					for (int j = 0; j < array2.length(); j++) {
						items2.add(JSON.parseObject(array2.getString(j), ConsultingService.class));
					}
					cu.setOngoingService(items2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cu;
		}
		return null;
	}

	/**
	 * Creates a consulting order from a Gson-serialized service. The map holds "so" with the
	 * parsed ServiceOrder on 200, or "msg" with the server's body for any other status. It is
	 * empty when there is no response or the order fails to parse.
	 */
	@Override
	public Map<String, Object> getConsultingOrder(ConsultingService service) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/post";
		HttpResponse r;
		String json = new Gson().toJson(service).toString();
		WLOG.d("content:" + json);
		r = WebClient.postMessage(url, json);
		Map<String, Object> map = new HashMap<String, Object>();
		if (r != null && r.code == 200 && r.body != null) {
			WLOG.d("consult order" + r.body);
			try {
				// The cast only restates the type. A fastjson error is caught below and leaves the
				// map without "so".
				map.put("so", (ServiceOrder) JSON.parseObject(r.body, ServiceOrder.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (r != null) {
			// msg can be null when the non-200 response had no body.
			map.put("msg", r.body);
		}
		return map;
	}

	/**
	 * Posts the edited service to /{id}/edit and returns the updated order. A null service returns
	 * null without sending anything.
	 */
	@Override
	public ServiceOrder updateConsultingOrder(ConsultingService service) {
		if (service != null) {
			String url = HTTPS_BASE_URL + "/public/consulting-service/" + service.getId() + "/edit";
			HttpResponse r;
			String json = new Gson().toJson(service).toString();
			r = WebClient.postMessage(url, json);
			if (r != null && r.code == 200 && r.body != null) {
				try {
					return (ServiceOrder) JSON.parseObject(r.body, ServiceOrder.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Posts a JSON string built by the caller, unchanged. The reply is only logged, so callers get
	 * no result.
	 */
	@Override
	public void updateServicePhone(String json) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/character/update";
		WLOG.d("content:" + json);
		HttpResponse r = WebClient.postMessage(url, json);
		if (r != null) {
			WLOG.d("setPhone:" + r.body);
		}
	}
	/**
	 * Updates the phone number for a paid live order. The json argument is sent as the cellphone
	 * string value and is not parsed; concatenating with "" turns null into "null". The response
	 * is not examined.
	 */
	@Override
	public void updateFeeLivePhone(int orderId,String json) {
		String url = HTTPS_BASE_URL + "/public/live-cast/update-cellphone";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("cellphone", "" + json);
		WebClient.postMessage(url, JSON.toJSONString(map));
	}

	/**
	 * Lists consulting records for the provider or the customer side, as isExpert chooses. It
	 * mirrors getAllDreamList but reads consultingService instead of dreamService. The status code
	 * is logged before the success check.
	 */
	@Override
	public List<ConsultingRecord> getConsultingRecordList(int pageNum, int pageSize, boolean isExpert, String type) {
		String url = "";
		if (isExpert) {
			url = HTTPS_BASE_URL + "/public/consulting-service/provider/my-list?pageNum=" + pageNum + "&pageSize="
					+ pageSize + "&type=" + type;
		} else {
			url = HTTPS_BASE_URL + "/public/consulting-service/customer/my-list?pageNum=" + pageNum + "&pageSize="
					+ pageSize + "&type=" + type;
		}

		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null) {
			Log.d("zhl", r.code + "");
		}
		if (r != null && r.code == 200 && r.body != null) {
			Log.d(tag, r.body + "");
			List<ConsultingRecord> items = new ArrayList<ConsultingRecord>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					ConsultingRecord item = new ConsultingRecord();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					if (jsonObject.has("consultingService")) {
						item.setService(
								JSON.parseObject(jsonObject.getString("consultingService"), ConsultingService.class));
					}
					if (jsonObject.has("order")) {
						item.setOrder(JSON.parseObject(jsonObject.getString("order"), ServiceOrder.class));
					}
					if (jsonObject.has("payment")) {
						item.setPayment(JSON.parseObject(jsonObject.getString("payment"), Payment.class));
					}
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Loads one consulting record by id. It parses the same three parts as
	 * getConsultingRecordList.
	 */
	@Override
	public ConsultingRecord getConsultingRecordDetail(long kId) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/" + kId;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			ConsultingRecord item = new ConsultingRecord();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("consultingService")) {
					item.setService(
							JSON.parseObject(jsonObject.getString("consultingService"), ConsultingService.class));
				}
				if (jsonObject.has("order")) {
					item.setOrder(JSON.parseObject(jsonObject.getString("order"), ServiceOrder.class));
				}
				if (jsonObject.has("payment")) {
					item.setPayment(JSON.parseObject(jsonObject.getString("payment"), Payment.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}
		return null;
	}

	/**
	 * Deletes a consulting record. It returns "true" on 200, the body for any other status, or
	 * null without a response.
	 */
	@Override
	public String deleteConsultingRecord(long kId) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/" + kId + "/delete";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return "true";
		} else if (r != null) {
			return r.body;
		}
		return null;
	}

	/**
	 * Loads one order and maps it with fastjson. A parse failure or a non-200 response returns
	 * null.
	 */
	@Override
	public ServiceOrder getServiceOrder(long orderId) {
		String url = HTTPS_BASE_URL + "/public/service-order/" + orderId;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			try {
				return JSON.parseObject(r.body, ServiceOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Pages chat logs for one consulting service, with pageNumber as the query name. It returns
	 * null unless a 200 with a body arrives, and a list otherwise.
	 */
	@Deprecated
	@Override
	public List<ChatLog> getConsultingLog(Long serviceId, int pageNumber, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/chatlog/list-by-service?serviceType=consulting&serviceId=" + serviceId
				+ "&pageNumber=" + pageNumber + "&pageSize=" + pageSize;

		HttpResponse r;
		r = WebClient.getMessage(url, null);
		List<ChatLog> chatlists = null;
		if (r != null && r.code == 200 && r.body != null) {
			try {
				chatlists = new ArrayList<ChatLog>();
				// This inner catch swallows every parse error silently, so a bad entry returns the
				// logs read so far with no trace in the log.
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(r.body);
					if (jsonObject.has("list")) {
						JSONArray array = new JSONArray(jsonObject.getString("list"));
						for (int i = 0; i < array.length(); i++) {
							ChatLog item = JSON.parseObject(array.getString(i), ChatLog.class);
							chatlists.add(item);
						}
					}
				} catch (Exception e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
				return chatlists;
			}
		}
		return chatlists;
	}

	/**
	 * Lists the choice items for one choiceCode; the code is not encoded. Each item keeps its seq
	 * order value as returned by the server.
	 */
	@Override
	public List<ChoiceItem> getDectoarys(String choiceCode) {
		String url = HTTPS_BASE_URL + "/public/choice-item/list-by-choice-code?choiceCode=" + choiceCode;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			List<ChoiceItem> items = new ArrayList<ChoiceItem>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					ChoiceItem item = new ChoiceItem();
					JSONObject jsonObject;
					jsonObject = (JSONObject) array.get(i);
					if (jsonObject.has("id")) {
						item.setId(jsonObject.getLong("id"));
					}
					if (jsonObject.has("choiceCode")) {
						item.setChoiceCode(jsonObject.getString("choiceCode"));
					}
					if (jsonObject.has("itemName")) {
						item.setItemName(jsonObject.getString("itemName"));
					}
					if (jsonObject.has("seq")) {
						item.setSeq(jsonObject.getInt("seq"));
					}
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		return null;
	}

	/**
	 * Asks for a verification code by phone number. The reply key is lowercase verifycode. The
	 * method returns null on any failure.
	 */
	@Deprecated
	@Override
	public String getBeginConsultingCode(String phoneNum) {
		String url = HTTPS_BASE_URL + "/public/verification/get-by-cell-phone?phoneNumber=" + phoneNum;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		String code = null;
		if (r != null && r.code == 200 && r.body != null) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("verifycode")) {
					code = jsonObject.getString("verifycode");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * Fetches the most recent consulting service and maps it with fastjson.
	 */
	@Override
	public ConsultingService getNewConsultingServiceInfo() {
		String url = HTTPS_BASE_URL + "/public/consulting-service/get-last-one";
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {

			WLOG.d("service info:" + r.body);
			try {
				return JSON.parseObject(r.body, ConsultingService.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fetches live price and availability for a consultant at expectedTime. The returned map holds
	 * only the keys present in the reply; isVoluntary is an int and the rest are strings. The map
	 * is null unless a 200 with a body arrives, and partly filled if parsing fails midway.
	 */
	@Override
	public Map<String, Object> checkConsultingPrice(String consultantId, String expectedTime) {
		String url = HTTPS_BASE_URL + "/public/consultant/" + consultantId + "/get-realtime-info?expectedTime="
				+ expectedTime;
		HttpResponse r;
		Map<String, Object> result = null;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && r.body != null) {
			try {
				result = new HashMap<String, Object>();
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("price")) {
					result.put("price", jsonObject.getString("price"));
				}
				if (jsonObject.has("state")) {
					result.put("state", jsonObject.getString("state"));
				}
				if (jsonObject.has("msg")) {
					result.put("msg", jsonObject.getString("msg"));
				}
				if (jsonObject.has("isVoluntary")) {
					result.put("isVoluntary", jsonObject.getInt("isVoluntary"));
				}
				if (jsonObject.has("statusCode")) {
					result.put("statusCode", jsonObject.getString("statusCode"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reports device, OS, app version and channel to the server. The reply is ignored.
	 */
	@Override
	public void postChannel(String device, String os, String appVersion, String channel) {
		String url = HTTPS_BASE_URL + "/public/user-channel";
		String content = "{\"device\":\"" + jsonText(device) + "\",\"os\":\"" + jsonText(os) + "\",\"appVersion\":\""
				+ jsonText(appVersion) + "\",\"channel\":\"" + jsonText(channel) + "\"}";
		WebClient.postMessage(url, content);
	}

	/**
	 * Uploads a chat log file for one consulting service. It uses the same hand-written multipart
	 * framing, cookie header, timeouts and result rules as uploadLog: null file gives true, 200
	 * gives true, and any other status or I/O error gives false.
	 */
	@Override
	public boolean postChatLog(long serviceId, File file) {
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		String deviceType = "";
		URL url;
		HttpURLConnection conn;
		DataOutputStream dos;
		int res;
		try {
			deviceType = URLEncoder.encode(Build.MODEL, "UTF-8");
			String url1 = HTTPS_BASE_URL + "/public/consulting-service/" + serviceId + "/chatlog/upload";
			url = new URL(url1);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(15 * 1000);
			conn.setConnectTimeout(15 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive"); // 维持长连接
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("Content-Encoding", "gzip");
			conn.addRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));

			// As in uploadLog, a null file returns true before any bytes are written.
			if (file != null) {
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
				String imageName = file.getName();
				sb.append("Content-Disposition: form-data; name=\"" + "filedata" + "\"; filename=\"" + imageName + "\""
						+ LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + "utf-8" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				res = conn.getResponseCode();
				if (res == 200) {
					InputStream input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					String result = sb1.toString();
					
				}else{
					return false;
				}
			}else{
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Switches a consultant's online state. onOffLine is inserted as a path segment, so it must be
	 * path-safe text. Any 200 counts as success.
	 */
	@Override
	public boolean changeOnOffLine(String consultantId, String onOffLine) {
		String url = HTTPS_BASE_URL + "/backend/consultant/" + consultantId + "/state/" + onOffLine;
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return true;
		}
		return false;
	}

	/**
	 * Locks a dream service for the current user. The map carries the status code as text under
	 * "code" and the raw body under "str". It is empty when there is no response.
	 */
	@Override
	public Map<String, String> getDreamConsult(int serviceId) {
		Map<String, String> map = new HashMap<String, String>();
		HttpResponse r;
		r = WebClient.postMessage(HTTPS_BASE_URL + "/public/dream-service/" + serviceId + "/lock", null);
		if (r != null) {
			map.put("code", "" + r.code);
			map.put("str", r.body);
		}
		return map;
	}

	/**
	 * Submits the interpretation by posting only the nested DreamService, serialized with Gson, to
	 * its /provide path. It returns "true" on 200 and "" otherwise, including for a null record or
	 * a null nested service.
	 */
	@Override
	public String provideDream(DreamRecord dr) {
		if (dr != null && dr.getDreamService() != null) {
			HttpResponse r;
			r = WebClient.postMessage(HTTPS_BASE_URL + "/public/dream-service/" + dr.getDreamService().getId()
					+ "/provide", new Gson().toJson(dr.getDreamService()).toString());
			if (r != null && r.code == 200) {
				return "true";
			}
		}
		return "";
	}

	/**
	 * Loads the rating for one service id and type. It returns null when the request fails or the
	 * body is the literal text null, which is how an unrated service comes back. Otherwise it
	 * returns a ServiceComment with the customer reduced to five fields, the same as
	 * getDreamEvaluate.
	 */
	@Override
	public ServiceComment getEvaluateDetail(int id, String type) {
		String url = HTTPS_BASE_URL + "/public/service-comment/service-id/" + id + "/service-type/" + type;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		ServiceComment item = null;
		// The string comparison catches a body of null before JSONObject tries to parse it.
		if (r != null && r.code == 200 && r.body != null && !r.body.equals("null")) {
			item = new ServiceComment();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("id")) {
					item.setId(jsonObject.getInt("id"));
				}
				if (jsonObject.has("serviceId")) {
					item.setServiceId(jsonObject.getInt("serviceId"));
				}
				if (jsonObject.has("customerName")) {
					item.setCustomerName(jsonObject.getString("customerName"));
				}
				if (jsonObject.has("providerName")) {
					item.setProviderName(jsonObject.getString("providerName"));
				}
				if (jsonObject.has("level")) {
					item.setLevel(jsonObject.getInt("level"));
				}
				if (jsonObject.has("content")) {
					item.setContent(jsonObject.getString("content"));
				}
				if (jsonObject.has("createTime")) {
					item.setCreateTime(jsonObject.getString("createTime"));
				}
				if (jsonObject.has("serviceType")) {
					item.setServiceType(jsonObject.getString("serviceType"));
				}
				if (jsonObject.has("customer")) {
					User customer = new User();
					JSONObject customerObject = null;
					customerObject = new JSONObject(jsonObject.getString("customer"));
					if (customerObject.has("alias")) {
						customer.setAlias(customerObject.getString("alias"));
					}
					if (customerObject.has("sex")) {
						customer.setSex(customerObject.getString("sex"));
					}
					if (customerObject.has("age")) {
						customer.setAge(customerObject.getString("age"));
					}
					if (customerObject.has("photo")) {
						customer.setPhoto(customerObject.getString("photo"));
					}
					if (customerObject.has("userType")) {
						customer.setUserType(customerObject.getString("userType"));
					}
					item.setCustomer(customer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Marks a consulting service as started. It returns "true" on 200 and "" otherwise.
	 */
	@Override
	public String beginConsult(int serviceId) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/" + serviceId + "/start";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return "true";
		}
		return "";
	}

	/**
	 * Ends a consulting service with notifyConsultant fixed at 0 in the query. It returns "true"
	 * or "", the same as beginConsult.
	 */
	@Override
	public String endConsult(int serviceId) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/" + serviceId + "/end?notifyConsultant=0";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return "true";
		}
		return "";
	}

	/**
	 * Pages the current user's forum activity. This overload takes (String, int, int), so a call
	 * with a String second argument picks the cursor version above. It returns null on failure and
	 * the list otherwise.
	 */
	@Override
	public List<ForumDetail> getMyForumList(String type, int pageNum, int pageSize) {
		String url = "";
		// Only the exact text send selects posts. Any other value, including null, selects
		// replies.
		if ("send".equals(type)) {
			url = HTTPS_BASE_URL + "/public/bbs-post/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		} else {
			url = HTTPS_BASE_URL + "/public/bbs-reply/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		}
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		List<ForumDetail> items = null;
		if (r != null && r.code == 200 && r.body != null) {
			items = new ArrayList<ForumDetail>();
			String jsonStr = r.body;
			JSONArray array;
			JSONObject allObject;
			try {
				allObject = new JSONObject(jsonStr);
				if (allObject.has("list")) {
					array = new JSONArray(allObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						ForumDetail item = new ForumDetail();
						JSONObject jsonObject;
						jsonObject = (JSONObject) array.get(i);
						if (jsonObject.has("id")) {
							item.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("partCode")) {
							item.setPartCode(jsonObject.getString("partCode"));
						}
						if (jsonObject.has("postId")) {
							item.setPostId(jsonObject.getString("postId"));
						}
						if (jsonObject.has("createUser")) {
							item.setCreateUser(jsonObject.getString("createUser"));
						}
						if (jsonObject.has("title")) {
							item.setTitle(jsonObject.getString("title"));
						}
						if (jsonObject.has("content")) {
							item.setContent(jsonObject.getString("content"));
						}
						if (jsonObject.has("type")) {
							item.setType(jsonObject.getString("type"));
						}
						if (jsonObject.has("instanceId")) {
							item.setInstanceId(jsonObject.getString("instanceId"));
						}
						if (jsonObject.has("replyCount")) {
							item.setReplyCount(jsonObject.getInt("replyCount"));
						}
						if (jsonObject.has("hotrank")) {
							item.setHotrank(jsonObject.getString("hotrank"));
						}
						if (jsonObject.has("createTime")) {
							item.setCreateTime(jsonObject.getString("createTime"));
						}
						items.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items;
		}
		return items;
	}

	/**
	 * Changes the password by posting username and password in a Gson-built object. It returns
	 * "true" on 200 and "" otherwise.
	 */
	@Override
	public String changePassWord(String username, String password) {
		String url = HTTPS_BASE_URL + "/public/user/password/update";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		map.put("password", password);
		HttpResponse r;
		r = WebClient.postMessage(url, new Gson().toJson(map).toString());
		if (r != null && r.code == 200) {
			return "true";
		}
		return "";
	}

	/**
	 * Posts the username to the guide-message endpoint. It returns "true" on 200 and "" otherwise.
	 */
	@Override
	public String firstPostGuideMessage(String username) {
		String url = HTTPS_BASE_URL + "/public/firstbody/leads";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		HttpResponse r;
		r = WebClient.postMessage(url, new Gson().toJson(map).toString());
		if (r != null && r.code == 200) {
			return "true";
		}
		return "";
	}

	@Override
	public String getShortUrl(String url) {
		// the "warmapp.shortener" setting points the short-link call at another host (a stand-in on this machine)
		String url1 = System.getProperty("warmapp.shortener", "http://985.so") + "/api.php?url=" + url;
		HttpResponse r;
		// The long URL is appended to the query without encoding. The reply body is returned as is
		// on 200, and "" is returned otherwise.
		r = WebClient.postMessage(url1, "");
		if (r != null && r.code == 200) {
			return r.body;
		}
		return "";
	}

	/**
	 * Pages the test catalogue with seqKey fixed to app. Only org.json errors are caught. A
	 * fastjson mapping error is a runtime exception and propagates to the caller. The result is
	 * null unless a 200 with a non-empty body arrives.
	 */
	@Override
	public List<TestD> getTestList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/test-d/list/seq/authc?seqKey=app&pageNum=" + pageNum + "&pageSize="
				+ pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		List<TestD> items = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<TestD>();
			String jsonStr = r.body;
			JSONArray array;
			try {
				array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.get(i).toString(), TestD.class));
				}
			} catch (JSONException e) {
				// Logs only the message text before the stack trace. The tests parsed before the
				// failure are still returned.
				WLOG.d("Json 解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Pages the user's own test results from the array under "list". The null, partial-list and
	 * exception rules are the same as getTestList.
	 */
	@Override
	public List<TestI> getMyTestList(int pageNum, int pageSize) {
		String url = HTTPS_BASE_URL + "/public/test-i/my-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		List<TestI> items = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WLOG.d("r.body:" + r.body);
			items = new ArrayList<TestI>();
			JSONObject allObject;
			JSONArray array;
			try {
				allObject = new JSONObject(r.body);
				if (allObject.has("list")) {
					array = new JSONArray(allObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						items.add(JSON.parseObject(array.get(i).toString(), TestI.class));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return items;
	}

	/**
	 * Loads one test by id. No exception is caught here, so a malformed body throws at the caller.
	 */
	@Override
	public TestD getTestDetail(int testId) {
		String url = HTTPS_BASE_URL + "/public/test-d/" + testId;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			return JSON.parseObject(r.body, TestD.class);
		}
		return null;
	}

	/**
	 * Deletes one test result. It returns "true" on 200 and "" otherwise.
	 */
	@Override
	public String deleteTest(int testId) {
		String url = HTTPS_BASE_URL + "/public/test-i/" + testId + "/delete";
		HttpResponse r;
		r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return "true";
		}
		return "";
	}

	/**
	 * Creates an order for a test. Every value is sent as a JSON string; for example, a price of
	 * 9.9f becomes "9.9". The order is parsed from a 200 reply. A failure or a parse error returns
	 * null.
	 */
	@Override
	public ServiceOrder getTestOrder(int dId, float price, String time) {
		String url = HTTPS_BASE_URL + "/public/test-service/order";
		HttpResponse r;
		Map<String, Object> map = new HashMap<String, Object>();
		// Concatenation fixes the type of each value as a string before fastjson serializes the
		// map.
		map.put("testDId", "" + dId);
		map.put("price", "" + price);
		// The validity time is added only when it is non-empty, so the server sees the key missing
		// rather than empty.
		if (time != null && !time.equals("")) {
			map.put("serviceValidTime", "" + time);
		}
		map.put("customerIsOrg", "" + "0");
		String json = JSON.toJSONString(map);
		WLOG.rd(json);
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			WLOG.d("body:" + r.body);
			try {
				return JSON.parseObject(r.body, ServiceOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Lists a consultant's schedule slots from startDate over dateCount days for one communication
	 * mode. The result is an HttpResult: on success it carries the list and code 200, on another
	 * status the body text and that code. A parse failure or no response leaves both unset, so
	 * callers check the code before reading the result.
	 */
	@Override
	public HttpResult<List<ServiceScheduler>> getServiceSchedulerList(String consultantUsername, String startDate,
			int dateCount, String commMode) {
		List<ServiceScheduler> items = new ArrayList<ServiceScheduler>();
		String url = HTTPS_BASE_URL + "/public/service-scheduler/list?consultantUsername=" + consultantUsername + "&startDate="
				+ startDate + "&dateCount=" + dateCount + "&commMode=" + commMode;
		HttpResponse r;
		r = WebClient.getMessage(url, null);
		HttpResult<List<ServiceScheduler>> result = new HttpResult<List<ServiceScheduler>>();
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WLOG.d("r.body:" + r.body);
			JSONArray array;
			try {
				array = new JSONArray(r.body);
				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.get(i).toString(), ServiceScheduler.class));
				}
				// Set only after the whole array parses, so a partial list is never handed out.
				result.setResult(items);
				result.setCode(r.code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(r != null){
			// For a non-200 reply the message text goes into str, not result.
			result.setStr(r.body);
			result.setCode(r.code);
		}
		return result;
	}

	/**
	 * Saves a list of schedule slots, serialized as a JSON array by fastjson. It returns "true" on
	 * 200, the server message when a non-200 reply has a body, and null otherwise.
	 */
	@Override
	public String commitServiceScheduler(List<ServiceScheduler> list) {
		String url = HTTPS_BASE_URL + "/public/service-scheduler/save";
		HttpResponse r;
		String json = JSON.toJSONString(list);
		r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200) {
			return "true";
		}else if(r != null && StringUtils.isNotNull(r.body)){
			return r.body;
		}
		return null;
	}

	/**
	 * Returns the phone number from the reply's "phone" field, or null on any failure.
	 */
	@Override
	public String getPhoneNumber() {
		String url = HTTPS_BASE_URL + "/public/user/my-phone";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("phone")) {
					return jsonObject.getString("phone");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fetches a channel key for channelName, uid and expiry. Any 200 is accepted. A missing or
	 * malformed body fails to parse, is caught, and gives null.
	 */
	@Override
	public String getAgoraKey(String channelName, long uid, long expiredTs) {

		String url = HTTPS_BASE_URL + "/public/agora/user/auth?channelName=" + channelName + "&uid=" + uid
				+ "&expiredTs=" + expiredTs;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("key")) {
					return jsonObject.getString("key");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fetches the login key. It follows the same pattern as getAgoraKey: null on failure or when
	 * the key is missing.
	 */
	@Override
	public String getAgoraLoginKey() {
		String url = HTTPS_BASE_URL + "/public/agora/user/token";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("key")) {
					return jsonObject.getString("key");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Starts recording a channel on the recording host that matches the current server, chosen
	 * through isReleaseServer. It returns the "result" field. On failure it returns the
	 * four-letter text "null" rather than a null reference, so callers must compare strings.
	 */
	@Override
	public String agoraRecord(String channelName, String channelKey, long uid) {

		String url = "";
		// This depends on BASE_URL, which was fixed when the class loaded, so it follows
		// currentHost and the host property as they were then.
		if (WebImplement.isReleaseServer()) {
			url = "http://voice.service.example/agora/recording/record";
		} else {
			url = "http://audiotest.service.example/agora/recording/record";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("channelName", "" + channelName);
		map.put("channelKey", "" + channelKey);
		map.put("uid", "" + uid);
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(map));
		if (r != null && r.code == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("result")) {
					return jsonObject.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "null";
	}

	/**
	 * Fetches the server-side key for channelName and uid. Unlike getAgoraKey, a non-empty body is
	 * required before parsing.
	 */
	@Override
	public String getAgoraServiceKey(String channelName, int uid) {
		String url = HTTPS_BASE_URL + "/public/agora/server/auth?channelName=" + channelName + "&uid=" + uid;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("key")) {
					return jsonObject.getString("key");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the server's "date" field as text, or null on any failure.
	 */
	@Override
	public String getTime() {
		String url = HTTPS_BASE_URL + "/public/server/time";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(r.body);
				if (jsonObject.has("date")) {
					return jsonObject.getString("date");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Posts a summary text for one consulting service. It returns "true" on 200 and null
	 * otherwise.
	 */
	@Override
	public String commitConsultantReport(long kId, String report) {
		String url = HTTPS_BASE_URL + "/public/consulting-service/summary";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", kId);
		map.put("summary", report);
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(map));
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Pages the summaries written about one consultant. The result is never null: failures and
	 * parse errors give an empty or partial list.
	 */
	@Override
	public List<ConsultingSummary> getSummaryList(String consultantUserName, int pageNo, int pageSize) {
		List<ConsultingSummary> items = new ArrayList<ConsultingSummary>();
		String url = HTTPS_BASE_URL + "/public/consulting-service/summary/list?username=" + consultantUserName
				+ "&pageNum=" + pageNo + "&pageSize=" + pageSize;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(r.body);
				for (int i = 0; i < jsonArray.length(); i++) {
					ConsultingSummary cs = new ConsultingSummary();
					JSONObject j = (JSONObject) jsonArray.get(i);
					if (j.has("providerName")) {
						cs.setUserName(j.getString("providerName"));
					}
					if (j.has("provider")) {
						// The provider is a nested object. Only its alias is kept, as the
						// summary's display name.
						JSONObject providerObject = new JSONObject(j.getString("provider"));
						if (providerObject.has("alias")) {
							cs.setName(providerObject.getString("alias"));
						}
					}
					if (j.has("createTime")) {
						cs.setCreateTime(j.getString("createTime"));
					}
					if (j.has("summary")) {
						cs.setSummary(j.getString("summary"));
					}
					items.add(cs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Posts one chat log entry serialized by fastjson. It returns "true" on 200 and null
	 * otherwise.
	 */
	@Override
	public String postChatLog(ChatLog cl) {
		String url = HTTPS_BASE_URL + "/public/chatlog";
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(cl));
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Loads voice recordings for a consulting service. The reply is a map keyed by username, and
	 * the provider's list is preferred over the customer's. AppUtils.addVoiceList fills the
	 * returned list. The result is never null and is empty when the service is null or the request
	 * fails.
	 */
	@Override
	public List<ConsultVoiceRecordItem> getConsultVoiceList(ConsultingService cs) {
		ArrayList<ConsultVoiceRecordItem> items = new ArrayList<ConsultVoiceRecordItem>();
		if (cs != null) {
			String url = HTTPS_BASE_URL + "/public/chatlog/voice/" + cs.getId() + "/list";
			HttpResponse r = WebClient.getMessage(url, null);
			if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
				try {
					// Parsed as a raw HashMap, so each value is a generic List that
					// AppUtils.addVoiceList turns into items.
					Map<String, List> map = JSON.parseObject(r.body, HashMap.class);
					List list = map.get(cs.getProviderName());
					List list2 = map.get(cs.getCustomerName());
					// Example: a reply with an empty list for the provider and one recording for
					// the customer uses the customer's list. A non-empty provider list wins.
					if (list != null && list.size() > 0) {
						AppUtils.addVoiceList(list, items, cs);
					} else if (list2 != null) {
						AppUtils.addVoiceList(list2, items, cs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}

	/**
	 * Adds a dream service to the public square. It returns "true" on 200 and null otherwise.
	 */
	@Override
	public String openDream(int id) {
		String url = HTTPS_BASE_URL + "/public/dream-service/square-add/" + id;
		HttpResponse r = WebClient.postMessage(url, null);
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Pages the public dream square; the query uses pageNumber, not pageNum. The result is never
	 * null.
	 */
	@Override
	public List<DreamService> getOpenDreamList(int startPage, int pageSize) {
		List<DreamService> items = new ArrayList<DreamService>();
		String url = HTTPS_BASE_URL + "/public/dream-service/square-list?pageNumber=" + startPage + "&pageSize="
				+ pageSize;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("list")) {
					JSONArray array = new JSONArray(jsonObject.getString("list"));
					for (int i = 0; i < array.length(); i++) {
						items.add(JSON.parseObject(array.getString(i), DreamService.class));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Returns the current coupon strategy id, or 0 when it is missing or the request fails.
	 * Callers therefore treat 0 as no strategy.
	 */
	@Override
	public int getCouponStrategyId() {
		String url = HTTPS_BASE_URL + "/public/coupon/coupon-state";
		HttpResponse r = WebClient.getMessage(url, null);
		int couponStrategyId = 0;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("couponStrategyId")) {
					couponStrategyId = jsonObject.getInt("couponStrategyId");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return couponStrategyId;
	}

	/**
	 * Claims the coupon of a strategy for userName. The map holds "coupon" on 200 or "message" on
	 * 503 with a body, and is empty otherwise.
	 */
	@Override
	public Map<String, Object> getStrategyCoupon(String userName, int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		String url = HTTPS_BASE_URL + "/public/coupon/coupon-get?username=" + userName + "&couponStrategyId=" + id;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			// This parse is outside any try block, so a malformed coupon body throws at the
			// caller.
			Coupon c = (Coupon) JSON.parseObject(r.body, Coupon.class);
			map.put("coupon", c);
		}else if(r!=null && r.code == 503 && StringUtils.isNotNull(r.body)){
			map.put("message", r.body);
		}
		return map;
	}

	/**
	 * Loads the live banners. The result is null on failure, or the banners parsed before any
	 * error.
	 */
	@Override
	public List<Banner> getLiveBanner() {
		List<Banner> items = null;
		String url = HTTPS_BASE_URL + "/public/cast-banner/list";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<Banner>();
			try {
				JSONArray array = new JSONArray(r.body);
				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.getString(i), Banner.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Pages the home-page live list. Each array element is mapped to Live with fastjson. The
	 * result is null unless a 200 with a body arrives.
	 */
	@Override
	public List<Live> getIndexLive(int pageNum, int pageSize) {
		List<Live> items = null;
		String url = HTTPS_BASE_URL + "/public/live-cast/list?pageNum=" + pageNum + "&pageSize=" + pageSize + " ";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WLOG.d("live list:" + r.body);
			items = new ArrayList<Live>();
			try {
				JSONArray array = new JSONArray(r.body);

				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.getString(i), Live.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Pages live casts filtered by status, which is inserted as a path segment. The parsing and
	 * null rules are the same as getIndexLive.
	 */
	@Override
	public List<Live> getLiveList(String status, int pageNum, int pageSize) {
		List<Live> items = null;
		String url = HTTPS_BASE_URL + "/public/live-cast/" + status + "/list?pageNum=" + pageNum + "&pageSize=" + pageSize
				+ " ";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<Live>();
			WLOG.d("List cast:" + r.body);
			try {
				JSONArray array = new JSONArray(r.body);
				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.getString(i), Live.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Loads one live cast with isApp=yes. It returns null when the request fails, and a Live
	 * otherwise.
	 */
	@Override
	public Live getLivePreview(int liveId) {
		String url = HTTPS_BASE_URL + "/public/live-cast/detail?id=" + liveId + "&isApp=yes";
		HttpResponse r = WebClient.getMessage(url, null);
		Live live = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WLOG.d("r.body Preview:" + r.body);
			// This blank Live stays in place when fastjson throws, so a parse failure returns an
			// empty Live rather than null.
			live = new Live();
			try {
				live = JSON.parseObject(r.body, Live.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return live;
	}

	/**
	 * Subscribes username to a live cast's notices. anchorId goes out as hostName and code as
	 * liveId. It returns the reply's "state" field.
	 */
	@Override
	public String subscribe(String username, String anchorId, String code) {
		String url = HTTPS_BASE_URL + "/public/live-notice/sub?username=" + username + "&hostName=" + anchorId
				+ "&liveId=" + code;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				JSONObject object = new JSONObject(r.body);
				// getString throws when "state" is missing. That is caught below and the method
				// returns null.
				return object.getString("state");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the subscription "state" for one live cast, or null on any failure.
	 */
	@Override
	public String getSubscribeStatus(String liveId) {
		String url = HTTPS_BASE_URL + "/public/live-notice/sub-info?liveId=" + liveId;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				JSONObject object = new JSONObject(r.body);
				return object.getString("state");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads a balance record into a map with keys count, username and id; count comes from the
	 * reply's nuanCount field. The map is null unless a 200 with a body arrives, and partly filled
	 * on a parse error.
	 */
	@Override
	public Map<String, Object> getMyNuanxinbiCount() {
		String url = HTTPS_BASE_URL + "/public/nuanxinbi/detail";
		HttpResponse r = WebClient.getMessage(url, null);
		Map<String, Object> map = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				map = new HashMap<String, Object>();
				JSONObject object = new JSONObject(r.body);
				if (object.has("nuanCount")) {
					map.put("count", object.getInt("nuanCount"));
				}
				if (object.has("username")) {
					map.put("username", object.getString("username"));
				}
				if (object.has("id")) {
					map.put("id", object.getInt("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Pages the recharge bundles and maps each one with fastjson. The result is null on failure.
	 */
	@Override
	public List<RechargeAdapter.RechargeData> getNuanxinbiRechargeList(int pageNum, int pageSize) {
		List<RechargeAdapter.RechargeData> items = null;
		String url = HTTPS_BASE_URL + "/public/nuanxinbi-comb/list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<RechargeAdapter.RechargeData>();
			try {
				JSONArray array = new JSONArray(r.body);
				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.getString(i), RechargeAdapter.RechargeData.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Creates a recharge order and returns the parsed ServiceOrder, or null on failure.
	 */
	@Override
	public ServiceOrder getNuanxinbiOrder(int price, int salePrice, int count, int number) {
		String url = HTTPS_BASE_URL + "/public/recharge-service/create";
		// All values are quoted strings. count goes out as sourceId and number as sourceCount, and
		// sourceType is fixed. Example: price 600 gives "price":"600".
		String json = "{" + "\"price\":\"" + price + "\"," + "\"salePrice\":\"" + salePrice + "\"," + "\"sourceId\":\""
				+ count + "\"," + "\"sourceType\":\"" + "NuanXinBiComb" + "\"," + "\"sourceCount\":\"" + number + "\"}";
		HttpResponse r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200 && r.body != null) {
			try {
				return (ServiceOrder) JSON.parseObject(r.body, ServiceOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Pages the user's recharge history, following the same pattern as getNuanxinbiRechargeList.
	 */
	@Override
	public List<RechargeRecordAdapter.RecordData> getRechargeRecord(int pageNum, int pageSize) {
		List<RechargeRecordAdapter.RecordData> items = null;
		String url = HTTPS_BASE_URL + "/public/recharge-service/list?pageNum=" + pageNum + "&pageSize=" + pageSize + " ";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<RechargeRecordAdapter.RecordData>();
			try {
				JSONArray array = new JSONArray(r.body);
				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.getString(i), RechargeRecordAdapter.RecordData.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Posts order code, service type, amount and base URL to the signing endpoint. It returns the
	 * orderSignInfo string, or null on failure.
	 */
	@Override
	public String getZhifubaoSign(String type, String price, String code, String baseUrl) {
		String url = HTTPS_BASE_URL + "/public/payment/order-sign/alipay";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderCode", code);
		map.put("serviceType", type);
		map.put("payAmount", price);
		map.put("baseUrl", baseUrl);
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(map));
		String sign = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				JSONObject object = new JSONObject(r.body);
				if (object.has("orderSignInfo")) {
					sign = object.getString("orderSignInfo");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sign;
	}

	/**
	 * Loads the gift list with fastjson. It is not wrapped in try, so a malformed body throws at
	 * the caller.
	 */
	@Override
	public List<Gift> getLiveGiftList() {
		List<Gift> items = null;
		String url = HTTPS_BASE_URL + "/public/live-gift/list";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = JSON.parseArray(r.body, Gift.class);
		}
		return items;
	}

	/**
	 * Registers an account from username, phone and password. It returns "true" on 200 and null
	 * otherwise.
	 */
	@Override
	public String registYZB(String username, String cellphone, String psd) {
		String url = HTTPS_BASE_URL + "/public/easylive-user/register";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		map.put("cellphone", cellphone);
		map.put("password", psd);
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(map));
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Looks up an account by phone number and stores its cellphone and password in spf1 under
	 * Constant.YZBUserName and Constant.YZBPwd. It returns "true" after storing, and null on
	 * failure.
	 */
	@Override
	public String getYZBUserInfo(String phone) {
		String url = HTTPS_BASE_URL + "/public/easylive-user/" + phone;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			Map map = (Map) JSON.parse(r.body);
			// Both casts assume string values. Any other JSON type would throw a
			// ClassCastException, which is not caught here.
			String cellphone = (String) map.get("cellphone");
			String psd = (String) map.get("password");
			FileUtils.addMessage(WarmApplication.spf1, Constant.YZBUserName, cellphone);
			FileUtils.addMessage(WarmApplication.spf1, Constant.YZBPwd, psd);
			return "true";
		}
		return null;
	}

	/**
	 * Posts the whole Live to its /update path. A null live returns null without sending anything.
	 */
	@Override
	public String updateLiveCast(Live live) {
		if (live == null) {
			return null;
		}
		String url = HTTPS_BASE_URL + "/public/live-cast/" + live.getId() + "/update";
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(live));
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Loads the wall entries for providerName. Entries whose alias fails StringUtils.isNotNull are
	 * dropped. The result is null on failure.
	 */
	@Override
	public List<UserNuanPoint> getNuanXinQiangList(String providerName) {
		List<UserNuanPoint> items = null;
		String url = HTTPS_BASE_URL + "/public/nuan-wall/list?providerName=" + providerName;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<UserNuanPoint>();
			try {
				List<UserNuanPoint> points = JSON.parseArray(r.body, UserNuanPoint.class);
				for(UserNuanPoint p:points){
					// Filtering here means the returned count can be smaller than the server's
					// array length.
					if(StringUtils.isNotNull(p.getUserAlias())){
						items.add(p);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Posts a caller-built map as a bullet comment. It returns the raw HTTP status, or 0 when
	 * there is no response.
	 */
	@Override
	public int sendDanMu(Map<String, Object> map) {
		String url = HTTPS_BASE_URL + "/public/live-comment/send-barrage";
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(map));
		if(r != null){
			return r.code;
		}
		return 0;
	}

	/**
	 * Posts a caller-built JSON string for a gift. It returns "true" on 200 and null otherwise.
	 */
	@Override
	public String sendGift(String json) {
		String url = HTTPS_BASE_URL + "/public/live-gift/send";
		HttpResponse r = WebClient.postMessage(url, json);
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Loads up to count recent viewers of a live cast; count goes out as visitSize. fastjson
	 * errors propagate to the caller.
	 */
	@Override
	public List<User> getLiveUserList(int liveId, int count) {
		List<User> items = null;
		String url = HTTPS_BASE_URL + "/public/live-cast/latest-viewer-list?liveId=" + liveId + "&visitSize=" + count;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = JSON.parseArray(r.body, User.class);
		}
		return items;
	}

	/**
	 * Posts the Live to its /start path. A null live returns null. It returns "true" on 200.
	 */
	@Override
	public String liveStart(Live live) {
		if (live == null) {
			return null;
		}
		String url = HTTPS_BASE_URL + "/public/live-cast/" + live.getId() + "/start";
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(live));
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Posts the Live to its /end path. The null and success rules are the same as liveStart.
	 */
	@Override
	public String liveEnd(Live live) {
		if (live == null) {
			return null;
		}
		String url = HTTPS_BASE_URL + "/public/live-cast/" + live.getId() + "/end";
		HttpResponse r = WebClient.postMessage(url, JSON.toJSONString(live));
		if (r != null && r.code == 200) {
			return "true";
		}
		return null;
	}

	/**
	 * Creates an order for a paid live cast. It returns the parsed ServiceOrder, or null on
	 * failure.
	 */
	@Override
	public ServiceOrder getFeeLiveOrder(int liveId,BigDecimal orderPrice) {
		String url = HTTPS_BASE_URL + "/public/live-cast/order";
		HttpResponse r;
		Map<String, String> map = new HashMap<String, String>();
		// BigDecimal's string form is sent as is, so new BigDecimal("9.90") goes out as "9.90"
		// with its scale kept.
		map.put("orderPrice", "" + orderPrice);
		map.put("liveId", "" + liveId);
		r = WebClient.postMessage(url, JSON.toJSONString(map));
		if (r != null && r.code == 200 && r.body != null) {
			WLOG.d("body:" + r.body);
			try {
				return JSON.parseObject(r.body, ServiceOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Pages the paid live casts the user holds. The parsing and null rules are the same as
	 * getLiveList.
	 */
	@Override
	public List<Live> getMyFeeLiveList(int pageNum, int pageSize) {
		List<Live> items = null;
		String url = HTTPS_BASE_URL + "/public/live-cast/my-fee-livecast-list?pageNum=" + pageNum + "&pageSize=" + pageSize
				+ " ";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<Live>();
			WLOG.d("Fee List cast:" + r.body);
			try {
				JSONArray array = new JSONArray(r.body);

				for (int i = 0; i < array.length(); i++) {
					items.add(JSON.parseObject(array.getString(i), Live.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Pages the expert consultants, with isTest choosing the for-test endpoint. The body is mapped
	 * straight to a list by fastjson. The result is null unless a 200 with a body arrives.
	 */
	@Override
	public List<ConsultantExpert> getExpertList(int pageNum, int pageSize,boolean isTest) {
		String url = isTest?HTTPS_BASE_URL + "/public/consultant/expert-list/for-test?pageNum=" + pageNum + "&pageSize=" + pageSize:HTTPS_BASE_URL + "/public/consultant/expert-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		List<ConsultantExpert> items = null;
		HttpResponse r = WebClient.getMessage(url, null);
		WLOG.d("test:"+isTest);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WLOG.d("expert:"+r.body);
			items = new ArrayList<ConsultantExpert>();
			items = JSON.parseArray(r.body, ConsultantExpert.class);
		}
		return items;
	}

	/**
	 * Requests the same expert-list endpoints, chosen by isTest, and maps the reply the way
	 * getExpertList does.
	 */
	@Deprecated
	@Override
	public List<ConsultantExpert> getSearchConsultList(String key, int pageNum, int pageSize,boolean isTest) {
		String url = isTest?HTTPS_BASE_URL + "/public/consultant/expert-list/for-test?pageNum=" + pageNum + "&pageSize=" + pageSize:HTTPS_BASE_URL + "/public/consultant/expert-list?pageNum=" + pageNum + "&pageSize=" + pageSize;
		List<ConsultantExpert> items = null;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = new ArrayList<ConsultantExpert>();
			items = JSON.parseArray(r.body, ConsultantExpert.class);
		}
		return items;
	}

	/**
	 * Loads up to 500 comments of a live cast, starting at start. It returns null when the request
	 * fails or the reply has no liveCommentList key.
	 */
	@Override
	public List<LiveComment> getLiveCommentList(int liveId, int start, int end) {
		String url = HTTPS_BASE_URL + "/public/live-comment/latest-list?liveId=" + liveId + "&start=" + start + "&messageCount=500";
		List<LiveComment> items = null;
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			items = null;
			try {
				JSONObject object = new JSONObject(r.body);
				// The comments sit in a field of the reply object, not at its top level.
				if(object.has("liveCommentList")){
					items = new ArrayList<LiveComment>();
					items = JSON.parseArray(object.getString("liveCommentList"), LiveComment.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Queries the cloud video service for the play URLs of one file. keys fixes the parameter
	 * order and map holds the values. Both go to TXVideoHelper.getTXAPIKey, and its result, with
	 * the host path h, goes to getTXHttps to form the request URL. A reply is accepted only when
	 * its JSON code is 0.
	 */
	@Override
	public TXVideoFile getTXVideoInfo(String fileId) {
		// keys and map must carry the same parameter names. keys supplies the order that both
		// helper calls receive.
		List<String> keys = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		String h = "vod.api.qcloud.com"+"/v2/index.php?";
		keys.add("Action");
		map.put("Action", "DescribeVodPlayUrls");
		keys.add("fileId");
		map.put("fileId", ""+fileId);
		
		String url = TXVideoHelper.getTXAPIKey(keys, map);
		String u = "https://"+TXVideoHelper.getTXHttps(url, h, keys, map);
		HttpResponse r = WebClient.getMessage(u, null);
		TXVideoFile txVideoFile = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			JSONObject json;
			try {
				json = new JSONObject(r.body);
				WLOG.d("get video file:"+r.body);
				// A 200 reply can still report failure in its body, so only code 0 is parsed into
				// a TXVideoFile.
				if(json.has("code") && json.getInt("code") == 0){
					txVideoFile = JSON.parseObject(r.body, TXVideoFile.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return txVideoFile;
	}

	/**
	 * Queries descriptive information for one file. The file goes in the indexed parameter
	 * fileIds.1. No code check or try is applied, so any 200 with a body is mapped, and parse
	 * errors propagate.
	 */
	@Override
	public TXVideoInfo getTXVideoFileName(String fileId) {
		List<String> keys = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		String h = "vod.api.qcloud.com/v2/index.php?";
		keys.add("Action");
		map.put("Action", "DescribeVodInfo");
		keys.add("fileIds.1");
		map.put("fileIds.1", ""+fileId);
		
		String url = TXVideoHelper.getTXAPIKey(keys, map);
		String u = "https://"+TXVideoHelper.getTXHttps(url, h, keys, map);
		HttpResponse r = WebClient.getMessage(u, null);
		TXVideoInfo txVideoInfo = null;
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WLOG.d("get video info:"+r.body);
			txVideoInfo = JSON.parseObject(r.body, TXVideoInfo.class);
		}
		return txVideoInfo;
	}

	/**
	 * Requests a phone-binding code; contact and imageVerify go into the query unencoded. It
	 * returns the "result" field on 200, the raw body on other statuses, or null.
	 */
	@Override
	public String getBindPhoneNumberCode(String contact, String imageVerify) {
		String url = HTTPS_BASE_URL + "/public/user/v2/binding/verification?contact="+contact+"&imageVerify="+imageVerify;
		HttpResponse r = WebClient.getMessage(url, null);
		String phoneCode = null;
		if (r != null && r.code == 200 && r.body != null) {
			try {
				JSONObject jsonObject = new JSONObject(r.body);
				if (jsonObject.has("result")) {
					phoneCode = jsonObject.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(r != null){
			phoneCode = r.body;
		}
		return phoneCode;
	}

	/**
	 * Returns the bound phone number from cellPhone when one exists. A 200 without that field
	 * gives null. A non-200 reply gives its body.
	 */
	@Override
	public String isBindingPhoneNumber() {
		String url = HTTPS_BASE_URL + "/public/user/whether";
		HttpResponse r = WebClient.getMessage(url, null);
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			try {
				JSONObject object = new JSONObject(r.body);
				if (object.has("cellPhone")) {
					return object.getString("cellPhone");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A 200 reply with no cellPhone lands here, so null can mean either no binding or an
			// unreadable reply.
			return null;
		}else if(r != null){
			return r.body;
		}
		return null;
	}

	/**
	 * Binds phone to the account using the verification code in "content". It returns "true" on
	 * 200, the non-empty error body otherwise, or null.
	 */
	@Override
	public String bindingPhoneNumber(String phone,String code) {
		String url = HTTPS_BASE_URL + "/public/user/v2/binding/phone";
		HttpResponse r = WebClient.postMessage(url, "{\"cellPhone\":\"" + jsonText(phone) + "\",\"content\":\"" + jsonText(code) + "\"}");
		if (r != null){
			if (r.code == 200) {
				return "true";
			}else if(StringUtils.isNotNull(r.body)){
				return r.body;
			}
		}
		return null;
	}

	/**
	 * Places a unified order from the serialized request and returns the result field of the
	 * parsed reply. It returns null when the request fails.
	 */
	@Override
	public String wecUnifiedorder(WecOrderAndPay wecOrderAndPay) {
		String url = HTTPS_BASE_URL + "/public/payment/wec/unifiedorder";
		HttpResponse r;
		r = WebClient.postMessage(url, JSON.toJSONString(wecOrderAndPay));
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WecOrderAndPay wecPay = JSON.parseObject(r.body, WecOrderAndPay.class);
			// No try block here, so a malformed reply body throws at the caller.
			return wecPay.getResult();
		}
		return null;
	}

	/**
	 * Requests payment signing data and returns the whole parsed reply, or null on failure.
	 */
	@Override
	public WecOrderAndPay wecPaySign(WecOrderAndPay wecOrderAndPay) {
		String url = HTTPS_BASE_URL + "/public/payment/wec/paysign";
		HttpResponse r;
		r = WebClient.postMessage(url, JSON.toJSONString(wecOrderAndPay));
		if (r != null && r.code == 200 && StringUtils.isNotNull(r.body)) {
			WecOrderAndPay wecPay = JSON.parseObject(r.body, WecOrderAndPay.class);
			return wecPay;
		}
		return null;
	}

	/**
	 * Checks a payment by code and returns the reply's "content" field. It returns null on failure
	 * or when the field is missing.
	 */
	@Override
	public String checkPayment(String payCode) {
		String url = HTTPS_BASE_URL + "/public/payment/checkpaystatus";
		HttpResponse r = WebClient.postMessage(url, "{\"code\":\"" + jsonText(payCode) + "\"}");
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			try {
				return getJSONContent(r.body, "content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Escapes a value for use inside a hand-written JSON string literal. JSONObject.quote escapes
	 * the text and adds surrounding quotes, which are then cut off. Example: a"b quotes to "a\"b"
	 * and is returned as a\"b. A null value becomes the text null.
	 */
	private static String jsonText(Object value) {
		// String.valueOf turns null into the four letters null, so quote never receives null.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Returns the named field as a string, or null when it is missing. A malformed body throws
	 * JSONException to the caller.
	 */
	private String getJSONContent(String jsonContent,String key) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonContent);
		if (jsonObject.has(key)) {
			return jsonObject.getString(key);
		}
		return null;
	}

	/**
	 * Places a unified order from info, serialized by fastjson. It follows the HttpResult pattern
	 * of getServiceSchedulerList. On 200 the reply is parsed without a try, so a malformed body
	 * throws at the caller.
	 */
	@Override
	public HttpResult<JDCreateOrderResponse> getJdUnifiedorder(JDBasePayOrderInfo info) {
		String url = HTTPS_BASE_URL + "/public/payment/jd/unifiedorder";
		String json = JSON.toJSONString(info);
		WLOG.d("jdPay:"+json);
		HttpResponse r = WebClient.postMessage(url, json);
		HttpResult<JDCreateOrderResponse> jdData = new HttpResult<JDCreateOrderResponse>();
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			WLOG.d("JdUnifiedorder:"+r.body);
			jdData.setResult(JSON.parseObject(r.body, JDCreateOrderResponse.class));
			jdData.setCode(r.code);
		}else if(r != null){
			jdData.setStr(r.body);
			jdData.setCode(r.code);
		}
		return jdData;
	}

	/**
	 * Requests a new image verification code. It follows the HttpResult pattern: result and code
	 * on success, str and code on any other status, both unset without a response.
	 */
	@Override
	public HttpResult<ImageVerifyCode> getImageCode() {
		HttpResponse r = WebClient.postMessage(HTTPS_BASE_URL + "/public/user/v2/verification/image", null);
		HttpResult<ImageVerifyCode> httpResult = new HttpResult<ImageVerifyCode>();
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			httpResult.setResult(JSON.parseObject(r.body, ImageVerifyCode.class));
			httpResult.setCode(r.code);
		}else if(r != null){
			httpResult.setStr(r.body);
			httpResult.setCode(r.code);
		}
		return httpResult;
	}

	/**
	 * Uploads an error report. errorTag is both a path segment and the source field. It returns an
	 * HttpResult whose result is "Success" on 200 with a body. Otherwise the body and the code are
	 * set, or nothing is set without a response.
	 */
	@Override
	public HttpResult<String> updateLog(String error, String errorTag,Integer serviceId, String serviceType) {
		// The device field joins model, OS release and app version with spaces, each part exactly
		// as reported.
		String deviceType = android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE + " " +SystemUtils.getAppVersionName();
		// The error text is Base64-encoded with NO_WRAP, so it contains no line breaks or quotes
		// to escape. For example, hi becomes aGk=. A null error throws here, and a null serviceId
		// is sent as "null".
		HttpResponse r = WebClient.postMessage(HTTPS_BASE_URL + "/public/trace/upload/" + errorTag, "{\"errorContent\":\"" + android.util.Base64.encodeToString(error.getBytes(), Base64.NO_WRAP) + "\",\"source\":\""+jsonText(errorTag)+"\","
		+ "\"deviceType\":\"" + jsonText(deviceType) + "\",\"serviceId\":\"" + serviceId + "\",\"serviceType\":\"" + jsonText(serviceType) + "\"}");
		HttpResult<String> httpResult = new HttpResult<String>();
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			httpResult.setResult("Success");
			httpResult.setCode(r.code);
		}else if(r != null){
			httpResult.setStr(r.body);
			httpResult.setCode(r.code);
		}
		return httpResult;
	}

	/**
	 * Redeems an exchange code, with channel fixed to app. It returns the granted Coupon in an
	 * HttpResult on success, or the server message and code otherwise.
	 */
	@Override
	public HttpResult<Coupon> exchangeCoupon(String code) {
		HttpResponse r = WebClient.postMessage(HTTPS_BASE_URL + "/public/coupon/exchange",
		"{\"exchangeCode\":\""+ jsonText(code) +"\",\"channel\":\"app\"}");
		HttpResult<Coupon> httpResult = new HttpResult<Coupon>();
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			httpResult.setResult(JSON.parseObject(r.body, Coupon.class));
			httpResult.setCode(r.code);
		}else if(r != null){
			httpResult.setStr(r.body);
			httpResult.setCode(r.code);
		}
		return httpResult;
	}

	/**
	 * Loads one course by id. It returns null on failure, and fastjson errors propagate.
	 */
	@Override
	public Course getCourse(int courseId) {
		HttpResponse r = WebClient.getMessage(HTTPS_BASE_URL + "/public/course/"+courseId, null);
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			return JSON.parseObject(r.body, Course.class);
		}
		return null;
	}

	/**
	 * Loads the current announcement. It follows the same HttpResult pattern as getImageCode.
	 */
	@Override
	public HttpResult<Announcement> getAnn() {
		HttpResponse r = WebClient.getMessage(HTTPS_BASE_URL + "/public/announcement/ann", null);
		HttpResult<Announcement> httpResult = new HttpResult<Announcement>();
		if(r != null && r.code == 200 && StringUtils.isNotNull(r.body)){
			httpResult.setResult(JSON.parseObject(r.body, Announcement.class));
			httpResult.setCode(r.code);
		}else if(r != null){
			httpResult.setStr(r.body);
			httpResult.setCode(r.code);
		}
		return httpResult;
	}
}
