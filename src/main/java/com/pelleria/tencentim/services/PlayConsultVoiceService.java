/*
 * Plays voice clips in a background service that is driven by broadcasts, and broadcasts playback
 * state back. A play request carrying a path either resumes the loaded clip or resets the single
 * MediaPlayer and prepares the new clip asynchronously. When preparation finishes, onPrepared
 * starts playback, and a polling thread broadcasts position and duration every second while the
 * clip plays. Pause and seek requests act on the same player. A phone-state listener pauses
 * playback when the phone rings and resumes it when the call ends, but only if the ringing caused
 * the pause.
 */
package com.pelleria.tencentim.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelleria.tencentim.Constant;

public class PlayConsultVoiceService extends Service implements
		OnPreparedListener, OnCompletionListener {
	private MediaPlayer player;
	private MyReceiver receiver;
	/**
	 * Path currently loaded into the player, compared with path to choose between resuming and
	 * preparing. It is cleared when setDataSource fails, so a repeated request for the same path
	 * is retried.
	 */
	private String currentPath;
	private String path;
	private TelephonyManager tm;
	/**
	 * Set only when ringing interrupted active playback, so the idle state resumes only in that
	 * case and never after a user pause.
	 */
	private boolean phoneOver = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.consult_voice_play_audio);
		filter.addAction(Constant.consult_voice_pause_audio);
		filter.addAction(Constant.consult_voice_play_finish);
		filter.addAction(Constant.consult_voice_seek_to);
		registerReceiver(receiver, filter);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void prepareMusic() {
		// reset returns the player to the idle state, so setDataSource is allowed even after stop
		// or completion.
		player.reset();
		Uri uri = Uri.parse(path);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			player.setDataSource(getApplicationContext(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			currentPath = null;
			return;
		}

		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		// prepareAsync returns at once and playback begins later in onPrepared, so sendPrepare
		// reports the loading phase.
		player.prepareAsync();
		sendPrepare();
	}

	private void stopMusic() {
		sendStop();
		player.stop();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendFinish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		player.start();
		sendStart();
		sendCurrentPosition();
	}

	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 电话响铃
				if (player != null && player.isPlaying()) {
					phoneOver = true;
					player.pause();
					sendPause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (phoneOver && player != null) {
					player.start();
					sendCurrentPosition();
					phoneOver = false;
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	public void sendPrepare() {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(Constant.detail_consult_voice_play_prepare);
		sendBroadcast(intent);
	}

	public void sendStart() {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(Constant.detail_consult_voice_play_audio);
		sendBroadcast(intent);
	}

	public void sendPause() {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(Constant.detail_consult_voice_pause_audio);
		sendBroadcast(intent);
	}

	public void sendStop() {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(Constant.detail_consult_voice_stop_audio);
		sendBroadcast(intent);
	}

	private void sendFinish() {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(Constant.detail_consult_voice_play_finish);
		sendBroadcast(intent);
	}

	public void sendCurrentPosition() {
		// Each call starts a new thread whose loop ends once isPlaying is false. Pausing or
		// completion stops the updates, so every resume must call this again. One Intent is reused
		// and its extras are overwritten on each tick.
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent();
				try {
					while (player != null && player.isPlaying()) {
						intent.setAction(Constant.detail_consult_voice_play_audio);
						intent.putExtra("path", path);
						intent.putExtra("current", player.getCurrentPosition());
						intent.putExtra("duration", player.getDuration());
						sendBroadcast(intent);
						sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	public void onDestroy() {
		unregisterReceiver(receiver);
		// Nulling the field after release makes the polling loop and the call listener skip the
		// player through their null checks.
		player.release();
		player = null;
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (Constant.consult_voice_play_audio
						.equals(intent.getAction())) {
					path = intent.getStringExtra("path");
					// The four cases work as follows: idle with the same path resumes from the
					// paused position; idle with a new path prepares it; playing with a new path
					// stops, then prepares; playing with the same path is ignored.
					if (!player.isPlaying()) {
						if (!path.equals(currentPath)) {
							currentPath = path;
							prepareMusic();
						} else {
							player.start();
							sendCurrentPosition();
						}
					} else {
						if (!path.equals(currentPath)) {
							currentPath = path;
							stopMusic();
							prepareMusic();
						}
					}
				} else if (Constant.consult_voice_pause_audio.equals(intent
						.getAction())) {
					player.pause();
					sendPause();
				} else if (Constant.consult_voice_seek_to.equals(intent
						.getAction())) {
					// A missing progress extra defaults to 0, which seeks to the start. The value
					// is in milliseconds, as MediaPlayer.seekTo expects.
					player.seekTo(intent.getIntExtra("progress", 0));
				}
			}
		}

	}

}
