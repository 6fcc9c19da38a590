/*
 * Implementers need only onErrorCode; the default onError forwards to it, so both names reach the
 * same code.
 */
package com.telmebex.yzbsdk;

/**
 * Error callback of the streamer side (LiveStreamer error codes 101 to 113).
 */
public interface StreamClient {

	interface ErrorCallback {
		boolean onErrorCode(int errCode);

		/**
		 * LiveStreamer reports through this name; it is the same callback.
		 */
		default boolean onError(int errCode) {
			return onErrorCode(errCode);
		}
	}
}
