/*
 * Process-wide singleton over one private SharedPreferences file. Every put commits synchronously,
 * so the value is on disk when the call returns and the calling thread waits for it. putList and
 * getList round-trip a list of string maps through one JSON text value; item order is kept, but
 * key order within a map is not.
 */
package com.telmebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SDK 的 SharedPreferences 封装。列表以 JSON 数组（每项一个字符串键值对象）保存在一个键下。
 */
public class Preferences {

	private static final String TAG = "Preferences";
	private static final String PREFS_NAME = "yzb_sdk";

	private static Preferences instance;

	private SharedPreferences prefs;

	private Preferences(Context context) {
		// Uses the application context so the singleton does not hold on to an Activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first context is used; it is reduced to the application context.
	 */
	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * Returns an empty list when nothing is stored under the key or the stored text is unreadable.
	 */
	public List<Map<String, String>> getList(String key) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A missing key and a stored empty array both give an empty list.
		String json = prefs.getString(key, null);
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					map.put(k, item.getString(k));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "failed to read list " + key + ": " + e.getMessage());
			// Items read before the bad one are dropped too, so a partly corrupt list reads as
			// empty rather than truncated.
			list.clear();
		}
		return list;
	}

	public void putList(String key, List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		// The whole list is rewritten on each call; there is no append.
		prefs.edit().putString(key, array.toString()).commit();
	}
}
