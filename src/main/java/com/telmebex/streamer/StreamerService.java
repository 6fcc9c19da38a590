/*
 * Android service that turns each start intent into one queued job. A single-thread executor
 * created in onCreate runs perform for each action and streamer index in arrival order, so two
 * actions never overlap. A missing streamer, an unknown code or an IllegalStateException is logged
 * and the action is dropped.
 */
package com.telmebex.streamer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telmebex.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the actions RtmpStreamer.sendServiceAction sends, one after another on a worker thread,
 * because starting and stopping the pipeline block. The streamer is looked up by its index in
 * SessionManager.
 *
 * The codes are mapped by what the callers use them for: requestPause (3) is sent after reset()
 * to (re)start streaming, requestStart (0) is sent to stop it (with unregisterOnStop set by the
 * caller), and requestReconnect (5) is what YZBSdk.switchFlashlight ends in.
 */
public class StreamerService extends Service {

	private static final String TAG = "StreamerService";

	/**
	 * Codes 1 and 7 share the handlers of 0 and 5, while codes 4 and 6 reach the default branch
	 * and are only logged.
	 */
	private static final int ACTION_STOP = 0;
	private static final int ACTION_STOP_ALT = 1;
	private static final int ACTION_APPLY_BITRATE = 2;
	private static final int ACTION_START = 3;
	private static final int ACTION_FLASH = 5;
	private static final int ACTION_FLASH_ALT = 7;

	private ExecutorService worker;

	@Override
	public void onCreate() {
		super.onCreate();
		worker = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final int action = intent.getIntExtra("action", -1);
			final int index = intent.getIntExtra("streamerindex", -1);
			worker.execute(new Runnable() {
				@Override
				public void run() {
					perform(action, index);
				}
			});
		}
		// Not sticky: if the process is killed, the service is not recreated and any actions still
		// queued are lost.
		return START_NOT_STICKY;
	}

	private void perform(int action, int index) {
		// The streamer is looked up when the job runs, not when it was queued, so a session
		// removed in between is reported as missing.
		RtmpStreamer streamer = SessionManager.getInstance().getSession(index);
		if (streamer == null) {
			Logger.error(TAG, "no streamer with index " + index + " for action " + action);
			return;
		}
		try {
			switch (action) {
			case ACTION_START:
				streamer.start();
				break;
			case ACTION_STOP:
			case ACTION_STOP_ALT:
				streamer.stopStreaming();
				break;
			case ACTION_APPLY_BITRATE:
				streamer.updateBitrate();
				break;
			case ACTION_FLASH:
			case ACTION_FLASH_ALT:
				streamer.toggleFlash();
				break;
			default:
				Logger.error(TAG, "unhandled action " + action);
				break;
			}
		} catch (IllegalStateException e) {
			Logger.error(TAG, "action " + action + " failed: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		// Actions already queued still run, but no new ones are accepted; shutdown does not wait
		// for them to finish.
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
