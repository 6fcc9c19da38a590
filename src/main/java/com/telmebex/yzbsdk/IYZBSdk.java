/*
 * Two single-method callbacks, each given a bare int code and returning a boolean.
 */
package com.telmebex.yzbsdk;

/**
 * Listeners of YZBSdk. Codes are the SDK info and error codes (for example info 106 = live
 * started, error 6 = network request failed).
 */
public interface IYZBSdk {

	interface OnInfoListener {
		boolean onInfo(int what);
	}

	interface OnErrorListener {
		boolean onError(int what);
	}
}
