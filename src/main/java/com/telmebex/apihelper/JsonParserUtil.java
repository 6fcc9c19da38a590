/*
 * Null-tolerant helpers over org.json. getJsonObject turns reply text into an object or null.
 * Every getter maps a null object or a missing key to "" or 0, so calls chain without checks, as
 * in getJsonObject(getResultInfo(getJsonObject(text))).
 */
package com.telmebex.apihelper;

import android.text.TextUtils;

import com.telmebex.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the vendor reply envelope {"reterr": ..., "retval": ..., "retinfo": {...}}. Every getter
 * accepts a null object and then returns "" or 0.
 */
public class JsonParserUtil {

	private static final String TAG = "JsonParserUtil";

	/**
	 * Returns null for empty or malformed text.
	 */
	public static JSONObject getJsonObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Logger.error(TAG, "invalid json: " + e.getMessage());
			return null;
		}
	}

	public static String getString(JSONObject obj, String key) {
		if (obj == null) {
			return "";
		}
		// optString also returns non-string values as text, so a nested retinfo object comes back
		// as its JSON string.
		return obj.optString(key, "");
	}

	public static int getInt(JSONObject obj, String key) {
		if (obj == null) {
			return 0;
		}
		// A numeric string such as "12" also reads as 12.
		return obj.optInt(key, 0);
	}

	/**
	 * "ok" on success, otherwise the server's message.
	 */
	public static String getResultValue(JSONObject obj) {
		return getString(obj, ApiConstant.KEY_RET_VAL);
	}

	/**
	 * The retinfo object as JSON text, for getJsonObject.
	 */
	public static String getResultInfo(JSONObject obj) {
		return getString(obj, ApiConstant.KEY_RET_INFO);
	}

	public static String getResultError(JSONObject obj) {
		return getString(obj, ApiConstant.KEY_RET_ERR);
	}

	public static boolean isResponseOk(JSONObject obj) {
		// A null object gives "" and therefore false.
		return "ok".equalsIgnoreCase(getResultValue(obj));
	}
}
