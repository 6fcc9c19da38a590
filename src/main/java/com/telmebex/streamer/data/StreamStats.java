/*
 * Immutable value object: every field is final, set once by the constructor and only read through
 * getters. A snapshot can therefore be handed to a listener on another thread and never changes
 * afterwards.
 */
package com.telmebex.streamer.data;

/**
 * Snapshot handed to RtmpStreamer.StatsListener every two seconds.
 */
public class StreamStats {

	private final int bitrate;
	private final int fps;
	private final int queueSize;
	/**
	 * Buffer uses stay text pairs such as "12-64" and are not parsed here, so a caller that needs
	 * numbers must split them.
	 */
	private final String audioBufferUse;
	private final String videoBufferUse;
	private final long videoFrames;
	private final long audioPackets;
	/**
	 * Float, so fractional kbit/s values are kept.
	 */
	private final float sendRate;

	/**
	 * queueSize is the number of frames waiting for the encoder; the buffer uses are "used-total"
	 * pairs of the native queues; sendRate is in kbit/s.
	 */
	public StreamStats(int bitrate, int fps, int queueSize, String audioBufferUse, String videoBufferUse,
			long videoFrames, long audioPackets, float sendRate) {
		this.bitrate = bitrate;
		this.fps = fps;
		this.queueSize = queueSize;
		this.audioBufferUse = audioBufferUse;
		this.videoBufferUse = videoBufferUse;
		this.videoFrames = videoFrames;
		this.audioPackets = audioPackets;
		this.sendRate = sendRate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getFps() {
		return fps;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public String getAudioBufferUse() {
		return audioBufferUse;
	}

	public String getVideoBufferUse() {
		return videoBufferUse;
	}

	public long getVideoFrames() {
		return videoFrames;
	}

	public long getAudioPackets() {
		return audioPackets;
	}

	public float getSendRate() {
		return sendRate;
	}
}
