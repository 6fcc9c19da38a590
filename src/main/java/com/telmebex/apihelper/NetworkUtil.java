/*
 * Two unrelated static helpers for requests: building a query string and checking connectivity.
 */
package com.telmebex.apihelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkUtil {

	/**
	 * Joins the parameters as a URL query, "k1=v1&k2=v2", with keys and values URL-encoded in
	 * UTF-8. A null value is sent empty.
	 */
	public static String getParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow the map's iteration order, and an empty map gives "". Example: {"a b":
			// "x&y"} becomes a+b=x%26y.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this only wraps a checked exception
			// that cannot occur.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or when it is not yet connected.
		return info != null && info.isConnected();
	}
}
