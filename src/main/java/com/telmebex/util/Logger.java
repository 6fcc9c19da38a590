/*
 * Static pass-through to android.util.Log with no filtering or formatting. d and i write exactly
 * as debug and info do, and the subclasses in other packages reach all six methods through
 * inheritance.
 */
package com.telmebex.util;

import android.util.Log;

/**
 * SDK 日志工具，所有方法都转给 android.util.Log，参数为 (tag, msg)。
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
