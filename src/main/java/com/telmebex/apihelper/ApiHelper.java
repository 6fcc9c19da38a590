/*
 * Wraps the vendor HTTP API in one singleton. Each public method fills an ordered parameter map
 * and hands it to request, which checks connectivity, appends the parameter string to the URL, and
 * runs the GET on a cached thread pool. The resultType chosen by the caller decides whether the
 * reply becomes raw text, a LiveInfoEntity, VideoEntity or PublishInfoEntity, or, for reports,
 * goes back unchecked. Every outcome is posted through the main-thread handler, so callbacks never
 * run on a worker. No request is cancelled or retried.
 */
package com.telmebex.apihelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmebex.apihelper.bean.LiveInfoEntity;
import com.telmebex.apihelper.bean.PublishInfoEntity;
import com.telmebex.apihelper.bean.VideoEntity;
import com.telmebex.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Vendor REST client. Every call is an HTTP GET of the ApiConstant URL with the parameters in the
 * query string, run on a worker thread. The callback runs on the main thread:
 * onFailure(message) when the network or HTTP status fails, onError(reterr) when the reply is not
 * JSON (E_PARSE_GSON) or retval is not "ok", otherwise onSuccess with either the raw reply text or
 * the retinfo object read into a bean, depending on the call. Statistics reports go to
 * ApiConstant.STATISTICS_HOST and only check the HTTP status.
 */
public class ApiHelper {

	private static final String TAG = "ApiHelper";
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 20000;

	/**
	 * Picks how request turns the reply into the callback's result; RESULT_REPORT also skips the
	 * JSON and retval checks.
	 */
	private static final int RESULT_RAW = 0;
	private static final int RESULT_LIVE_INFO = 1;
	private static final int RESULT_VIDEO = 2;
	private static final int RESULT_PUBLISH_INFO = 3;
	private static final int RESULT_REPORT = 4;

	private static final String KEY_APP_KEY = "appkey";
	private static final String KEY_APP_SECRET = "appsecret";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_VID = "vid";
	private static final String KEY_EVENT = "event";
	private static final String KEY_UUID = "uuid";

