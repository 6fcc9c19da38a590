/*
 * Plays one audio track at a time through a single MediaPlayer, driven by broadcasts (play, pause,
 * finish, seek) and answering with broadcasts of its own (prepare, start, pause, stop, finish,
 * position). A play broadcast sets path, id and dp; the preference entries audioPath and
 * playing_id record which file is loaded and which item is playing. A new path resets the player
 * and prepares it asynchronously, then onPrepared starts playback and a thread that reports the
 * position once a second while playing. An incoming call pauses playback and resumes it when the
 * call ends, and onDestroy clears both preference entries and releases the player.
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
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.util.FileUtils;

public class PlayDecompressionService extends Service implements OnPreparedListener,OnCompletionListener{

	private MediaPlayer player;

	private TelephonyManager tm;
	/**
	 * True only while a ringing call paused playback, so the end of a call never resumes a track
	 * the user paused.
	 */
	private boolean phoneOver = false;
	private MyReceiver receiver;
	
	/**
	 * Set from the latest play broadcast; the position thread may rewrite path to a local file
	 * path.
	 */
	private String path;
	private Long id;
	private Decompression dp;
	
	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.service_play_audio);
		filter.addAction(Constant.service_pause_audio);
		filter.addAction(Constant.service_play_finish);
		filter.addAction(Constant.service_seek_to);
		// The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
		// sending these control actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; all control goes through the registered broadcasts.
		return null;
	}
	
	class MyPhoneStateListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				if(phoneOver && player != null){
					player.start();
					sendCurrentPosition();
					phoneOver = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(player != null && player.isPlaying()){
					phoneOver = true;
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
		//播放网络音频的时候要先对player进行reset
		player.reset();
		
		//加载多媒体文件  
		Uri uri = Uri.parse(path);  

		//播放类型:音乐
		player.setAudioStreamType(AudioManager.STREAM_MUSIC); 

		try {
			// On failure audioPath is cleared, so a repeated play of the same path tries to
			// prepare again instead of calling start() on an unloaded player.
			player.setDataSource(getApplicationContext(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, "");
			return;
		}  
		
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		
		/**
		 * prepareAsync:异步准备，准备完成后回调 onPrepared() 开始播放
		 */
		player.prepareAsync();
		// Sent right after the asynchronous prepare is queued, before onPrepared fires.
		sendPrepare();
	}
	
	/**
	 * 停止播放
	 */
	private void stopMusic(){
		sendStop();
		// A stopped player can't start again until prepareMusic resets it.
		player.stop();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Runs only once asynchronous preparation has finished; then the position thread is
		// launched.
		player.start();
		sendStart();
		sendCurrentPosition();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// audioPath is kept, so a later play of the same path takes the start() branch and replays
		// from the beginning.
		sendFinish();
	}
	
	public void sendPrepare(){
		Intent intent = new Intent();
		intent.setAction(Constant.detail_play_prepare);
		sendBroadcast(intent);
	}
	
	public void sendStart(){
		Intent intent = new Intent();
		intent.setAction(Constant.detail_play_audio);
		sendBroadcast(intent);
	}
	
	public void sendPause(){
		FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "");
		Intent intent = new Intent();
		intent.setAction(Constant.detail_pause_audio);
		sendBroadcast(intent);
	}
	
	public void sendStop(){
		FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "");
		Intent intent = new Intent();
		intent.setAction(Constant.detail_stop_audio);
		sendBroadcast(intent);
	}
	
	private void sendFinish(){
		FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "");
		Intent intent = new Intent();
		intent.setAction(Constant.detail_play_finish);
		sendBroadcast(intent);
	}
	
	/**
	 * 发布歌曲当前播放的位置
	 */
	public void sendCurrentPosition(){
		if(dp != null){
			// playing_id holds dp's id as a string until a pause, stop, finish or destroy clears
			// it.
			FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "" + dp.getId());
			if(dp.getImage() != null && dp.getImage().startsWith(Constant.http)){
				String path = dp.getImage();
			}else{
				String path = WebImplement.BASE_URL + dp.getImage();
			}
		}
		
		// Each call starts a new thread; the loop ends once the player stops playing or becomes
		// null.
		new Thread(){
			public void run() {
				Intent intent = new Intent();
				try {
					while(player != null && player.isPlaying()){
						// 网络音频已下载到本地时，改用本地路径
						if(path.startsWith("http") && 
								FileUtils.audioIsExit("" + String.valueOf(id), path)){
							path = FileUtils.getSDPath() + "/" + Constant.warmFile +"/"+
									Constant.decompressionAudio +"/" + FileUtils.getFileName(path);
							FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, path);
						}
						
						intent.setAction(Constant.detail_play_audio);
						// Position and duration are in milliseconds; the same Intent is reused
						// each tick.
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
		// Clearing both entries means a new instance treats every path as not yet loaded.
		FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, "");
		unregisterReceiver(receiver);//反注册广播接收者
		player.release();//释放player
		player = null;
		super.onDestroy();
	}
	
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(Constant.service_play_audio.equals(intent.getAction())){
					Bundle bundle = intent.getBundleExtra("bundle");
					dp = (Decompression) bundle.getSerializable("dp");
					path = intent.getStringExtra("path");
					id = intent.getLongExtra("id", 0l);
					
					// Not playing and new path: prepare; not playing and same path: resume;
					// playing and new path: stop, then prepare; playing and same path: nothing.
					if(!player.isPlaying()){
						if(!path.equals(FileUtils.getMessage(WarmApplication.spf1, Constant.audioPath))){
							FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, path);
							prepareMusic();
						}else{
							player.start();
							sendCurrentPosition();
						}
					}else{
						if(!path.equals(FileUtils.getMessage(WarmApplication.spf1, Constant.audioPath))){
							FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, path);
							stopMusic();
							prepareMusic();
						}
					}
				}else if(Constant.service_pause_audio.equals(intent.getAction())){
					player.pause();//暂停
					sendPause();
				}else if(Constant.service_play_finish.equals(intent.getAction())){
					// Clearing audioPath makes the next play of this path prepare again rather
					// than start a stopped player.
					FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, "");
					stopMusic();
				}else if(Constant.service_seek_to.equals(intent.getAction())){
					// Progress is in milliseconds, 0 when the extra is missing.
					player.seekTo(intent.getIntExtra("progress", 0));
				}
			}
		}
		
	}

}
