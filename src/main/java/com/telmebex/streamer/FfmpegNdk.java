/*
 * Java entry point to the native streaming library. A static initializer loads the native
 * libraries when the class is first used. Every method except initOnce is native, covering encoder
 * setup, packet queueing, frame scaling, statistics and the test functions that EncoderTester
 * drives.
 */
package com.telmebex.streamer;

import com.telmebex.util.Logger;

import java.nio.ByteBuffer;

public class FfmpegNdk {
	/**
	 * Set only inside the synchronized initOnce, so calls through initOnce run init at most once.
	 */
	private static boolean initialized = false;
	private static final String TAG = "FFMPEG_NDK_JAVA";

  	static {
  		Logger.debug(TAG, String.format("loading ffmpegndk library"));

  	  	// Loaded in this fixed order with ffmpegndk last; an Exception stops loading at the
  	  	// failing library and is logged, and the class still finishes initializing.
  	  	try {
  	  	  	System.loadLibrary("ijkffmpeg"); 
  	  	  	System.loadLibrary("openh264"); 
  	  	  	
  	  	  	System.loadLibrary("rtmpout"); 
  	  	  	System.loadLibrary("ffmpegndk");
  	  	} catch (Exception ex) {
  	  		ex.printStackTrace();
  	  		Logger.debug(TAG, String.format("failed loading ffmpegndk: %s", ex));
  	  	}
  	}
    
  	/**
  	 * Only the first call passes bitrate and fps to init; later calls return without effect,
  	 * whatever values they pass.
  	 */
  	public static synchronized void initOnce(int bitrate, int fps) {
		if (!initialized) {
			init(bitrate, fps);			 
			initialized = true;
		}				
	}
  	
  	public static native void init(int bitrate, int fps);
  	public static native int initH264Encoder(int w, int h, int br, int bfps, int gop);
  	public static native int startStreaming(String endpointUrl, int timeout);
  	public static native boolean writeHeaders(int width, int height, int sampleRate, int channels);

  	public static native void setAudioProbeData(ByteBuffer csd, int csdSize, int sampleRate, int channelCount);
  	public static native void setVideoProbeData(ByteBuffer csd, int csdSize, int width, int height, int fps, int bitrate);
  	public static native void setVideoProbeDataRawBuffer(byte[] csd, int csdSize, int width, int height, int fps, int bitrate);
  	public static native void enqueuePacket(ByteBuffer packet, int packetSize, int isKeyFrame, int isVideo, long timestamp);
  	public static native void enqueuePacketRawBuffer(
  			byte[] packet,
  			int packetSize,
  			int isKeyFrame,
  			int isVideo,
  			long timestamp);
  	
  	public static native int deque();
  
  	public static native double getSendRate();
  	public static native int getConnectStatus();
  	/**
  	 * StatsTimerTask reads the first two entries of each of these arrays and reports getSendRate
  	 * multiplied by 8.
  	 */
  	public static native int[] getAudioBufferUse();
  	public static native int[] getVideoBufferUse();
  	public static native int queueSize();
  	public static native boolean haveDataPackets();
  	public static native void releaseData();
  	public static native int updateVideoBitrate(int direction, int framerate);
  	public static native int getSPSandPPS(byte[] avcode);
  	public static native int incTimeout(int seconds);
  	public static native long needSendBytes();
  	public static native long sentSize();	
  	public static native long getAVPtsDelta();
  	public static native void flushPacketQueue();
  	public static native int readFrameCounter();  	
  	public static native void incFrameCounter();  
  	public static native void changeDropLimit(int sendLimit);
  	
  	/**
  	 * Takes a timestamp; scaleAndRotateFrameOnly below takes the same arguments without one.
  	 */
  	public static native int scaleAndRotateFrame(
  			byte[] inFrame,
  			int inWidth,
  			int inHeight,
  			int rotation,
  			byte[] outFrame,
  			int outWidth,
  			int outHeight,
  			int outStride,
  			int isYuv,
  			long timestamp);
  	
  	public static native int scaleAndRotateFrameOnly(
  			byte[] inFrame,
  			int inWidth,
  			int inHeight,
  			int rotation,
  			byte[] outFrame,
  			int outWidth,
  			int outHeight,
  			int outStride,
  			int isYuv);
  	
  	//--------------------------- Test Functions ----------------------------------
  	public static native int testVideo(int frames);
  	/**
  	 * EncoderTester treats a negative testVideo result as failure. Otherwise it reads each frame
  	 * by index with getTestFrame and the U and V sums with getTestU and getTestV, then calls
  	 * cleanupAfterTest with the frame count.
  	 */
  	public static native int getTestFrame(byte[] outBuffer, int frameOffset);
  	public static native int getTestU(int frameOffset);
  	public static native int getTestV(int frameOffset);
  	public static native void enqueueTestPacket(ByteBuffer packet, int packetSize, int isKeyFrame, int isVideo);
  	public static native int cleanupAfterTest(int queueSize);
  	//-----------------------------------------------------------------------------
}