	/**
	 * Created lazily in getInstance, under the class lock.
	 */
	private static ApiHelper instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each concurrent request gets a thread, and idle threads are reused.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private ApiHelper(Context context) {
		// Holding the application context keeps this long-lived singleton from holding on to the
		// caller's Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first context is kept, as its application context.
	 */
	public static synchronized ApiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ApiHelper(context);
		}
		return instance;
	}

	/* ---------------- user ---------------- */

	public void sdkSmsSend(String appKey, String appSecret, String phone, int type, MyRequestCallBack<String> callBack) {
		Map<String, String> params = appParams(appKey, appSecret);
		// The country code is put in front of the number as given, with no trimming or check.
		params.put(KEY_PHONE, ApiConstant.VALUE_COUNTRY_CODE + phone);
		params.put("type", String.valueOf(type));
		request(ApiConstant.SMS_SEND, params, RESULT_RAW, callBack);
	}

	public void sdkSmsVerify(String appKey, String appSecret, String phone, String code, String authType,
			MyRequestCallBack<String> callBack) {
		Map<String, String> params = appParams(appKey, appSecret);
		params.put(KEY_PHONE, ApiConstant.VALUE_COUNTRY_CODE + phone);
		params.put("code", code);
		params.put("authtype", authType);
		request(ApiConstant.SMS_VERIFY, params, RESULT_RAW, callBack);
	}

	public void sdkRegister(String appKey, String appSecret, String phone, String password, MyRequestCallBack<String> callBack) {
		Map<String, String> params = appParams(appKey, appSecret);
		params.put(KEY_PHONE, ApiConstant.VALUE_COUNTRY_CODE + phone);
		params.put(KEY_PASSWORD, password);
		request(ApiConstant.USER_REGISTER, params, RESULT_RAW, callBack);
	}

	public void sdkUserLogin(String appKey, String appSecret, String phone, String password, MyRequestCallBack<String> callBack) {
		Map<String, String> params = appParams(appKey, appSecret);
		params.put(KEY_PHONE, ApiConstant.VALUE_COUNTRY_CODE + phone);
		params.put(KEY_PASSWORD, password);
		request(ApiConstant.USER_LOGIN, params, RESULT_RAW, callBack);
	}

	public void sdkUserLogout(String sessionId, String appKey, String appSecret, MyRequestCallBack<String> callBack) {
		Map<String, String> params = sessionParams(sessionId, appKey, appSecret);
		request(ApiConstant.USER_LOGOUT, params, RESULT_RAW, callBack);
	}

	/* ---------------- live ---------------- */

	/**
	 * isPrivate is sent as permission 1 (private) or 0 (public).
	 */
	public void sdkLiveStart(String sessionId, String appKey, String appSecret, String title, boolean isPrivate,
			MyRequestCallBack<LiveInfoEntity> callBack) {
		Map<String, String> params = sessionParams(sessionId, appKey, appSecret);
		params.put("title", title);
		params.put("permission", String.valueOf(isPrivate
				? ApiConstant.VALUE_LIVE_PERMISSION_PRIVATE : ApiConstant.VALUE_LIVE_PERMISSION_PUBLIC));
		request(ApiConstant.LIVE_START, params, RESULT_LIVE_INFO, callBack);
	}

	public void sdkLiveStop(String sessionId, String appKey, String appSecret, String vid,
			MyRequestCallBack<VideoEntity> callBack) {
		Map<String, String> params = sessionParams(sessionId, appKey, appSecret);
		params.put(KEY_VID, vid);
		request(ApiConstant.LIVE_STOP, params, RESULT_VIDEO, callBack);
	}

	public void sdkWatchStart(String sessionId, String appKey, String appSecret, String vid,
			MyRequestCallBack<VideoEntity> callBack) {
		Map<String, String> params = sessionParams(sessionId, appKey, appSecret);
		params.put(KEY_VID, vid);
		request(ApiConstant.WATCH_START, params, RESULT_VIDEO, callBack);
	}

	public void sdkWatchStop(String sessionId, String appKey, String appSecret, String vid, int watchId,
			MyRequestCallBack<String> callBack) {
		Map<String, String> params = sessionParams(sessionId, appKey, appSecret);
		params.put(KEY_VID, vid);
		// Sent as a decimal string.
		params.put("watchid", String.valueOf(watchId));
		request(ApiConstant.WATCH_STOP, params, RESULT_RAW, callBack);
	}

	/* ---------------- upload ---------------- */

	public void sdkGetUploadUrl(String appKey, String appSecret, String uid, MyRequestCallBack<String> callBack) {
		Map<String, String> params = appParams(appKey, appSecret);
		params.put("uid", uid);
		request(ApiConstant.GET_UPLOAD_URL, params, RESULT_RAW, callBack);
	}

	/**
	 * The upload host from getuploadserver is the full endpoint; init, the chunks (HttpChunkUploader)
	 * and complete all go to it with a different action.
	 */
	public void uploadInit(String uploadHost, String sid, long length, String fileName, MyRequestCallBack<String> callBack) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("action", ApiConstant.UPLOAD_ACTION_INIT);
		params.put(ApiConstant.KEY_UPLOAD_SID, sid);
		params.put("len", String.valueOf(length));
		params.put("name", fileName);
		// request appends the parameter string straight after baseUrl, so the separator is added
		// here to the upload host.
		request(uploadHost + "?", params, RESULT_RAW, callBack);
	}

	public void uploadComplete(String uploadHost, String sid, String fileHash, MyRequestCallBack<String> callBack) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("action", ApiConstant.UPLOAD_ACTION_COMPLETE);
		params.put(ApiConstant.KEY_UPLOAD_SID, sid);
		params.put("hash", fileHash);
		request(uploadHost + "?", params, RESULT_RAW, callBack);
	}

	public void getPublishStatus(String appKey, String appSecret, String taskId, MyRequestCallBack<PublishInfoEntity> callBack) {
		Map<String, String> params = appParams(appKey, appSecret);
		// The upload and status calls share appkey and appsecret but no session id.
		params.put(ApiConstant.KEY_TASK_ID, taskId);
		request(ApiConstant.GET_PUBLISH_STATUS, params, RESULT_PUBLISH_INFO, callBack);
	}

	/* ---------------- statistics ---------------- */

	public void reportInitInfo(String event, String uuid, String appKey, MyRequestCallBack<String> callBack) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_EVENT, event);
		params.put(KEY_UUID, uuid);
		params.put(KEY_APP_KEY, appKey);
		// Report calls use RESULT_REPORT, so any body with HTTP 200 counts as success.
		request(ApiConstant.STATISTICS_HOST, params, RESULT_REPORT, callBack);
	}

	public void reportLiveMsg(String uuid, String appKey, String sessionId, String event, String title, String osVersion,
			String cameraId, String rfSize, String ffSize, MyRequestCallBack<String> callBack) {
		// Event, uuid, appkey and session id come first, then the call's own fields in the order
		// they are put.
		Map<String, String> params = reportParams(uuid, appKey, sessionId, event);
		params.put("title", title);
		params.put("os", osVersion);
		params.put("camera", cameraId);
		params.put("rfsize", rfSize);
		params.put("ffsize", ffSize);
		request(ApiConstant.STATISTICS_HOST, params, RESULT_REPORT, callBack);
	}

	public void reportLiveStop(String uuid, String appKey, String sessionId, String event, String vid, String reason,
			MyRequestCallBack<String> callBack) {
		Map<String, String> params = reportParams(uuid, appKey, sessionId, event);
		params.put(KEY_VID, vid);
		params.put("reason", reason);
		request(ApiConstant.STATISTICS_HOST, params, RESULT_REPORT, callBack);
	}

	public void reportError(String uuid, String appKey, String sessionId, String event, String vid, String error,
			MyRequestCallBack<String> callBack) {
		Map<String, String> params = reportParams(uuid, appKey, sessionId, event);
		params.put(KEY_VID, vid);
		params.put("error", error);
		request(ApiConstant.STATISTICS_HOST, params, RESULT_REPORT, callBack);
	}

	public void reportWatchStart(String uuid, String appKey, String sessionId, String event, String vid, String osVersion,
			String cdn, MyRequestCallBack<String> callBack) {
		Map<String, String> params = reportParams(uuid, appKey, sessionId, event);
		params.put(KEY_VID, vid);
		params.put("os", osVersion);
		params.put("cdn", cdn);
		request(ApiConstant.STATISTICS_HOST, params, RESULT_REPORT, callBack);
	}

	public void reportWatchStop(String uuid, String appKey, String sessionId, String event, String vid, String reason,
			MyRequestCallBack<String> callBack) {
		Map<String, String> params = reportParams(uuid, appKey, sessionId, event);
		params.put(KEY_VID, vid);
		params.put("reason", reason);
		request(ApiConstant.STATISTICS_HOST, params, RESULT_REPORT, callBack);
	}

	/* ---------------- plumbing ---------------- */

	private Map<String, String> appParams(String appKey, String appSecret) {
		// LinkedHashMap iterates in insertion order, so the parameter order is the order of the
		// put calls.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_APP_KEY, appKey);
		params.put(KEY_APP_SECRET, appSecret);
		return params;
	}

	private Map<String, String> sessionParams(String sessionId, String appKey, String appSecret) {
		Map<String, String> params = appParams(appKey, appSecret);
		// Adds the session id after appkey and appsecret.
		params.put(ApiConstant.VALUE_SESSION_ID, sessionId);
		return params;
	}

	private Map<String, String> reportParams(String uuid, String appKey, String sessionId, String event) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_EVENT, event);
		params.put(KEY_UUID, uuid);
		params.put(KEY_APP_KEY, appKey);
		params.put(ApiConstant.VALUE_SESSION_ID, sessionId);
		return params;
	}

	@SuppressWarnings("rawtypes")
	private void request(final String baseUrl, final Map<String, String> params, final int resultType,
			final MyRequestCallBack callBack) {
		// The check runs on the calling thread; when it fails, no worker starts and onFailure
		// still arrives later through the main handler.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			deliverFailure(callBack, "network unavailable");
			return;
		}
		// The URL is built before the worker starts, so later changes to params do not reach this
		// request.
		final String url = baseUrl + NetworkUtil.getParams(params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					// Timeouts, non-200 statuses and read errors all arrive as IOException and go
					// to onFailure with the exception text.
					body = httpGet(url);
				} catch (IOException e) {
					Logger.error(TAG, "request failed: " + baseUrl + " " + e);
					deliverFailure(callBack, e.toString());
					return;
				}
				if (resultType == RESULT_REPORT) {
					deliverSuccess(callBack, body);
					return;
				}
				// When getJsonObject gives null, the error code is E_PARSE_GSON.
				JSONObject json = JsonParserUtil.getJsonObject(body);
				if (json == null) {
					deliverError(callBack, ApiConstant.E_PARSE_GSON);
					return;
				}
				// A reply that isResponseOk rejects goes to onError with getResultError's value.
				if (!JsonParserUtil.isResponseOk(json)) {
					deliverError(callBack, JsonParserUtil.getResultError(json));
					return;
				}
				// The retinfo part is parsed as an object of its own, and each bean field is
				// copied from it by key.
				JSONObject info = JsonParserUtil.getJsonObject(JsonParserUtil.getResultInfo(json));
				Object result;
				switch (resultType) {
				case RESULT_LIVE_INFO:
					LiveInfoEntity live = new LiveInfoEntity();
					live.setLive_url(JsonParserUtil.getString(info, "live_url"));
					live.setVid(JsonParserUtil.getString(info, KEY_VID));
					result = live;
					break;
				case RESULT_VIDEO:
					VideoEntity video = new VideoEntity();
					video.setHorizontal(JsonParserUtil.getInt(info, "horizontal"));
					video.setWatchid(JsonParserUtil.getInt(info, "watchid"));
					video.setPlay_url(JsonParserUtil.getString(info, "play_url"));
					result = video;
					break;
				case RESULT_PUBLISH_INFO:
					PublishInfoEntity publish = new PublishInfoEntity();
					publish.setStatus(JsonParserUtil.getInt(info, "status"));
					publish.setVid(JsonParserUtil.getString(info, KEY_VID));
					publish.setThumb_url(JsonParserUtil.getString(info, "thumb_url"));
					result = publish;
					break;
				// RESULT_RAW passes the whole reply text, not just the info part.
				default:
					result = body;
					break;
				}
				// The result goes through a raw callback type, so the callback's type argument
				// must match resultType, e.g. LiveInfoEntity for RESULT_LIVE_INFO.
				deliverSuccess(callBack, result);
			}
		});
	}

	private static String httpGet(String url) throws IOException {
		// openConnection does not connect; getResponseCode below does, using the timeouts set
		// first.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			int code = conn.getResponseCode();
			// Any other status, other 2xx codes included, becomes an IOException.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// With a non-empty buffer, read blocks until it has at least one byte or returns
				// -1 at the end, so the loop stops only at end of stream.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// The body is always decoded as UTF-8, whatever charset the response declares.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void deliverSuccess(final MyRequestCallBack callBack, final Object result) {
		// Each outcome is posted, never called directly, so the callback always runs after request
		// has returned.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private void deliverFailure(final MyRequestCallBack callBack, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(msg);
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private void deliverError(final MyRequestCallBack callBack, final String errorCode) {
		// Each request path returns after exactly one deliver call, so a callback gets only one of
		// onSuccess, onFailure or onError.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onError(errorCode);
			}
		});
	}
}
