/*
 * TimerTask that updates a session's frame-rate figures on each run, then reports queue length,
 * send rate and native buffer use through reportStats and the log.
 */
package com.telmebex.streamer;

import com.telmebex.util.Logger;

import java.util.TimerTask;

class StatsTimerTask extends TimerTask {
	
	final RtmpStreamer session;
	
	StatsTimerTask(RtmpStreamer session) {
		this.session = session;
	}

	@Override
	public void run() {
		// framesSkipped holds the framesQueued count from the previous run, and the frames since
		// then are halved: 130 now and 70 before give 30.
		session.targetFps = (int)(session.framesQueued-session.framesSkipped)/2;         
		session.framesSkipped = session.framesQueued;

			final int[] audioBufferUse = FfmpegNdk.getAudioBufferUse(); 
			final int[] videoBufferUse = FfmpegNdk.getVideoBufferUse(); 
			final double sendRate = FfmpegNdk.getSendRate();
			final int queueSize = session.pendingFrames.size();
			
			final String audioBufferUseStr = String.format("%d-%d", audioBufferUse[0], audioBufferUse[1]);
			final String videoBufferUseStr = String.format("%d-%d", videoBufferUse[0], videoBufferUse[1]);
			
			// The send rate is logged as KB/s and multiplied by 8 before it is reported.
			session.reportStats((int)(queueSize), (float)sendRate * 8, audioBufferUseStr,  videoBufferUseStr);
			Logger.debug("StreamDebug", "avg frame rate : " + session.measuredFps + ", current frame rate : " + session.targetFps);

			Logger.debug("streamer_rtmpout", "Audio Buffer use <" + audioBufferUseStr + ">, "
					+ "Video Buffer use <" + videoBufferUseStr + ">, Rate: " + String.format("rtmp send rate: %.2f KB/s", sendRate)); 
	}
}
