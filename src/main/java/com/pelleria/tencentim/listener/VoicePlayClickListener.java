/*
 * Plays a chat voice message when its row is tapped, using static fields shared by all rows so
 * that a new tap can stop whatever another row is playing. A click first stops the listener
 * recorded as playing, and if that was this same message the click does nothing more. Otherwise
 * the message is played from its local file when it was sent or is already downloaded, or it is
 * downloaded in the background and then played on the UI thread. playVoice starts the MediaPlayer
 * and the icon animation, and stopPlayVoice undoes both, clears the shared state and refreshes the
 * adapter so rows redraw.
 */
package com.pelleria.tencentim.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelleria.lib.util.FileUtils;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.R;

import java.io.File;

/**
 * 语音消息点击监听器
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Shared by every instance: playVoice sets it true once playback has started, and
     * stopPlayVoice sets it false.
     */
    public static boolean isPlaying = false;
    /**
     * The listener whose playback started last; onClick calls stopPlayVoice on it so that another
     * row's audio stops before new audio starts.
     */
    public static VoicePlayClickListener currentPlayListener;
 // 播放的消息ID
    public static String playMsgId;

    private ChatLog newMessage;//音频消息
    private ImageView voiceIconView;

    /**
     * Assigned in showAnimation from the icon's current drawable, and stopped in stopPlayVoice.
     */
    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer = null;
    private ImageView iv_read_status;// 显示已读图标
    private BaseAdapter adapter;
    private Activity activity;


    public VoicePlayClickListener(ChatLog chatLog, ImageView iv_voice, ImageView iv_read_status, BaseAdapter adapter,
                                  Activity activity) {
        this.newMessage = chatLog;
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        voiceIconView = iv_voice;
        this.activity = activity;
    }

    //停止播放语音
    public void stopPlayVoice() {
        voiceAnimation.stop();

        // 把原来的图恢复
        if (newMessage.isSend()) {
            // The static image for the message's direction replaces the animated drawable that
            // showAnimation set.
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        } else {
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        }

        // When playback ends on its own, onCompletion has already released the player and nulled
        // this field, so this check skips a second stop and release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        isPlaying = false;
        playMsgId = null;
        // Makes rows redraw now that playMsgId has been cleared.
        adapter.notifyDataSetChanged();
    }

    //播放语音
    public void playVoice(String filePath) {
        // A missing file returns silently, before playMsgId is touched.
        if (!(new File(filePath).exists())) {
            return;
        }
        // Recorded before playback starts so that onClick can tell whether a later tap is on the
        // row now playing.
        playMsgId = newMessage.getMsgId();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);


        mediaPlayer = new MediaPlayer();

            // Sends the audio to the loudspeaker on the music stream.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() blocks the calling thread until the file is ready. A failure here or in
            // setDataSource jumps to the catch and skips the lines that set isPlaying and
            // currentPlayListener.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // Released and nulled before stopPlayVoice runs, so that method's null check
                    // does not touch the released player.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation
                }

            });
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();


            newMessage.isSend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAnimation() {
        // 播放动画
        if (newMessage.isSend()) {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        }
        // The cast holds only if the resource set above is an AnimationDrawable.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        //点击当前正在播放的控件，则暂停播放
        if (isPlaying) {
            // A tap on the message that is playing works as a stop toggle.
            if (playMsgId != null && playMsgId.equals(newMessage.getMsgId())) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            // 停止语音播放
            currentPlayListener.stopPlayVoice();
        }


        //如果发送消息的fileStatus为success,或者接收消息已经下载
        if (newMessage.isSend() && newMessage.getFilePath() != null) {
            // Sent messages play straight from their stored path, whatever their file status.
            playVoice(newMessage.getFilePath());
        } else if ("SUCCESS".equals(newMessage.getFileStatus())) {
            // Received messages marked downloaded are checked on disk again in case the file is
            // gone.
            File file = new File(newMessage.getFilePath());
            if (file.exists() && file.isFile()) {
                playVoice(newMessage.getFilePath());
            } else {
                Log.e(Constant.TAG, "播放的音频文件不存在!");
                Toast.makeText(activity, "播放的音频文件不存在!", Toast.LENGTH_SHORT).show();
            }
        } else if ("PROGRESS".equals(newMessage.getFileStatus())) {
            // PROGRESS only shows a warning. FAIL, and any other status including null, goes to
            // downloadAudio.
            Toast.makeText(activity, "音频正在下载,请稍候!", Toast.LENGTH_SHORT).show();
        } else if ("FAIL".equals(newMessage.getFileStatus())) {
            //下载失败，再次下载音频文件
            Toast.makeText(activity, "音频文件下载失败,正在重试,请稍候!", Toast.LENGTH_SHORT).show();
            downloadAudio();
        } else {
            //下载音频文件
            downloadAudio();
        }
    }

    private void downloadAudio() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The file name joins sender, message ID and .amr. The next line builds the same
                // name so that filePath points at this download.
                FileUtils.downloadAudio(Constant.AUDIO_PATH, newMessage.getBodyUrl(), newMessage.getFromUser() + newMessage.getMsgId() + ".amr");
                //修改音频文件路径
                newMessage.setFilePath(Constant.AUDIO_PATH + newMessage.getFromUser() + newMessage.getMsgId() + ".amr");
                // With SUCCESS set, later taps take the local-file branch in onClick.
                newMessage.setFileStatus("SUCCESS");
                // Playback is posted to the UI thread because it changes views and the shared
                // playback state.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playVoice(newMessage.getFilePath());
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }


}
