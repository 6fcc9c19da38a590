/*
 * Logs under tag appLog: d and e drop their message, while rd and re write it at debug and error
 * level.
 */
package com.pelleria.lib.util;

import android.util.Log;

public class WLOG {
    public static final String TAG = "appLog";

    public static void d(String str) {
    }

    public static void e(String str) {
    }

    public static void re(String message) {
        Log.e(TAG, "" + message);
    }

    public static void rd(String message) {
        Log.d(TAG, "" + message);
    }
}
