/*
 * Plays voice recordings through one MediaPlayer, controlled by broadcasts using the action
 * strings declared here, and answers with detail_ broadcasts that each carry the current path so
 * listeners can tell which item they concern. A play request either resumes the paused track with
 * start() or prepares path asynchronously, with onPrepared starting playback and a thread that
 * reports position once a second. The isAudition flag from the start intent makes a play request
 * first check that the local file exists and is not empty. An incoming call pauses playback and
 * resumes it when the phone goes idle.
 */
package com.renritor.warmapp.service;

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
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

import java.io.File;

public class PlayDreamVoiceService extends Service implements OnPreparedListener, OnCompletionListener{

	//player为全局可交互的MediaPlayer
	private MediaPlayer player;
	/**
	 * isPause decides whether the next play request resumes with start() or prepares path again.
	 * Completion, stop and a play request for another path reset it.
	 */
	private boolean isPause = false;
	private TelephonyManager tm;
	private boolean phoneOver = false;
	private MyReceiver receiver;
	//播放的资源路径
	private String path;
	//是否是试听
	private boolean isAudition = false;

	/**
	 * Preference key cleared in onDestroy.
	 */
	public static String dreamVoicePath = "dreamVoicePath";
	
	public static String dream_voice_play_prepare = "dream_voice_play_prepare";
	/**
	 * Play expects a "path" extra and seek a "progress" extra in milliseconds.
	 */
	public static String dream_voice_play_audio = "dream_voice_play_audio";
	public static String dream_voice_pause_audio = "dream_voice_pause_audio";
	public static String dream_voice_stop_audio = "dream_voice_stop_audio";
	public static String dream_voice_play_finish = "dream_voice_play_finish";
	public static String dream_voice_seek_to = "dream_voice_seek_to";
	
	/**
	 * Broadcast by this service, each with a "path" extra.
	 */
	public static String detail_dream_voice_play_prepare = "detail_dream_voice_play_prepare";
	public static String detail_dream_voice_play_audio = "detail_dream_voice_play_audio";
	public static String detail_dream_voice_pause_audio = "detail_dream_voice_pause_audio";
	public static String detail_dream_voice_stop_audio = "detail_dream_voice_stop_audio";
	public static String detail_dream_voice_play_finish = "detail_dream_voice_play_finish";
	
	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		receiver = new MyReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(dream_voice_play_audio);
		filter.addAction(dream_voice_pause_audio);
		filter.addAction(dream_voice_stop_audio);
		filter.addAction(dream_voice_play_finish);
		filter.addAction(dream_voice_seek_to);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
				
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			// Updated on every start command that carries an intent; a null intent leaves the
			// previous value.
			isAudition = intent.getBooleanExtra("isAudition", false);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	//电话状态监听
	class MyPhoneStateListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE://停滞状态，即没有电话，待机状态
				// Resumes only when a ringing call caused the pause.
				if(phoneOver && player != null){
					player.start();
					sendCurrentPosition();
					phoneOver = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING://响铃状态
				if(player != null && player.isPlaying()){
					phoneOver = true;
					// Marking the pause lets a later play of the same path resume instead of
					// preparing again.
					isPause = true;
					player.pause();
					sendPause();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * 加载音乐
	 */
	private void prepareMusic(){
		// Any failure while loading is printed and swallowed, so no prepare broadcast is sent and
		// isPause is left unchanged.
		try {
			//播放网络音频的时候要先对player进行reset
			player.reset();
			//加载多媒体文件
			Uri uri = null;
			uri = Uri.parse(path);
			//播放类型:音乐
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(getApplicationContext(), uri);

			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);

			player.prepareAsync();
			sendPrepare();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * 停止播放
	 */
	private void stopMusic(){
		sendStop();
		player.stop();
		// A stopped player must be reset, so the next play request has to prepare.
		isPause = false;
	}

	//当MediaPlayer加载多媒体文件完成之后回调
	@Override
	public void onPrepared(MediaPlayer mp) {
		player.start();
		sendStart();
		sendCurrentPosition();
	}

	//当此次音乐的播放完成时回调
	@Override
	public void onCompletion(MediaPlayer mp) {
		// After completion a play request prepares again from the start.
		isPause = false;
		sendFinish();
	}

	public void sendPrepare(){
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(detail_dream_voice_play_prepare);
		sendBroadcast(intent);
	}
	
	public void sendStart(){
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(detail_dream_voice_play_audio);
		sendBroadcast(intent);
	}

	public void sendPause(){
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(detail_dream_voice_pause_audio);
		sendBroadcast(intent);
	}

	public void sendStop(){
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(detail_dream_voice_stop_audio);
		sendBroadcast(intent);
	}

	private void sendFinish(){
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setAction(detail_dream_voice_play_finish);
		sendBroadcast(intent);
	}

	/**
	 * 发布歌曲当前播放的位置
	 */
	public void sendCurrentPosition(){
		new Thread(){
			public void run() {
				Intent intent = new Intent();
				// onDestroy may release and null the player between two calls here; that ends
				// the loop.
				try {
					while(player != null && player.isPlaying()){
						intent.setAction(detail_dream_voice_play_audio);
						// path is read each tick, so a path changed mid-loop shows up in the next
						// update.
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

	@Override
	public void onDestroy() {
		FileUtils.addMessage(WarmApplication.spf1, dreamVoicePath, "" );
		unregisterReceiver(receiver);//反注册广播接收者
		player.release();//释放player
		player = null;
		super.onDestroy();
	}

	//广播接受者
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(dream_voice_play_audio.equals(intent.getAction())){
					//每次点击播放的时候 传过来的path就变了
					// A paused track is resumed only when the same path is asked for again.
					isPause = isPause && TextUtils.equals(path, intent.getStringExtra("path"));
					path = intent.getStringExtra("path");
					// path has already been replaced, so a rejected file also stops a later play
					// of the old path from resuming.
					if(isAudition){
						File file = new File(path);
						if(!file.exists() || (file.exists() && file.length() == 0)){
							StringUtils.makeText(context, context.getResources().getString(R.string.dream_voice_not_exits));
							return;
						}
					}
					if(isPause){
						player.start();//开始播放
						sendCurrentPosition();
					}else{
						prepareMusic();
					}
				}else if(dream_voice_pause_audio.equals(intent.getAction())){
					// Set even if nothing was playing, so the next play of the same path calls
					// start() instead of preparing.
					isPause = true;
					player.pause();//暂停
					sendPause();
				}else if(dream_voice_stop_audio.equals(intent.getAction())){
					stopMusic();
				}else if(dream_voice_seek_to.equals(intent.getAction())){
					// Progress is in milliseconds, 0 when the extra is missing.
					player.seekTo(intent.getIntExtra("progress", 0));
				}
			}
		}

	}

}
