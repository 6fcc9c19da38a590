/*
 * Sets up the voice engine and the signalling client from one API key, and links both to the app's
 * call screens through static listeners. initAgora builds a MediaHandlerMgr as the RTC event
 * handler and creates the engine with it. It then publishes the engine and the signalling instance
 * on AgoraVoiceSdk, turns on event monitoring and file logging, and installs a signalling callback
 * that logs events and forwards invitation outcomes. For the RTC side, call listeners are copied
 * into the current MediaHandlerMgr, so initAgora must run before setCallListener for both sides to
 * receive the listener.
 */
package com.pelleria.tencentim.init;

import android.content.Context;
import android.util.Log;

import com.pelleria.lib.util.FileUtils;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.init.agorahandler.MediaHandlerMgr;
import com.pelleria.tencentim.sdk.AgoraVoiceSdk;
import com.pelleria.tencentim.sdk.AudioSdk;
import com.pelleria.tencentim.util.LogUtil;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;
import io.agora.rtc.RtcEngine;

import java.io.File;

/**
 * 声网初始化
 */

public class AgoraVoiceInit {
    /**
     * Engine created in initAgora; the same object is also exposed as AgoraVoiceSdk.mRtcEngine.
     */
    private static RtcEngine mNative;
    /**
     * RTC event handler, replaced on every initAgora call, so a listener given to an earlier
     * instance is not carried over.
     */
    private static MediaHandlerMgr mHandlerMgr;
    /**
     * Key used for both the RTC engine and the signalling instance; static, so it holds the value
     * from the most recent initAgora call.
     */
    public static String apiKey;
    /**
     * Receives the invitation accept, fail and peer-end events from the signalling callback; may
     * be null, in which case those events are only logged.
     */
    private static AudioSdk.CallListener callLis;
    /**
     * Receiver for incoming invitations, set by setInviteListener.
     */
    private static AudioSdk.InviteListener inviteLis;

    /**
     * Must run before anything uses the objects on AgoraVoiceSdk; calling it again creates a fresh
     * MediaHandlerMgr, calls RtcEngine.create again and re-registers the signalling callback.
     */
    public static void initAgora(String apiKeyParam, Context context) {
        mHandlerMgr = new MediaHandlerMgr(context);
        apiKey = apiKeyParam;
        try {
            // The handler manager is passed as the event handler, so engine callbacks such as
            // errors, channel join and leave, and quality reports reach MediaHandlerMgr.
            mNative = RtcEngine.create(context, apiKey, mHandlerMgr);
            //设置引擎
            AgoraVoiceSdk.mRtcEngine = mNative;
        } catch (Exception e) {
            // Creation failure is treated as fatal: it is rethrown unchecked with the full stack
            // trace in the message, so the setup below never runs with a null engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n"
                    + Log.getStackTraceString(e));
        }

        //初始化事件默认配置
        mNative.monitorHeadsetEvent(true);
        // Monitoring is switched on right after creation, together with headset monitoring above,
        // so these events are tracked from the start of the session.
        mNative.monitorConnectionEvent(true);
        mNative.monitorBluetoothHeadsetEvent(true);
        mNative.enableHighPerfWifiMode(true);

        //log文件存放路径
        File file = new File(Constant.AGORA_LOG_PATH);
        // The directory is created first because the engine is handed a file path inside it.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is appended directly to the directory constant with no separator added, so
        // that constant has to end with one for the file to land inside the directory.
        mNative.setLogFile(Constant.AGORA_LOG_PATH + Constant.LOG_AGORA_FILE);

