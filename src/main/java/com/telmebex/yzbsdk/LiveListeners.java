/*
 * Extending StreamClient makes its nested ErrorCallback reachable as LiveListeners.ErrorCallback
 * too.
 */
package com.telmebex.yzbsdk;

/**
 * Listeners of LiveStreamer. ErrorCallback is the one inherited from StreamClient.
 */
public interface LiveListeners extends StreamClient {

	interface InfoCallback {
		boolean onInfo(int code);
	}

	/**
	 * Stored by LiveStreamer.setStatusListener; LiveStreamer calls nothing on it yet.
	 */
	interface StatusCallback {
	}
}
