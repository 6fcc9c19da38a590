/*
 * Runs one live stream: it captures camera preview frames and microphone audio, passes them to a
 * video and an audio encoder, and hands the output to native FfmpegNdk code started with the
 * configured URL. The public request methods only send an Intent with an action number and this
 * streamer's index to StreamerService; the protected and package-level methods such as start,
 * stopStreaming and updateBitrate do the actual work. startPipeline creates the encoders and the
 * encode, audio-capture and sender threads, and stopPipeline tears them down in a fixed order.
 * Preview frames go from onPreviewFrame through the pendingFrames queue to EncodeLoop, and packet
 * objects are recycled through freePackets. Every change to the shared currentState string goes
 * through setState, which reports a numeric code to the state listener.
 */
package com.telmebex.streamer;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.telmebex.log.Logger;
import com.telmebex.streamer.camera.CameraController;
import com.telmebex.streamer.data.DataPacket;
import com.telmebex.streamer.data.StreamStats;
import com.telmebex.streamer.encoder.AudioEncoder;
import com.telmebex.streamer.encoder.VideoEncoder;
import com.telmebex.streamer.error.LibraryExpiredException;
import com.telmebex.streamer.event.EventListener;

import java.io.ByteArrayOutputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class RtmpStreamer implements PictureCallback, PreviewCallback {

	private static int sCount = 0;
	private static int sProfile;
	
	public static int getCount() {
		return sCount; 
	}

	/**
	 * Counts a stop in progress as stopped, so this returns true as soon as stopPipeline has
	 * begun.
	 */
	public boolean isStopped() {
		return currentState.equals(STATE_STOPPED) || currentState.equals(STATE_STOPPING);
	}
	public void setStreamerIndex(int idx) {
		this.streamerIndex = idx;
	}
	public int getStreamerIndex() {
		return this.streamerIndex;
	}
	
	/**
	 * The static libLoaded flag makes the native setup run once per process, shared by all
	 * instances. The setup receives the encode size current at the first call, and later
	 * setEncodeSize calls do not re-run it.
	 */
	public synchronized void initFfmpeg(boolean useFrontCamera) {
		if (libLoaded==false) {
			FfmpegNdk.initOnce(encodeWidth, encodeHeight);
			libLoaded = true;			
		}
	}
	
	/**
	 * The flag is read when the pipeline starts and stops, so enabling it mid-session does not
	 * start the monitor until the next start. It also decides whether increaseBitRate and
	 * decreaseBitRate step the bitrate.
	 */
	public void enableWatchdog() {
		watchdogEnabled.set(true);
	}
	public void disableWatchdog() {
		watchdogEnabled.set(false);
	}
	
	public void setCameraController(CameraController ctrl) {
		this.cameraController =  ctrl;
	}
	/**
	 * fullUrl is rebuilt on every call here and in setUsername and setPassword, so the three
	 * setters can be called in any order and give the same URL.
	 */
	public void setBaseUrl(String url) {
		this.baseUrl = url;
		buildUrl();
	}
	/**
	 * min and max only bound the watchdog-driven steps in increaseBitRate and decreaseBitRate;
	 * applyBitrate itself accepts any value.
	 */
	public void setBitrateRange(int cbr, int min, int max) {
		this.currentBitrate = cbr;
		this.minBitrate = min;
		this.maxBitrate = max;
	}
	/**
	 * frameBufferSize is the byte count of one YUV 4:2:0 frame, width*height*3/2; for 640x480 that
	 * is 460800 bytes. The size lists are kept by reference and searched by matchPreviewSize.
	 * Setting cameraNeedsConfig makes the next start call setupParameters.
	 */
	public void configureCamera(int vWidth, int vHeight, int pWidth, int pHeight, List<Size>previewSizes, List< Size> videoSizes) {
		this.videoWidth = vWidth;
		this.videoHeight = vHeight;
		this.previewWidth =pWidth;
		this.previewHeight = pHeight;
		this.previewSizes =previewSizes;
		this.videoSizes = videoSizes;
		this.frameBufferSize = (videoWidth*videoHeight*3)>>1;
		this.cameraNeedsConfig = true;
	}
	/**
	 * The size is given to VideoEncoder.setSize at each start and to writeHeaders in the sender
	 * thread.
	 */
	public void setEncodeSize (int w,  int h) {
		this.encodeWidth = w;
		this.encodeHeight = h;
		
	}
	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
	public void setJpegListener(JpegListener listener) {
		this.jpegListener = listener;
	}
	public void setEventListener(final EventListener listener) {
		this.eventListener = listener;
	}

	public void setStatsListener(StatsListener listener) {
		this.statsListener = listener;
	}

	/**
	 * Keeps the application context, so the streamer holds no Activity. An expired library leads
	 * to STATE_LIB_EXPIRED and any other failure to STATE_INVALID. setState calls the state
	 * listener without a null check, so setStateListener must be called before this.
	 */
	public void init(Context ctx) {
		try {
			appContext = ctx.getApplicationContext();
			initFfmpeg(frontCamera);
			setState(STATE_READY);
		} catch(Exception exp) {
			if (exp instanceof LibraryExpiredException) {
				Logger.debug(LOG_TAG, String.format("library has expired: ") + exp.getMessage());
				setState(STATE_LIB_EXPIRED);
			} else {
				Logger.debug(LOG_TAG, String.format("failed initializing streamer: ") + exp.getMessage());
				setState(STATE_INVALID);
			}
		}
	}
/**
 * The change is accepted only in STATE_READY, so relay mode cannot change while a stream is
 * running. Relay mode skips the camera and the video encoder.
 */
public void setRelayMode(boolean enable) {
	if (this.currentState.equalsIgnoreCase(STATE_READY)) {
		this.relayMode = enable;
	}
}
	
	public int getRetryCount() {
		return this.retryCount;
	}
	public void setRetryCount(int count) {
		this.retryCount = count;
	}
	/**
	 * The front camera reports the preview width and the back camera the video width, the same
	 * fields matchPreviewSize updates for each side.
	 */
	public int getWidth() {
		return frontCamera? previewWidth: videoWidth;
	}
	public int getRetryDelay() {
		return this.retryDelay;
	}
	public void setRetryDelay(int delay) {
		this.retryDelay = delay;
	}
	public int getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(int rate) {
		this.frameRate = rate;
		cameraNeedsConfig = true;
	}

	public void requestStart() {
		sendServiceAction(0);
	}
	
	public  void setUnregisterOnStop(boolean flag) {
		this.unregisterOnStop = flag;
	}
	public void requestPause() {
		sendServiceAction(3);
	}

	public void requestStop() {
		sendServiceAction(1);
	}

	
	/**
	 * Sends an explicit Intent to StreamerService carrying the action number and this streamer's
	 * index. appContext must already be set by init.
	 */
	private void sendServiceAction(int action) {
		Intent intent = new Intent(appContext, StreamerService.class);
		Bundle data = new Bundle();
		data.putInt("action", action);
		data.putInt("streamerindex", streamerIndex);
		intent.putExtras(data);
		appContext.startService(intent);
	}
	protected void start() throws IllegalStateException {
		startPipeline();
	}

	public void setEncoderOption(int option) {
		this.encoderOption= option;
	}

	/**
	 * Detects that the camera has started delivering frames of a different size by comparing the
	 * byte length with width*height*3/2 for each known size. It returns false when the length
	 * matches the size in use or the relevant list is null. The front camera searches
	 * previewSizes, then videoSizes, and updates the preview size and the encoder's alternate
	 * size. The back camera searches only videoSizes and updates the video size and the encoder's
	 * source size. Example: with the back camera at 1280x720 (1382400 bytes), a 460800-byte frame
	 * matches a 640x480 entry.
	 */
	private boolean matchPreviewSize(int len) {
		//check if the camera is the front one
		boolean itMatches = false;
		if (this.frontCamera) {
			int pw = 0;
			int ph = 0;
			// Sizes with the same byte count are not told apart; the first matching entry wins
			// because of the break below.
			if (len == this.previewWidth*this.previewHeight*3/2) {
				//this is the size currently being used by the camera, then nothing changed.
				return false;
			}
			if (this.previewSizes == null)
				return false;
			
			for ( Size whPair: this.previewSizes)
			{
				int plen = whPair.width*whPair.height*3/2;
				if (len == plen) {
					pw = whPair.width;
					ph = whPair.height;
					itMatches = true;
				}
				// The stored size changes only once an encoder exists, so before startPipeline a
				// match is reported but the fields keep their old values.
				if (len == plen) {
					if (videoEncoder != null) {
						this.previewWidth = pw;
						this.previewHeight = ph;
						this.videoEncoder.setAlternateSize(pw, ph);
					}
					break;
				}
			}
			if (!itMatches) {
				//if no preview size matches, search in video sizes
				if (videoSizes == null)
				{
					return itMatches;
				}
				for (Size whPair: videoSizes)
				{
					int plen = whPair.width*whPair.height*3/2;
					if (len == plen) {
						pw = whPair.width;
						ph = whPair.height;
						itMatches = true;
					}
					if (len == plen) {
						if (videoEncoder != null) {
							this.previewWidth = pw;
							this.previewHeight = ph;
							this.videoEncoder.setAlternateSize(pw, ph);
						}
						break;
					}
				}
			}
		} else {
			//this is the back camera we get all the sizes from the video sizes
			int vw = 0;
			int vh = 0;
			if (len == this.videoWidth*this.videoHeight*3/2) {
				//this is the size currently being used by the camera, then nothing changed.
				return false;
			}
			if (this.videoSizes == null)
				return false;
			for (Size whPair: this.videoSizes)
			{
				int vlen = whPair.width*whPair.height*3/2;
				if (len == vlen) {
					vw = whPair.width;
					vh = whPair.height;
					itMatches = true;
				}
				// The back camera's new size goes to the encoder as the source size, not the
				// alternate size used on the front side.
				if (len == vlen) {
					if (videoEncoder != null) {
						this.videoWidth = vw;
						this.videoHeight = vh;
						this.videoEncoder.setSourceSize(vw, vh);
					}
					break;
				}
			}
		}
		return itMatches;
	}


	/**
	 * Polls every 100 ms while startPipeline is still in STATE_STARTING, so the teardown does not
	 * overlap a start running on another thread. An interrupt is printed and the wait continues.
	 */
	protected void stopStreaming() throws IllegalStateException {
		if (currentState == null) 
		{
			Logger.error(LOG_TAG, "stop state e null");
			 
			return;
		}
		if (currentState.equals(STATE_STARTING)) {
			while (currentState.equals(STATE_STARTING)) {
				 
				try {
					Thread.sleep(100);
					 
				} catch (InterruptedException e) {
					 
					e.printStackTrace();
				}
			}
		}
		Logger.debug(LOG_TAG, "execut stop streaming");
		stopPipeline();
	}

	/**
	 * Runs the same wait-then-stop sequence as stopStreaming, but is public.
	 */
	public void stopStreamingSafely() throws IllegalStateException {
		if (currentState == null) 
		{
			Logger.error(LOG_TAG, "stop state e null");
			 
			return;
		}
		if (currentState.equals(STATE_STARTING)) {
			while (currentState.equals(STATE_STARTING)) {
				 
				try {
					Thread.sleep(100);
					 
				} catch (InterruptedException e) {
					 
					e.printStackTrace();
				}
			}
		}
		Logger.debug(LOG_TAG, "execut stop streaming");
		stopPipeline();
		 
	}
	/**
	 * Any failure from the torch toggle is logged and swallowed, so callers never see it.
	 */
	protected void toggleFlash() throws IllegalStateException {
		 
		try {
			cameraController.toggleTorch();
			 
		} catch(Exception ex )
		{
			 
			Logger.error(LOG_TAG, "Failed to switch flashlight of camera");
		}

	}


	protected void toggleMute() throws IllegalStateException {
		if (!muted)
			mute();
		else
			unmute();
	}
	/**
	 * The flag is consumed by the next preview frame that passes the throttle in onPreviewFrame.
	 * Frames dropped there or seen in relay mode leave it set.
	 */
	protected void requestSnapshot() throws IllegalStateException {
		snapshotRequested.set(true);
	}
	/**
	 * Allowed only from STOPPED, READY or ERROR_STARTING; from any other state it throws, naming
	 * the current and the accepted states.
	 */
	public void reset() throws IllegalStateException {
		if (!currentState.equals(STATE_STOPPED) && !currentState.equals(STATE_READY) && !currentState.equals(STATE_ERROR_STARTING))
			throw new IllegalStateException(
				String.format("Cannot reset from [%s], need [%s] or [%s] or [%s]",
					currentState, STATE_STOPPED, STATE_READY, STATE_ERROR_STARTING));
		else 
			setState(STATE_READY);
	}


	/**
	 * Credentials are appended as query parameters only when both are set, and are inserted as
	 * given: base, user a and password b give base?user=a&password=b.
	 */
	private void buildUrl() {
		if (this.username != null && this.password != null) {
			fullUrl =  String.format("%s?user=%s&password=%s", this.baseUrl, username, password);
		} else {
			fullUrl = String.format("%s", this.baseUrl);
		}
	}

	public void useFrontCamera() {
		frontCamera = true;
	}
	public void useBackCamera() {
		frontCamera = false;
	}
	/**
	 * Does nothing unless a front camera exists. The frontCamera flag flips before the controller
	 * switches, so later frames are timestamped and size-matched for the new side. Exceptions are
	 * printed and swallowed; if the switch throws after the flip, the flag stays flipped.
	 */
	public void switchCamera(CameraPreview preview) {
		try {
			int old = cameraController.findFrontCameraId();
			if (old >= 0) {
				//we override the frontCamera variable with the new one
				frontCamera = !frontCamera;
				cameraController.switchCamera(preview);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public void requestReconnect() {
		sendServiceAction(5);
	}
	public void requestSwitchCamera() {
		sendServiceAction(6);
	}
	public void requestFlashToggle() {
		sendServiceAction(7);
	}

	public void setUsername(String user) {
		this.username = user;
		buildUrl();
	}
	public void setPassword(String pwd) {
		this.password = pwd;
		buildUrl();
	}
	public void enableOverlay() {
		this.overlayEnabled = true;
	}
	public void disableOverlay() {
		this.overlayEnabled = false;
	}
	/**
	 * While muted, the capture loop zeroes each buffer before encoding, so the audio stream keeps
	 * its timing and carries silence.
	 */
	public void mute() {
		this.muted = true;
	}
	public void unmute() {
		this.muted = false;
	}

	public void setChannelIndex(int idx) {
		this.channelIndex = idx;
	}
	/**
	 * Outside streaming, the stored value becomes the start bitrate, because startPipeline passes
	 * currentBitrate to VideoEncoder.
	 */
	public void applyBitrate(int bitrate) {
		//applies the new bitrate only when streamer is in streaming state.
		//otherwise just store the value and apply when started.
		this.currentBitrate = bitrate;
		if (currentState.equals(STATE_STREAMING)) {
			sendServiceAction(2);
		} 
	}
	public void setBitrateStep(int step) {
		this.bitrateStep = step;
	}
	public void markConfigDirty() {
		this.cameraNeedsConfig = true;
	}
	public void setAudioSampleRate(int sampleRate) {
		audioSampleRate = sampleRate;
	}
	private void notifyState(final int value) {
		stateListener.onState(value);
	}
	 
	/**
	 * Each state passed here has an entry in STATE_CODES; a string without one would fail when the
	 * null Integer is unboxed.
	 */
	private void setState(final String state) {
		currentState = state;
		notifyState(STATE_CODES.get(state));
	}
	private void notifyJpeg(final byte[] jpeg) {
		jpegListener.onJpeg(jpeg);
	}

	/**
	 * Skipped in relay mode, where no video encoder exists, and outside STATE_STREAMING. The
	 * encoder receives the measured frame rate along with the bitrate, and the optional bitrate
	 * listener gets the previous and new values.
	 */
	protected void updateBitrate() {
		if (currentState == null) {
			Logger.debug(LOG_TAG, "null state");
			return;
		}
		if (relayMode) {
			return;
		}
		if (currentState.equals(STATE_STREAMING)) {
			videoEncoder.setBitrate(currentBitrate, measuredFps);
			if (bitrateListener != null) {
				bitrateListener.onBitrateChanged(previousBitrate, currentBitrate);
			}
		}
	}

	void startPipeline() {
		// STARTING is set first so that stopStreaming waits until this method settles on STREAMING
		// or ERROR_STARTING, which every path below does.
		setState(STATE_STARTING);
		if (!relayMode && cameraController.getCamera() == null) {
			Logger.error("StreamDebug", "camera was released, just return");
			setState(STATE_ERROR_STARTING);
			return;
		}
		// Camera parameters are applied once per configuration change. The flag is cleared only on
		// success, so a failed setup is retried on the next start.
		if (!relayMode && cameraNeedsConfig) {
			Logger.debug(LOG_TAG, "creez parametri camerei");
			try {
				cameraController.setupParameters(this);
				cameraNeedsConfig = false;
			} catch (Exception exp) {
				setState(STATE_ERROR_STARTING);
				if (eventListener != null) {
					eventListener.onEvent(13);
				}
				return;
			}
		}
		// The bitrate in force at start is saved and restored by stopPipeline, so watchdog steps
		// made during a session do not carry into the next one.
		savedBitrate = currentBitrate;
		// The loop flags are set before the threads are created, so no loop sees false and exits
		// at once.
		encodeLoopRunning = true;
		framesThread = new Thread(new EncodeLoop());
		captureActive = true;
		audioThread = new Thread(new AudioCaptureLoop(), "RA: audio");
		running = true;
		gotAudioPacket.set(false);
		gotVideoPacket.set(false);
		// The audio encoder is needed in both modes. Its failure reports event 12 and returns
		// before any thread has started.
		audioEncoder = new AudioEncoder(this, audioSampleRate);
		if (!audioEncoder.initCodec()) {
			setState(STATE_ERROR_STARTING);
			if (eventListener != null) {
				eventListener.onEvent(12);
			}
			return;
		}
		if (!relayMode) {
			videoEncoder = new VideoEncoder(this, videoWidth, videoHeight, previewWidth, previewHeight,
					frameRate, currentBitrate, bitrateStep, useAudioClock, sProfile);
			videoEncoder.setSize(encodeWidth, encodeHeight);
			videoEncoder.setRotation(encoderOption);
		}
		// The sender thread is created here but started by onFirstAudioPacket or
		// onFirstVideoPacket once the needed first packets exist.
		senderThread = new Thread(new SenderLoop(), "ndk loop");
		this.watchdog = new BitrateMonitor(this);
		if (!relayMode) {
			try {
				cameraController.setPreviewCallback(this);
			} catch (Exception exp) {
				setState(STATE_ERROR_STARTING);
				if (eventListener != null) {
					eventListener.onEvent(13);
				}
				return;
			}
		}
		Logger.debug(LOG_TAG, String.format("Calling native method startStreaming"));
		// A nonzero native result is a failed start. With failureCount at 0 to 3, event 9 is
		// reported after a 2-second sleep on the calling thread and the count rises; at 4, event
		// 11 is reported and the count is reset. So four failures in a row give event 9 and the
		// fifth gives event 11.
		if (FfmpegNdk.startStreaming(fullUrl, relayMode ? 1 : 0) != 0) {
			Logger.error(LOG_TAG, "setez state ready");
			setState(STATE_ERROR_STARTING);
			if (eventListener != null) {
				if (failureCount > 3) {
					failureCount = 0;
					lastError = 11;
					eventListener.onEvent(11);
				} else {
					lastError = 9;
					failureCount++;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					eventListener.onEvent(9);
				}
			}
		} else {
			Logger.debug(LOG_TAG, String.format("start streaming"));
			// The per-session counters restart here; measuredFps starts at 10 until
			// updateMeasuredFps computes a value from queued frames.
			startTimeMs = System.currentTimeMillis();
			framesQueued = 0;
			framesSkipped = 0;
			videoSentCount = 0;
			audioSentCount = 0;
			videoFailCount = 0;
			audioFailCount = 0;
			idleCounter = 0;
			measuredFps = 10;
			audioThread.start();
			if (!relayMode) {
				framesThread.start();
			}
			audioEncoder.start();
			if (!relayMode) {
				videoEncoder.start();
			}
			// A single timer fires every 2 s after a 2 s delay; stopPipeline cancels it and clears
			// the field so the next start creates a new one.
			if (statsTimer == null) {
				statsTimer = new Timer();
				statsTimer.schedule(new StatsTimerTask(this), 2000, 2000);
			}
			if (watchdogEnabled.get()) {
				if (watchdog != null) {
					watchdog.start();
				}
			}
			setState(STATE_STREAMING);
			// When the last failed attempt reported event 9, a successful start reports event 10
			// and clears failureCount.
			if (lastError == 9) {
				lastError = 10;
				failureCount = 0;
				if (eventListener != null) {
					eventListener.onEvent(10);
				}
			}
			Logger.debug(LOG_TAG, String.format("All Threads have started"));
		}
		Logger.debug(LOG_TAG, String.format("Native method startStreaming finished"));
	}

	/**
	 * Teardown order: the preview callback is removed first so no new frames are queued, then the
	 * timer and monitor stop, the loop flags clear, the encoders stop and the native queue is
	 * flushed. After that the threads are joined, the queues emptied, the encoders finished,
	 * native data released and the saved bitrate restored before STOPPED is reported.
	 */
	private void stopPipeline() {
		setState(STATE_STOPPING);
		if (!relayMode) {
			try {
				cameraController.setPreviewCallback((PreviewCallback) null);
			} catch (Exception exp) {
				Logger.error(LOG_TAG, "failed to setPreviewCallbackWithBuffer to null");
			}
		}
		if (watchdogEnabled.get()) {
			if (watchdog != null) {
				watchdog.stop();
				watchdog = null;
			}
		}
		if (statsTimer != null) {
			statsTimer.cancel();
			statsTimer = null;
		}
		// These flags end the encode, audio and sender loops, which lets the joins below return.
		encodeLoopRunning = false;
		captureActive = false;
		running = false;
		if (audioEncoder != null) {
			audioEncoder.stop();
		}
		if (!relayMode) {
			if (videoEncoder != null) {
				videoEncoder.stop();
			}
		}
		FfmpegNdk.flushPacketQueue();
		try {
			if (audioThread != null && audioThread.isAlive()) {
				Logger.debug(LOG_TAG, String.format("stopRecording: joining audioThread"));
				audioThread.join();
				audioThread = null;
				Logger.debug(LOG_TAG, String.format("stopRecording:  audioThread has joined"));
			}
			if (framesThread != null && framesThread.isAlive()) {
				Logger.debug(LOG_TAG, String.format("stopRecording: joining framesConsumThread"));
				framesThread.join();
				framesThread = null;
			}
			// The queues are cleared only after the encode thread has joined, so no packet is
			// returned to freePackets afterwards.
			pendingFrames.clear();
			freePackets.clear();
			Logger.debug(LOG_TAG, String.format("stopRecording: joining mediaCodecStreamer threads"));
			if (audioEncoder != null) {
				audioEncoder.awaitWorker();
			}
			if (!relayMode && videoEncoder != null) {
				videoEncoder.finish();
			}
			// A sender thread that was never started is not alive and is skipped.
			if (senderThread != null && senderThread.isAlive()) {
				Logger.debug(LOG_TAG, String.format("stopRecording: joining senderThread"));
				senderThread.join();
				senderThread = null;
			}
			Logger.debug(LOG_TAG, String.format("stopRecording: all thread have ended"));
		} catch (InterruptedException exp) {
			Logger.debug(LOG_TAG,
					String.format("stopRecording: interrupted while waiting for worker threads to finish"));
		}
		gotAudioPacket.set(false);
		if (!relayMode) {
			gotVideoPacket.set(false);
		}
		FfmpegNdk.releaseData();
		currentBitrate = savedBitrate;
		setState(STATE_STOPPED);
		// Only when setUnregisterOnStop(true) was called is the registry told, by index, that this
		// streamer stopped.
		if (unregisterOnStop) {
			StreamerRegistry.getInstance().onStreamerStopped(streamerIndex);
		}
	}

	public void removeFromRegistry() {
		// -1 is the initial index, meaning setStreamerIndex was never called.
		if (-1 != streamerIndex) {
			StreamerRegistry.getInstance().removeStreamer(streamerIndex);
		}
	}

	/**
	 * Maps each state string to the number setState passes to StateListener.onState.
	 */
	private static Map<String, Integer> STATE_CODES;

	static {
		STATE_CODES = new HashMap<String, Integer>();
		STATE_CODES.put("STATE_READY", 1);
		STATE_CODES.put("STATE_STARTING", 2);
		STATE_CODES.put("STATE_STREAMING", 3);
		STATE_CODES.put("STATE_STOPPING", 4);
		STATE_CODES.put("STATE_STOPPED", 5);
		STATE_CODES.put("STATE_INVALID", 6);
		STATE_CODES.put("STATE_LIB_EXPIRED", -1);
		STATE_CODES.put("STATE_ERROR_STARTING", 7);
		STATE_CODES.put("STATE_ERROR_STREAMING", 8);
		STATE_CODES.put("STATE_RECCONNECTING", 9);
		STATE_CODES.put("STATE_RECCONNECTED", 10);
		STATE_CODES.put("STATE_ERROR_RECCONNECT", 11);
	}




	/**
	 * Static, so the native setup in initFfmpeg is shared by every instance in the process.
	 */
	private static boolean libLoaded = false;
	public static final String STATE_ERROR_STREAMING = "STATE_ERROR_STREAMING";
	public static final String STATE_RECONNECTING = "STATE_RECCONNECTING";
	public static final String STATE_RECONNECTED = "STATE_RECCONNECTED";
	public static final String STATE_ERROR_RECONNECT = "STATE_ERROR_RECCONNECT";

	public static final int EVENT_STREAM_ACTIVE = 100;
	public static final int EVENT_STREAM_STALLED = 101;
	public static final int EVENT_STREAM_RECOVERED = 102;
	public static final int EVENT_BITRATE_LOW = 200;
	public static final int EVENT_BITRATE_HIGH = 201;
	public static final int EVENT_FRAMES_DROPPED = 202;

	public static final int LINK_DOWN = 0;
	public static final int LINK_UP = 1;
	/**
	 * LINK_WAITING shares the value 1 with LINK_UP, so onLinkEvent handles a waiting status as up.
	 */
	public static final int LINK_WAITING = 1;
	public static final int LINK_STALE = 2;
	public static final int LINK_LOST = 3;
	public static final int LINK_CLOSED = 4;
	public static final String LOG_TAG = "RtmpStreamer";
	private static final int DEFAULT_PORT = 2014;
	private static final int MIN_FPS = 10;
	private static final int DEFAULT_FPS = 30;
	private static final int CHANNEL_COUNT = 2;
	public static final String LOOP_THREAD_FINISHED = "loop_thread_finished";
	private static final int SAMPLE_BYTES = 2;
	public static final int SAMPLE_RATE_22K = 22050;
	public static final int SAMPLE_RATE_44K = 44100;
	public static final int SAMPLE_RATE_96K = 96000;
	public static final int NONE = -1;
	public static final int CODE_READY = 1;
	public static final int CODE_STARTING = 2;
	public static final int CODE_STREAMING = 3;
	public static final int CODE_STOPPING = 4;
	public static final int CODE_STOPPED = 5;
	public static final int CODE_INVALID = 6;
	public static final int CODE_LIB_EXPIRED= 7;
	public static final int CODE_ERROR_STARTING = 8;
	public static final int CODE_ERROR_STREAMING_ALT = 9;
	public static final int CODE_RECONNECTING = 10;
	public static final int CODE_RECONNECTED = 11;
	public static final int CODE_ERROR_RECONNECT = 12;
	public static final int CODE_ERROR_CAMERA = 13;
	public static final String STATE_READY = "STATE_READY";
	public static final String STATE_STARTING = "STATE_STARTING";
	public static final String STATE_STREAMING = "STATE_STREAMING";
	public static final String STATE_STOPPING = "STATE_STOPPING";
	public static final String STATE_STOPPED = "STATE_STOPPED";
	public static final String STATE_INVALID = "STATE_INVALID";
	public static final String STATE_LIB_EXPIRED = "STATE_LIB_EXPIRED";
	public static final String STATE_ERROR_STARTING = "STATE_ERROR_STARTING";

	private String baseUrl;
	private String fullUrl;
	private String username = null;
	private String password = null;
	private int retryCount = 0;
	private int retryDelay;
	private int channelIndex = 0;
	private boolean overlayEnabled = false;
	private boolean muted = false;
	private int videoWidth;
	private int videoHeight;
	private int previewWidth;
	private int previewHeight;
	private int frameRate = 22;
	private int audioSampleRate = SAMPLE_RATE_44K;
	private int bitrateStep = 45;
	private int currentBitrate;
	private int savedBitrate;
	private int previousBitrate;
	private int minBitrate;
	private int maxBitrate;
	private boolean frontCamera = false;
	private int frameBufferSize;
	/**
	 * Null until init sets a state; stopStreaming and updateBitrate check for that.
	 */
	private String currentState;
	/**
	 * Volatile because the sender thread reads it while the stream is controlled from another
	 * thread.
	 */
	private volatile boolean running = false;
	private boolean cameraNeedsConfig;

	private StateListener stateListener;
	private JpegListener jpegListener;
	private EventListener eventListener;
	private StatsListener statsListener;
	private BitrateListener bitrateListener = null;
	private CameraController cameraController;
	private VideoEncoder videoEncoder;
	private AudioEncoder audioEncoder;
	private AtomicBoolean watchdogEnabled = new AtomicBoolean(false);
	private AtomicBoolean snapshotRequested = new AtomicBoolean(false);

	private Context appContext;
	private List<Size> videoSizes = new ArrayList<Size>();
	private List<Size> previewSizes = new ArrayList<Size>();
	/**
	 * Set by the audio thread after its first encoded buffer; onPreviewFrame queues frames only
	 * after that, so video never enters the encoder before audio has started.
	 */
	private volatile boolean audioReady = false;
	/**
	 * Chooses the timestamp source in onPreviewFrame and the time base in updateMeasuredFps; it is
	 * also passed to VideoEncoder.
	 */
	private boolean useAudioClock = false;
	private ExecutorService workerPool;
	private BlockingQueue<Runnable> pendingTasks;
	private AudioRecord audioRecord;
	private Thread audioThread = null;
	private boolean captureActive = false;
	private Thread framesThread = null;
	/**
	 * The latest audio timestamp in microseconds and the wall-clock time it was read; together
	 * they let onPreviewFrame extrapolate a frame time when useAudioClock is set.
	 */
	private AtomicLong audioTimestampUs = new AtomicLong(0);
	private AtomicLong audioReadTimeMs = new AtomicLong(0);
	long frameTimeMs;
	long frameIntervalMs;
	long minFrameGapMs = 50;
	/**
	 * Starting at -minFrameGapMs makes the first frame's interval its timestamp plus 50.
	 */
	long lastQueuedTime = -minFrameGapMs;

	private long startTimeMs = 0;
	private long lastSentTime = 0;
	private Timer statsTimer;
	private BitrateMonitor watchdog;

	
	/**
	 * poll() returns at once, so the loop keeps rechecking encodeLoopRunning instead of blocking.
	 * Each encoded packet goes back to freePackets for onPreviewFrame to reuse.
	 */
	public class EncodeLoop implements Runnable {

		@Override
		public void run() {
			DataPacket pendingData;
			// A negative Android thread priority asks for more CPU time than default threads get.
			android.os.Process.setThreadPriority(-19);
			while (encodeLoopRunning) {
				 
				pendingData = pendingFrames.poll();
				 
				if (pendingData != null) {
					 
					try {

						videoEncoder.encodeFrame(pendingData.data, pendingData.timestamp, pendingData.frontCamera);
						 
						// If freePackets is full, offer returns false and the packet is left to
						// the garbage collector.
						freePackets.offer(pendingData);
					} catch(InterruptedException exp) {
						Logger.error(LOG_TAG, "Error in encoding frame: " + exp.getMessage());
					}
				}
			}

		}

	}

	private volatile boolean encodeLoopRunning = false;
	private long videoSentCount = 0;
	private long audioSentCount = 0;
	private long videoFailCount = 0;
	private long audioFailCount = 0;
	private int idleCounter = 0;

	private boolean unregisterOnStop = false;

	private int encodeWidth = 360;
	private int encodeHeight = 640;

	private boolean relayMode = false;
	/**
	 * -1 means no link status has been reported yet; onLinkEvent compares against the previous
	 * value.
	 */
	private int linkStatus = -1;
	/**
	 * Writes the stream headers first; if that fails, it asks the service to start again and ends.
	 * Otherwise it dequeues native packets while running. A result of 0 or more clears the idle
	 * counter, with 1 resetting the video failure run and 2 the audio one; -1 and -2 count
	 * failures; -100 reports event 9 and ends the loop. It sleeps 5 ms after a failed dequeue and
	 * 10 ms when nothing is queued.
	 */
	class SenderLoop implements Runnable {
		@Override
		public void run() {
			Logger.debug(LOG_TAG, "Sender Thread has started");
		android.os.Process.setThreadPriority(-19);
			 
			if (FfmpegNdk.writeHeaders(32000, currentBitrate, encodeWidth, encodeHeight)) {
				Logger.debug("StreamDebug", "headers are written");
				 
				int astatus = 0;
				int vcount = 0;
				int acount = 0;
				while (running) {
					 
					 if (FfmpegNdk.haveDataPackets()) {
						 
						 astatus = FfmpegNdk.deque();
						 
						 if (astatus >= 0) {
							 
							 idleCounter = 0;
							 if (astatus == 1)
								 vcount =0;
							 else if (astatus == 2)
								 acount = 0;
						 }
						 else {
							 
							 // Negative results other than -1, -2 and -100 count only as idle and
							 // lead to the same 5 ms sleep.
							 if (astatus == -1) {
									vcount++;
									videoFailCount++;
									
								} else if (astatus == -2) {
									acount++;
									audioFailCount++;
								} else {
									if (astatus == -100) {
										if (eventListener != null) {
											lastError = 9;
											eventListener.onEvent(lastError);
										}
										break;
								}
							 }
							 idleCounter++;
							 try {
								Thread.sleep(5);
								
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}

						}
					} else {
						 
						try {
							Thread.sleep(10);
							 
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}
					 }
					 // 1000 consecutive failures of one kind, each followed by a 5 ms sleep, stop
					 // the sender after about 5 s and report event 9.
					 if (vcount >= 1000 || acount >= 1000) {
						 
						 Logger.debug("StreamDebug", "failed to send packets continuously. video fail counter: "
								 + vcount + "audio fail counter :" + acount);
						 if (eventListener != null) {
								lastError = 9;
								eventListener.onEvent(lastError);
							}
						 break;
					 }
				}
				// Pending native packets are discarded when the loop ends, whatever the reason.
				FfmpegNdk.flushPacketQueue();
			} else {
				 
				requestStart();
				Logger.warn("StreamDebug", "terminating because headers could not be written");
			}
			 
            
    		Logger.debug("StreamDebug", "------senderThread ended");
		}
	}


	/**
	 * Holds at most 20 frames waiting for EncodeLoop; when it is full, onPreviewFrame puts the
	 * packet back into freePackets instead.
	 */
	BlockingQueue<DataPacket> pendingFrames = new LinkedBlockingDeque<DataPacket>(20);
	private BlockingQueue<DataPacket> freePackets = new LinkedBlockingQueue<DataPacket>(21);
	private Thread senderThread = null;

	/**
	 * Opens the microphone, reads chunks sized by the encoder's input capacity, stamps each chunk
	 * from the total number of samples read, and feeds it to the audio encoder until captureActive
	 * is cleared. On any exit after the recorder opens, the recorder is stopped and released and
	 * the shared audio timestamp is reset.
	 */
	class AudioCaptureLoop implements Runnable {

		@Override
		public void run() {
			android.os.Process.setThreadPriority(-19);
			// createAudioRecord also sets audioSampleRate to the rate it chose, so the timestamps
			// below use the rate actually recorded.
			audioRecord = createAudioRecord();
			long totalSamples = 0;
			if (audioRecord == null) {
				Logger.error(LOG_TAG, "failed to create AudioRecord");
				if (eventListener != null) {
					eventListener.onEvent(12);
				}
				return;
			}

			int bufferRead = 0;
			int bufferSize = 0;

			try {
				audioRecord.startRecording();
				bufferSize = audioEncoder.dequeueInputCapacity();
				Logger.debug(LOG_TAG, "blockSize :" + bufferSize);
			} catch (Exception exp) {
				Logger.error(LOG_TAG, "failed to start audio record or get the buffer size");
				if (eventListener != null) {
					eventListener.onEvent(12);
				}
				return;
			}

			short[] shorts = new short[8000];
			ShortBuffer shb = ShortBuffer.wrap(shorts);
			
			try {
				while (captureActive) {
					
					// The count is in shorts; a result of 0 or less is skipped without changing
					// the timestamp.
					bufferRead = audioRecord.read(shorts, 0, bufferSize);
					if (bufferRead > 0) {
						totalSamples += bufferRead;
						// Derived from samples, not wall time: after 44100 samples at 44100 Hz the
						// stamp is 1000000 microseconds.
						long pts = totalSamples*1000000L/audioSampleRate;
						//So here is the timestamp
						audioTimestampUs.set(pts);
						audioReadTimeMs.set(System.currentTimeMillis());
						if (muted) {
							for (int i = 0; i<bufferRead; i++) {
								shorts[i] = 0;
							}
						}
						audioEncoder.encodeSamples(shb, bufferRead, audioTimestampUs.get());
						 
						if (!audioReady) {
							audioReady = true;
						} 
					}
					 
				}
				Logger.debug(LOG_TAG, " AUDIO WORKER before releasing recorder");
				 
				audioReady = false;

			} catch (Exception exp) {
				exp.printStackTrace();
			}

			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				Logger.info(LOG_TAG, "audioRecord released");
			}
			audioTimestampUs.set(0);
			Logger.info(LOG_TAG, "AudioThread Finished");

		}
	}

	 
	long framesQueued = 0;
	long framesSkipped = 0;
	
	/**
	 * Starts at 15, is set to 10 at each start and recomputed per queued frame; it is passed to
	 * the encoder in updateBitrate.
	 */
	int measuredFps = 15;
	int targetFps = 15;

	public void emitBitrateHigh() {
		if (eventListener != null) {
			eventListener.onEvent(EVENT_BITRATE_HIGH);
		}
	}

	/**
	 * Emits events on link transitions: DOWN with no earlier status gives RECOVERED, DOWN after UP
	 * gives STALLED then RECOVERED, and either DOWN resets failureCount. LOST gives
	 * FRAMES_DROPPED. UP after no status or after DOWN gives ACTIVE, and every UP increments
	 * failureCount. The new status is stored even without a listener or when it is NONE.
	 */
	public void onLinkEvent(int status) {
		if (this.eventListener != null && status != NONE) {
			if (status == LINK_DOWN) {
				if (-1 == this.linkStatus) 
					this.eventListener.onEvent(EVENT_STREAM_RECOVERED);
				if (LINK_UP == this.linkStatus) {
					this.eventListener.onEvent(EVENT_STREAM_STALLED);
					this.eventListener.onEvent(EVENT_STREAM_RECOVERED);
				}
				failureCount = 0;
			} else if (status == LINK_STALE) {
				//nothing to do for this status
				
			} else if (status == LINK_LOST) {
				this.eventListener.onEvent(EVENT_FRAMES_DROPPED);
				
			} else if (status == LINK_UP) {
				//stream is up and running.
				
				if (-1 == this.linkStatus || LINK_DOWN == this.linkStatus) {
					this.eventListener.onEvent(EVENT_STREAM_ACTIVE);
				}
				failureCount++;
				// failureCount is also the start-retry counter. After DOWN resets it, the 31st UP
				// report in a row brings it to 31 and emits BITRATE_LOW, and each later UP emits
				// it again.
				if (LINK_UP == this.linkStatus && failureCount > 30) {
					this.eventListener.onEvent(EVENT_BITRATE_LOW);
				}
			}
		}
		this.linkStatus = status;
	}
	/**
	 * Frames queued divided by elapsed seconds, with a floor of MIN_FPS: 300 frames over a
	 * frameTimeMs of 20000 give 15 fps, and 100 frames over the same time give 5, which is raised
	 * to 10.
	 */
	private void updateMeasuredFps() {
		 
		if (useAudioClock)
			measuredFps = (int) (framesQueued / ((System.currentTimeMillis() - startTimeMs) / (float) 1000));
		else 
			measuredFps = (int) (framesQueued / ((float) (frameTimeMs) / 1000));
		if (measuredFps <= MIN_FPS)
			measuredFps = MIN_FPS;

	}

	/**
	 * Tries sample rates from highest to lowest, 16-bit before 8-bit, and mono before stereo, and
	 * returns the first recorder that initializes. The buffer is five times the reported minimum.
	 * If every combination fails it returns null, and audioSampleRate holds the last rate that
	 * reported a valid buffer size.
	 */
	private AudioRecord createAudioRecord() {
		final int[] sampleRates = {SAMPLE_RATE_44K, SAMPLE_RATE_22K, 16000, 11025, 8000};
		final short[] audioFormats = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
		final short[] channelConfigs = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};
		for (int sampleRate : sampleRates) {
			for (short audioFormat : audioFormats) {
				for (short channelConfig : channelConfigs) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE && bufferSize != AudioRecord.ERROR) {
							setAudioSampleRate(sampleRate);
							bufferSize = 5 * bufferSize;
							AudioRecord recorder = new AudioRecord(
									MediaRecorder.AudioSource.MIC, sampleRate,
									channelConfig, audioFormat, bufferSize);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								return recorder;
							}
						}
					} catch (Exception exp) {
						Logger.error(LOG_TAG, "AudioRecord exception, rate=" + sampleRate + "err: " + exp.getMessage());
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Every path that has a buffer returns it to the camera through addBuffer, including dropped
	 * frames and relay mode. Synchronized so that a preview frame never runs concurrently with
	 * another one. Frames are copied into a packet only after audio has started.
	 */
	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera cam) {
		if (data == null) {
			return;
		}
		if (relayMode) {
			if (this.cameraController != null) {
				this.cameraController.addBuffer(data);
			}
			return;
		}
		
		//timestamping
		if (useAudioClock)
			frameTimeMs = audioTimestampUs.get() + (System.currentTimeMillis() - audioReadTimeMs.get());
		else {
			frameTimeMs = System.currentTimeMillis() - startTimeMs;	
		}
		//Drop frames that come too soon after the last queued one, depending on the queue load.
		if (lastSentTime != 0L) {
			
			// abs keeps the gap positive if the clock steps backwards. Example: with 3 frames
			// pending, a 25 ms gap is dropped; with 10 pending, 35 ms is dropped and 45 ms
			// accepted.
			if (isQueueOverloaded((int) Math.abs(frameTimeMs - lastSentTime))) {
				if (this.cameraController != null) {
					cameraController.addBuffer(data);
				}
				return;
			}
		}
		matchPreviewSize(data.length);
		if (snapshotRequested.get()) {
			saveSnapshot(data);
			snapshotRequested.set(false);
		}
		DataPacket packet = null;
		if (audioReady) {
			// frameIntervalMs is measured from the last frame actually queued, while lastSentTime
			// moves for every frame that passes the throttle.
			frameIntervalMs = frameTimeMs - lastQueuedTime;
			lastSentTime = frameTimeMs;
			// onPreviewFrame is the only place that polls freePackets, and it is synchronized, so
			// after this size check poll returns a packet.
			if (freePackets.size() > 0) {
				packet = freePackets.poll();
				// A recycled packet too small for the frame is replaced by one sized to the larger
				// of frameBufferSize and the frame length; the old one is dropped.
				if (packet.data.length < data.length) {
					if (frameBufferSize < data.length)
						frameBufferSize = data.length;
					packet = new DataPacket(frameBufferSize, frameTimeMs, frontCamera);
				}
				System.arraycopy(data, 0, packet.data, 0, data.length);
				packet.timestamp = frameTimeMs;
				packet.frontCamera = frontCamera;
			}else {
				Logger.debug("StreamDebug", "Allocating new datapacket");
				if (frameBufferSize < data.length)
					frameBufferSize = data.length; 
				packet = new DataPacket(frameBufferSize, frameTimeMs, frontCamera);
				System.arraycopy(data, 0, packet.data, 0, data.length);
				
			}
			if (packet != null) {
				// offer fails when 20 frames are pending; the frame is then lost, but its packet
				// returns to the free pool.
				if (pendingFrames.offer(packet)) {
					lastQueuedTime = frameTimeMs;
					framesQueued++;
					updateMeasuredFps();
				} else {
					//not enqueued (ended up in the free packets queue)
					freePackets.offer(packet);
				}
			}
		}
		//and now we call the add buffer callback, no matter if finally
		//the packet got enqueued.
		if (this.cameraController!= null) {
			this.cameraController.addBuffer(data);
		}

	}

	
	/**
	 * Android stops the preview after a picture is taken, so it is restarted once the JPEG is
	 * handed to the listener.
	 */
	@Override
	public synchronized void onPictureTaken(byte[] data, Camera cam) {
		notifyJpeg(data);
		cam.startPreview();
	}

	
	public int getHeight() {
		return frontCamera? previewHeight: videoHeight;
	}

	
	/**
	 * Steps only with the watchdog on and the bitrate not above max: with max 1000, 900 becomes
	 * 1000, 1000 becomes 1100, and from 1100 the value is re-applied unchanged.
	 */
	public void increaseBitRate() {
		Logger.debug("StreamDebug", "increaseBitRate");
		if (!watchdogEnabled.get() || this.currentBitrate> this.maxBitrate) {
			applyBitrate(currentBitrate);
			Logger.debug("StreamDebug", "current bitrate: " + currentBitrate);
		}
		else {
			int newBitrate = currentBitrate + 100;
			previousBitrate = currentBitrate;
			applyBitrate(newBitrate);
			Logger.debug("StreamDebug", "previousBitRate: " + previousBitrate + ", newBitrate: " + newBitrate);
		}
	}

	/**
	 * Mirror of increaseBitRate: with min 300, 400 becomes 300, 300 becomes 200, and from 200 the
	 * value is re-applied unchanged.
	 */
	public void decreaseBitRate() {
		Logger.debug("StreamDebug", "decreaseBitRate");
		if (!watchdogEnabled.get() || this.currentBitrate < this.minBitrate) {
            applyBitrate(currentBitrate);
            Logger.debug("StreamDebug", "current bitrate: " +currentBitrate);
        }
        else {
        	previousBitrate = currentBitrate;
        	applyBitrate(currentBitrate - 100);
        }
	}
	public void setBitrateListener(BitrateListener listener) {
		this.bitrateListener = listener;
	}

	public boolean isRunning() {
		return running;
	}

	private AtomicBoolean gotVideoPacket = new AtomicBoolean(false);
	private AtomicBoolean gotAudioPacket = new AtomicBoolean(false);

	/**
	 * Starts the sender only when audio has already arrived and this is the first video packet;
	 * otherwise onFirstAudioPacket starts it later. The flags keep the thread from being started
	 * twice.
	 */
	public void onFirstVideoPacket() {
		if (gotAudioPacket.get() && !gotVideoPacket.get()) {
			senderThread.start();
			Logger.debug(LOG_TAG, "senderThread started by videoEncoder");
		}
		this.gotVideoPacket.set(true);
		Logger.debug(LOG_TAG, "hadFirstVideoPacket");
	}

	public void onFirstAudioPacket() {
		// Relay mode has no video, so the first audio packet alone starts the sender.
		if (this.relayMode && !gotAudioPacket.get()) {
			senderThread.start();
			Logger.debug("FFMPEG_NDK_C","senderThread started by audioEncoder");
		} else if (gotVideoPacket.get() && !gotAudioPacket.get()) {
			senderThread.start();
			Logger.debug("FFMPEG_NDK_C","senderThread started by audioEncoder");
		}
		this.gotAudioPacket.set(true);
		Logger.debug(LOG_TAG, "hadFirstAudioPacket");
	}

    /**
     * The stream is fully stopped before the camera preview is halted.
     */
    public void restartCamera() {
    	stopStreaming();
    	cameraController.stopPreview();
    }

    public void forceBitrate() {
    	// Sets a fixed 100000 bitrate at 15 fps; the video encoder must exist, so this needs a
    	// started non-relay session.
    	this.videoEncoder.setBitrate(100000, 15);
    }
    
    /**
     * Treats the frame as NV21 at the controller's current preview size and compresses it to JPEG
     * at quality 80 on the preview callback thread. The result goes to the same JpegListener as
     * onPictureTaken; without a controller, nothing is sent.
     */
    private void saveSnapshot(byte[] data) {
    	CameraController controller = this.cameraController;
    	if (controller != null) {
			Size s = controller.getPreviewSize2();
			
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21,  s.width, s.height, null);
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			yuv.compressToJpeg(new Rect(0, 0, s.width, s.height), 80, tmp);
			notifyJpeg(tmp.toByteArray());
		}
    }

    /**
     * Returns true when the frame should be dropped: the minimum gap between accepted frames is 30
     * ms with under 5 frames pending, 40 ms with 5 to 14, and 50 ms with 15 or more.
     */
    private boolean isQueueOverloaded(int delta) {
    	//the more frames are waiting to be encoded, the larger the
    	//minimum gap between two accepted frames.
		int pending = pendingFrames.size();
		if (pending < 5) {
			if (delta < 30)
				return true;
			else
				return false;
		} else if (pending>= 5 && pending < 15) {
			if (delta < 40)
				return true;
			else
				return false;
		} else {
			if (delta < 50)
				return true;
			else
				return false;
		}
	}

	
	/**
	 * Bundles the current bitrate, targetFps and the encoders' counts, using 0 for an encoder not
	 * yet created, and sends them only when a stats listener is set.
	 */
	final void reportStats(int state, float ratio, String status, String message) {
		long vfcount = videoEncoder != null ? videoEncoder.getFrameCount() : 0;
		long afcount = audioEncoder != null ? audioEncoder.getPacketCount() : 0;
		StreamStats stats = new StreamStats(currentBitrate, targetFps, state, status, message, vfcount, afcount, ratio);

		if (statsListener != null) {
			statsListener.onStats(stats);
		}
	}

	/**
	 * Returns only supported preview sizes of at least 320x240, or an empty list when no camera is
	 * open.
	 */
	private List<Size> filterPreviewSizes() {
		List<Size> filtered = new ArrayList<Size>();
		if (cameraController == null || cameraController.getCamera() == null) {
			return filtered;
		}
		List<Size> sizes = cameraController.getCamera().getParameters()
				.getSupportedPreviewSizes();
		for (Size size : sizes) {
			if (size.width >= 320 && size.height >= 240) {
				filtered.add(size);
			}
		}
		return filtered;
	}

	/**
	 * -1 until a start or the sender reports an event; startPipeline checks it for event 9 to
	 * decide whether to report event 10.
	 */
	private int lastError = -1;
	/**
	 * Shared by the start-retry logic in startPipeline and the link tracking in onLinkEvent.
	 */
	private int failureCount = 0;
	/**
	 * Passed to VideoEncoder.setRotation at each start.
	 */
	private int encoderOption = 0;
	private int streamerIndex = -1;

	public interface StatsListener {
		void onStats(StreamStats stats);
	}

	/**
	 * Called without a null check from onPictureTaken and saveSnapshot, so it must be set before
	 * either runs.
	 */
	public interface JpegListener {
		void onJpeg(byte[] jpeg);
	}

	/**
	 * Called without a null check from setState, so it must be set before init.
	 */
	public interface StateListener {
		void onState(int state);
	}

	public interface BitrateListener {
		void onBitrateChanged(int previousBitrate, int currentBitrate);
	}

}
