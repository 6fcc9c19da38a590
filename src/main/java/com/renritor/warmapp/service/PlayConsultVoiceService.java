/*
 * Plays consultation voice clips in the background and is driven entirely by broadcasts: the
 * receiver handles play, pause and seek requests, and each state change is announced back through
 * detail broadcasts carrying the clip's "path". The path of the clip loaded into the player is
 * stored in shared preferences under consultVoicePath; comparing an incoming path with it decides
 * whether to resume the loaded clip or reset and prepare a new one. A call-state listener pauses
 * playback when a call rings and resumes it once the line is idle again.
 */
package com.renritor.warmapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;

/**
 * 问诊语音播放服务
 */
public class PlayConsultVoiceService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    /**
     * Set from the latest play request and attached to every outgoing broadcast, so listeners can
     * tell which clip an event belongs to.
     */
    private String path;
    private MyReceiver receiver ;
    /**
     * True only while playback is paused because a call rang, so going idle resumes just that case
     * and not a pause the user asked for.
     */
    private boolean phoneOver = false;
    private TelephonyManager tm;
    public PlayConsultVoiceService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.consult_voice_play_audio);
        intentFilter.addAction(Constant.consult_voice_pause_audio);
        intentFilter.addAction(Constant.consult_voice_play_finish);
        intentFilter.addAction(Constant.consult_voice_seek_to);
        registerReceiver(receiver,intentFilter);
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
        tm.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);//这个方法有两个参数，第一个是使用的监听类对象，第二个是监听的内容，选择的是监听电话的状态
    }

    /**
     * Resetting first returns the player to its idle state, which setDataSource requires after a
     * previous clip was loaded or stopped. Playback itself starts later, in onPrepared.
     */
    private void prepareMusic() {
        player.reset();
        Uri mUri = Uri.parse(path);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(getApplicationContext(), mUri);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the stored path means the next request for this same path goes through
            // preparation again instead of calling start on a player with no source.
            FileUtils.addMessage(WarmApplication.spf1,Constant.consultVoicePath,"");
            return;
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.prepareAsync();
        sendPrepare();
    }

    /**
     * The stop broadcast goes out first, while path still names the clip being stopped.
     */
    private void stopMusic(){
        sendStop();
        player.stop();
    }

    /**
     * 内部类继承PhoneStateListener
     */
    class MyPhoneStateListener extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://电话处于空闲状态（挂断电话之后，结束连接恢复原来状态）
                    // A ringing call followed by answering (offhook) and hanging up ends here, so
                    // playback resumes only after the whole call is over.
                    if (phoneOver&&player != null){
                        player.start();
                        sendCurrentPosition();
                        phoneOver = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://拨打或接听电话状态（与外界连接开始传输数据）

                    break;
                case TelephonyManager.CALL_STATE_RINGING://来电状态（响铃状态）
                    if (player != null&&player.isPlaying()){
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
     * Reached once prepareAsync finishes; the position loop is started after start() because it
     * stops as soon as isPlaying is false.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
        sendStart();
        sendCurrentPosition();
    }

    /**
     * The stored path is kept, so a later play request for the same clip takes the start branch in
     * the receiver.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        sendFinish();
    }

    public void sendPrepare(){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.setAction(Constant.detail_consult_voice_play_prepare);
        sendBroadcast(intent);
    }

    public void sendStart(){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.setAction(Constant.detail_consult_voice_play_audio);
        sendBroadcast(intent);
    }

    public void sendPause(){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.setAction(Constant.detail_consult_voice_pause_audio);
        sendBroadcast(intent);
    }

    public void sendStop(){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.setAction(Constant.detail_consult_voice_stop_audio);
        sendBroadcast(intent);
    }


    private void sendFinish(){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.setAction(Constant.detail_consult_voice_play_finish);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts progress once a second on a background thread until playback stops; for example,
     * 3.5 s into a 10 s clip it sends current 3500 and duration 10000, both in milliseconds. It
     * reuses the start action, with the extra position fields added.
     */
    public void sendCurrentPosition() {
        new Thread(){
            @Override
            public void run() {
                Intent intent = new Intent();
                try {
                    while (player != null && player.isPlaying()){
                        intent.setAction(Constant.detail_consult_voice_play_audio);
                        intent.putExtra("path",path);
                        intent.putExtra("current",player.getCurrentPosition());
                        intent.putExtra("duration",player.getDuration());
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
        // Cleared so the next service instance, whose player has no source, prepares the clip
        // rather than trying to resume it.
        FileUtils.addMessage(WarmApplication.spf1,Constant.consultVoicePath,"");
        unregisterReceiver(receiver);
        player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                if (Constant.consult_voice_play_audio.equals(intent.getAction())){
                    path = intent.getStringExtra("path");
                    // Four cases: idle with a new path prepares it; idle with the stored path
                    // resumes the paused clip; playing with a new path stops and reloads; playing
                    // with the same path is ignored.
                    if (!player.isPlaying()){
                        if (!path.equals(FileUtils.getMessage(WarmApplication.spf1,Constant.consultVoicePath))){
                            // The path is stored before preparing so repeated requests for it are
                            // treated as the loaded clip.
                            FileUtils.addMessage(WarmApplication.spf1,Constant.consultVoicePath,path);
                            prepareMusic();
                        }else{
                            player.start();
                            sendCurrentPosition();
                        }
                    }else{
                        if (!path.equals(FileUtils.getMessage(WarmApplication.spf1,Constant.consultVoicePath))){
                            FileUtils.addMessage(WarmApplication.spf1,Constant.consultVoicePath,path);
                            stopMusic();
                            prepareMusic();
                        }
                    }
                }else if (Constant.consult_voice_pause_audio.equals(intent.getAction())){
                    player.pause();
                    sendPause();
                }else if (Constant.consult_voice_seek_to.equals(intent.getAction())){
                    // The progress extra is a position in milliseconds; a request without it seeks
                    // to the start.
                    player.seekTo(intent.getIntExtra("progress",0));
                }
            }
        }
    }
}
