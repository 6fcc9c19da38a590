/*
 * Static shortcuts to the app's util subclasses. Every method forwards its arguments unchanged and
 * returns the delegate's result, so behaviour on null or missing values is whatever the delegate
 * does.
 */
package com.renritor.warmapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

/**
 * 常用工具方法的汇总，实现都转给FileUtils、StringUtils、NetUtils、SystemUtils、DateUtils
 */
public class Util {

	public static String getMessage(SharedPreferences spf, String key) {
		return FileUtils.getMessage(spf, key);
	}

	public static void addMessage(SharedPreferences spf, String key, String value) {
		FileUtils.addMessage(spf, key, value);
	}

	public static boolean isNotNull(String value) {
		return StringUtils.isNotNull(value);
	}

	public static void makeText(Context ctx, String content) {
		StringUtils.makeText(ctx, content);
	}

	public static boolean checkNetworkConnection(Context context) {
		return NetUtils.checkNetworkConnection(context);
	}

	public static List<Integer> getWidthAndHeight(Context context) {
		return SystemUtils.getWidthAndHeight(context);
	}

	/**
	 * Version lookups go through SystemUtils, which gives an empty name or code 0 when the package
	 * info cannot be read.
	 */
	public static String getAppVersionName() {
		return SystemUtils.getAppVersionName();
	}

	public static int getAppVersionCode() {
		return SystemUtils.getAppVersionCode();
	}

	public static String parseString(Date date, String pattern) {
		return DateUtils.parseString(date, pattern);
	}
}
