/*
 * Lazily created shared registry that maps string keys to YZBSdk objects, so a repeated key
 * returns the same SDK. destroyInstance drops the registry, and the next getInstance starts with
 * an empty map.
 */
package com.telmebex.yzbsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class YZBSdkFactory {

	private Map<String, YZBSdk> mSdkMap = new HashMap<String, YZBSdk>();
	
	private static YZBSdkFactory instance = null;
	
	private YZBSdkFactory() {
	
	}
	
	public static YZBSdkFactory getInstance() {
		if (instance == null) {
			instance = new YZBSdkFactory();
		}
		
		return instance;
	}
	
	public static void destroyInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	
	public YZBSdk getYZBSdk(String key) {
		if (mSdkMap.containsKey(key)) {
			return mSdkMap.get(key);
		}
		return null;
	}
	
	/**
	 * A null key never matches in the loop, so each call with null creates a new YZBSdk and
	 * replaces the previous null entry.
	 */
	public YZBSdk getYZBSdkInstance(Context context, String key) {
		for (String k : mSdkMap.keySet()) {
			if (key != null && key.equals(k)) {
				return mSdkMap.get(k);
			}
		}
		YZBSdk sdk = new YZBSdk(context);
		mSdkMap.put(key, sdk);
		return sdk;
	}
}
