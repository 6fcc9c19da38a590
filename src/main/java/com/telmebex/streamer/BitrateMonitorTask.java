/*
 * Each tick only calls monitor.adjustBitrate, so the adjustment runs on the Timer's thread, not on
 * the thread that scheduled it.
 */
package com.telmebex.streamer;

import java.util.TimerTask;

/**
 * Timer tick of BitrateMonitor: each run adapts the bitrate to the native video buffer use.
 */
class BitrateMonitorTask extends TimerTask {

	final BitrateMonitor monitor;

	BitrateMonitorTask(BitrateMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		monitor.adjustBitrate();
	}
}
