/*
 * Log helpers under tag nuanLog: e and d discard their message, and only re and rd reach
 * android.util.Log.
 */
package com.renritor.warmapp;

import android.util.Log;

public class WLOG {
    public static final String TAG = "nuanLog";

    public WLOG() {
    }

    public static void e(String message) {
    }

    public static void d(String message) {
    }

    public static void re(String message) {
        Log.e("nuanLog", "" + message);
    }

    public static void rd(String message) {
        Log.d("nuanLog", "" + message);
    }
}
