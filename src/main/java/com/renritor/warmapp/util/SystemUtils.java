/*
 * Reads this app's version from the package manager. It also builds the Warm-User-Agent request
 * header as a hand-assembled JSON string of source, app version, device model and OS release.
 */
package com.renritor.warmapp.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renritor.warmapp.WarmApplication;

/**
 * 系统工具类：通用方法在com.pelleria.lib.util.SystemUtils，这里加上读取本应用版本的方法
 */
public class SystemUtils extends com.pelleria.lib.util.SystemUtils {

	/**
	 * 获取app的版本名称(清单文件中的versionName)
	 */
	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		// Falls back to an empty name here, and to code 0 below, when the package info cannot be
		// read.
		return info == null ? "" : info.versionName;
	}

	/**
	 * 获取app的版本号(清单文件中的versionCode)
	 */
	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 请求头Warm-User-Agent的内容，格式同com.pelleria.tencentim.util.SystemUtils
	 */
	public static String getRequestHeaderWarmAgent() {
		String modle = Build.MODEL;
		String systemVersion = Build.VERSION.RELEASE;
		String version = getAppVersionName();
		// For example, version 1.0 on Android 9 gives
		// {"source":"app","version":"1.0","device":"<model>","os":"Android 9"}.
		return "{" +
				"\"" + "source" + "\":" + "\"app\"" +
				"," + "\"" + "version" + "\":" + "\"" + version + "\"" +
				"," + "\"" + "device" + "\":" + "\"" + modle + "\"" +
				"," + "\"" + "os" + "\":" + "\"Android " + systemVersion + "\"" +
				"}";
	}

	private static PackageInfo getPackageInfo() {
		try {
			return WarmApplication.applicationContext.getPackageManager()
					.getPackageInfo(WarmApplication.applicationContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
