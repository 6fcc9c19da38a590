/*
 * Writes to the Android log under the fixed tag nuanLog through re and rd, while d and e discard
 * their text.
 */
package com.pelleria.tencentim;

import android.util.Log;

/**
 * 日志记录类
 */
public class WLOG {
    public static final String TAG = "nuanLog";

    public static void re(String text) {
        Log.e(TAG, "" + text);
    }

    public static void rd(String nrText) {
        Log.d(TAG, "" + nrText);
    }

    // 关闭的调试日志
    public static void d(String nrText) {
    }

    // 关闭的错误日志
    public static void e(String nrText) {
    }
}
