package com.pelleria.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限工具类
 */
public class PermissionUitls {

    private static final int SAMPLE_RATE = 8000;

    /**
     * 检查能否录音：没有录音权限或麦克风被占用时返回false。
     * 做法是真正打开麦克风录一小段，能读到数据才算可用
     */
    public static boolean checkVoicePermission() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            short[] buffer = new short[bufferSize];
            int read = record.read(buffer, 0, buffer.length);
            return read > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (record != null) {
                try {
                    if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        record.stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                record.release();
            }
        }
    }

    /**
     * 打开本应用的系统设置页，让用户开启权限
     */
    public static void toPermissionActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
