/*
 * Unchecked, so it passes through methods that declare no exceptions; it carries only a message,
 * no cause.
 */
package com.telmebex.streamer.error;

/**
 * Signals that the streaming library may no longer be used; RtmpStreamer.init turns it into
 * STATE_LIB_EXPIRED.
 */
public class LibraryExpiredException extends RuntimeException {

	public LibraryExpiredException(String message) {
		super(message);
	}
}
