/*
 * Receives RTC engine events, logs them to the voice log and forwards the ones a call screen needs
 * to a single AudioSdk.CallListener. It filters out a fixed set of error codes and reports channel
 * join and leave, user join and leave, and connection loss. It also watches link quality and sends
 * a warning message only when a reading changes to a value above 3. Quality state is kept per
 * instance and reset when the channel is left, at which point the Agora log is uploaded, tagged
 * with the static serviceId. Every forward checks for a null listener first.
 */
package com.pelleria.tencentim.init.agorahandler;

import android.content.Context;
import android.content.Intent;

import com.pelleria.tencentim.sdk.AudioSdk;
import com.pelleria.tencentim.util.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArraySet;

public class MediaHandlerMgr extends IRtcEngineEventHandler {
    /**
     * Static, so shared by all instances; it is read when the log is uploaded after leaving a
     * channel and is not assigned in this class.
     */
    public static Integer serviceId;
    /**
     * Quality codes run from 1 (excellent) to 6 (both directions down), with 0 for unknown; the
     * warning in the quality callbacks fires for anything above POOR.
     */
    private static final int NET_QUALITY_UNKNOWN = 0; //项目检测失败或网络不可用
    private static final int NET_QUALITY_EXCELLENT = 1;
    private static final int NET_QUALITY_GOOD = 2;
    private static final int NET_QUALITY_POOR = 3;
    private static final int NET_QUALITY_BAD = 4;
    private static final int NET_QUALITY_VBAD = 5;
    private static final int NET_QUALITY_DOWN = 6;  //上下行都断开了

    /**
     * A copy-on-write set: adding the same handler twice keeps one entry, and the set can be
     * changed while it is being iterated.
     */
    private CopyOnWriteArraySet<MediaHandler> mHandlers = new CopyOnWriteArraySet<>();
    private Context context;
    /**
     * Last seen readings for the last-mile test, uplink and downlink; 0 means no reading yet, so
     * the first nonzero reading always counts as a change.
     */
    private int currentTestQuality = 0;
    private int currentTxQu = 0;
    private int currentRxQu = 0;

    private AudioSdk.CallListener callListener;

    public MediaHandlerMgr(Context con) {
        context = con;
    }

    public void add(MediaHandler mediaHandler) {
        mHandlers.add(mediaHandler);
    }

    public void remove(MediaHandler mediaHandler) {
        mHandlers.remove(mediaHandler);
    }

    //设置监听
    public void setCallListener(AudioSdk.CallListener callListener) {
        this.callListener = callListener;
    }

    @Override
    public void onError(final int err) {
        LogUtil.writeVoiceLog("onError 通信SDK报错:code:" + err);
        // These four codes are only logged and never reach the listener; any other code is passed
        // on.
        if (err == 17
                || err == 18
                || err == 1018
                || err == 1115) {
            LogUtil.writeVoiceLog("不处理报错:code:" + err);
        } else if (null != callListener) {
            callListener.onError(err);
        }

    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (null != callListener) {
            callListener.onJoinChannel(uid);
        }
        LogUtil.writeVoiceLog("onJoinChannelSuccess 加入频道成功:" + channel);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        LogUtil.writeVoiceLog("onRejoinChannelSuccess 重新加入频道成功:" + channel);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        LogUtil.writeVoiceLog("onLeaveChannel 离开频道,页面将关闭");
        // The listener is told before the log upload, and the upload runs even when no listener is
        // set.
        if (null != callListener) {
            callListener.onLeaveChannel();
        }
        //上传日志
        uploadAgoraLog();
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        LogUtil.writeVoiceLog("onUserJoined 有人加入频道:uid:" + uid);
        if (null != callListener) {
            callListener.onUserJoined();
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtil.writeVoiceLog("onUserOffline 有人离开频道:uid:" + uid);
        if (null != callListener) {
            callListener.onUserOffline();
        }
    }

    @Override
    public void onConnectionLost() {
        LogUtil.writeVoiceLog("onConnectionLost 链接丢失:即将关闭页面");
        if (null != callListener) {
            callListener.onLostConnection();
        }
    }

    @Override
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    @Override
    public void onApiCallExecuted(String api, int error) {
        super.onApiCallExecuted(api, error);
    }

    /**
     * 检测网络质量
     */
    @Override
    public void onLastmileQuality(final int quality) {
        // Warns only on a change: readings 2, 4, 4 are logged twice (0 to 2, then 2 to 4) and
        // produce one warning, at the switch to 4 (BAD).
        if (currentTestQuality != quality) {
            LogUtil.writeVoiceLog("onLastmileQuality 网络测试质量改变:current:" + currentTestQuality + ",change:" + quality);
            currentTestQuality = quality;
            if (currentTestQuality > 3) {
                if (null != callListener) callListener.onMessage("当前网络状况不佳，请确保良好的网络状况!");
            }
        }
        super.onLastmileQuality(quality);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // Uplink and downlink are tracked separately, so if both drop to 5 in one callback the
        // warning is sent twice.
        if (currentTxQu != txQuality) {
            LogUtil.writeVoiceLog("onNetworkQuality 上行网络质量改变:current:" + currentTxQu + ",change:" + txQuality);
            currentTxQu = txQuality;
            if (currentTxQu > 3) {
                if (null != callListener) callListener.onMessage("当前网络状况不佳，请确保良好的网络状况!");
            }
        }
        if (currentRxQu != rxQuality) {
            LogUtil.writeVoiceLog("onNetworkQuality 下行网络质量改变:current:" + currentRxQu + ",change:" + rxQuality);
            currentRxQu = rxQuality;
            if (currentRxQu > 3) {
                if (null != callListener) callListener.onMessage("当前网络状况不佳，请确保良好的网络状况!");
            }
        }
        super.onNetworkQuality(uid, txQuality, rxQuality);
    }

    /**
     * The uid extra is added only when callFrom is nonzero, so a receiver finds no uid for 0.
     */
    private void sendBroadCast(String action, int err, int callFrom) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("err", err);
        if (callFrom != 0) {
            intent.putExtra("uid", callFrom);
        }
        context.sendBroadcast(intent);
    }

    private void sendBroadCast(String action, String msg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    //上传声网日志到服务器
    private void uploadAgoraLog() {
        // Clears the quality readings so the next call starts from 0 and treats its first readings
        // as changes.
        currentTxQu = 0;
        currentRxQu = 0;
        currentTestQuality = 0;
        LogUtil.writeVoiceLog("上传声网日志");
        // The upload is tagged with the static serviceId and the fixed category "consulting".
        LogUtil.uploadAgoraLog(serviceId, "consulting");
    }

    /**
     * Maps quality codes to an inverted 0–5 score: GOOD (2) gives "4" and DOWN (6) gives "0",
     * while 0 and any value outside 1–6 give "unknown".
     */
    static String getQualityDesc(int quality) {
        switch (quality) {
            case NET_QUALITY_EXCELLENT:
                return "5";
            case NET_QUALITY_GOOD:
                return "4";
            case NET_QUALITY_POOR:
                return "3";
            case NET_QUALITY_BAD:
                return "2";
            case NET_QUALITY_VBAD:
                return "1";
            case NET_QUALITY_DOWN:
                return "0";
            default:
                return "unknown";
        }
    }

}