        // The signalling instance uses the same key and is stored on AgoraVoiceSdk, where
        // logOutAgora reaches it.
        AgoraVoiceSdk.agoraAPI = AgoraAPIOnlySignal.getInstance(context, apiKey);
        //声网回调初始化
        AgoraVoiceSdk.agoraAPI.callbackSet(new IAgoraAPI.ICallBack() {

            @Override
            public void onLoginSuccess(int uid, int fd) {
                //声网登录
                LogUtil.writeVoiceLog("onLoginSuccess 声网登录成功:uid:" + uid + ",fd:" + fd);
            }

            @Override
            public void onLoginFailed(int ecode) {
                //声网登录失败
                LogUtil.writeVoiceLog("onLoginFailed 声网登录失败:code:" + ecode);
            }

            // Each signalling log line goes to FileUtils.saveFile under a fixed name in the Agora
            // log directory, separate from the RTC engine's log file.
            @Override
            public void onLog(String txt) {
                //声网日志
                FileUtils.saveFile(txt, Constant.AGORA_LOG_PATH, "agora-login.txt");
            }

            @Override
            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                //收到邀请--被叫
                LogUtil.writeVoiceLog("onInviteReceived 收到邀请:channelID:" + channelID + ",uid:" + uid);
                // Exceptions thrown by the listener are caught and printed here, so they do not
                // propagate back into the SDK callback.
                try {
                    // inviteLis stays null until setInviteListener is called, so an invite that
                    // arrives earlier is only logged.
                    if (inviteLis != null) {
                        inviteLis.onInviteReceived(channelID);
                    } else {
                        LogUtil.writeVoiceLog("onInviteReceived 未进入咨询界面或未找到 inviteLis :channelID:" + channelID + ",uid:" + uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
                //对方收到邀请
                LogUtil.writeVoiceLog("onInviteReceivedByPeer 对方收到邀请:channleID:" + channelID + ",account:" + account + ",uid:" + uid);
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                //对方接收邀请
                LogUtil.writeVoiceLog("onInviteAcceptedByPeer 对方接收邀请:channel:" + channelID + ",account:" + account);
                // Of the invitation outcomes, only accept, fail and peer-end reach callLis;
                // refusal and self-ended invitations are not forwarded.
                if (callLis != null) {
                    callLis.onInviteAccepte();//回调到页面更新邀请状态
                }
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                //对方拒绝邀请
            }

            @Override
            public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
                //邀请失败
                if (callLis != null) {
                    // The SDK error code is passed through unchanged for the page to interpret.
                    callLis.onInviteFailed(ecode);//回调到页面更新邀请状态
                }
                LogUtil.writeVoiceLog("onInviteAcceptedByPeer 邀请失败:channel:" + channelID + ",account:" + account + ",ecode:" + ecode + ",extra:" + extra + ",uid:" + uid);
            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                //对方停止邀请
                LogUtil.writeVoiceLog("onInviteEndByPeer 对方停止邀请:channel:" + channelID);
                if (callLis != null) {
                    callLis.onInviteReceivedEnd();
                }
            }

            @Override
            public void onInviteEndByMyself(String channelID, String account, int uid) {
                //主动停止邀请
                LogUtil.writeVoiceLog("onInviteEndByMyself 主动停止邀请:channel:" + channelID);
            }

            @Override
            public void onInviteMsg(final String channelID, final String account, final int uid, String msgType, String msgData, String extra) {
                //邀请或停止邀请消息
            }

            @Override
            public void onMessageSendError(String messageID, int ecode) {
                //信息发送错误
            }

            @Override
            public void onMessageSendProgress(String account, String messageID, String type, String extra) {
                //消息发送过程
            }

            @Override
            public void onMessageSendSuccess(String messageID) {
                //消息发送成功
            }

            @Override
            public void onMessageAppReceived(String msg) {
                //声网服务器回传消息
            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                //声网服务器回传消息
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                //收到点对点信息
            }

            @Override
            public void onLogout(int ecode) {
                //声网登出
            }

            @Override
            public void onChannelJoined(String channelID) {
                //加入频道
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                //频道加入失败
                LogUtil.writeVoiceLog("onChannelJoinFailed 频道进入失败:chanID:" + channelID + ",ecode:" + ecode);
            }

            @Override
            public void onChannelLeaved(String channelID, int ecode) {
                //频道离开
            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                //有用户加入
                LogUtil.writeVoiceLog("onChannelUserJoined 有用户加入成功:account:" + account + ",uid:" + uid);
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                //有用户离开
                LogUtil.writeVoiceLog("onChannelUserLeaved 有用户离开频道:account:" + account + ",uid:" + uid);
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                //用户列表刷新
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
                //频道已加人信息结果
            }

            @Override
            public void onChannelQueryUserIsIn(String channelID, String account, int isIn) {
                //频道已加人id结果
            }

            @Override
            public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
                //频道属性更新
            }

            @Override
            public void onInvokeRet(String err, String name, String param1) {
                //函数调用回调
            }

            @Override
            public void onError(String name, int ecode, String desc) {
                //声网sdk 报错
            }

            @Override
            public void onQueryUserStatusResult(String name, String status) {
            }

            @Override
            public void onDbg(String name, byte[] value) {
            }

            @Override
            public void onBCCall_result(String ecode, String info, String callID) {
            }

            @Override
            public void onMsg(String from, String type, String data) {
                //声网交互信息
            }

            @Override
            public void onUserAttrResult(String account, String name, String value) {
                //设置用户属性
            }

            @Override
            public void onUserAttrAllResult(String account, String value) {
                //所有用户属性刷新
            }

            @Override
            public void onReconnecting(int nretry) {
                //sdk反馈 接下来的重连
            }

            @Override
            public void onReconnected(int fd) {
                //sdk重新连接
            }
        });
    }

    //声网登出
    public static void logOutAgora() {
        // Requires initAgora to have run, since agoraAPI is only assigned there.
        AgoraVoiceSdk.agoraAPI.logout();
    }


    /**
     * Stores the listener for signalling events and also pushes it into the current RTC handler;
     * if this is called before initAgora, the handler does not exist yet and only the signalling
     * side gets the listener.
     */
    public static void setCallListener(AudioSdk.CallListener callListener) {
        callLis = callListener;
        if (mHandlerMgr != null) {
            mHandlerMgr.setCallListener(callListener);
        }
    }

    /**
     * Only the signalling callback uses this listener; passing null stops incoming invites from
     * being forwarded.
     */
    public static void setInviteListener(AudioSdk.InviteListener inviteListener) {
        inviteLis = inviteListener;
    }

}
