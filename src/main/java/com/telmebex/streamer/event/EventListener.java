/*
 * Single-method callback, so a lambda can implement it; the event arrives as a bare int.
 */
package com.telmebex.streamer.event;

/**
 * Network and pipeline events of RtmpStreamer (9 to 13, and the EVENT_ codes 100 to 202).
 */
public interface EventListener {
	void onEvent(int event);
}
