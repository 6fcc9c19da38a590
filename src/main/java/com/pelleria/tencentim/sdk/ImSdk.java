/*
 * Declares the instant-messaging contract used by the chat screens: setup with a receiver, sending
 * text, image and custom messages, resending, teardown and turning raw messages into ChatLog.
 * ImSdkListener delivers incoming messages. ImSendMsgListener reports send results and asks the
 * list to refresh.
 */
package com.pelleria.tencentim.sdk;

import com.pelleria.lib.util.entity.chatlog.ChatLog;

/**
 * 即时通讯sdk接口
 */

public interface ImSdk {

    void initSdk(String toUser);
    void setActivityListener(ImSdkListener listener);
    void setAppListener(ImSdkListener listener);
    /**
     * In NuanImSdk, isFilter false sets checkIntervene to 1 on the outgoing message.
     */
    void sendTextMsg(String text, ImSendMsgListener listener,boolean isFilter);
    void sendImageMsg(String imgPath, ImSendMsgListener listener);
    void sendCustomMsg(String desc, ImSendMsgListener listener);
    void resendMsg(ChatLog chatMsg, ImSendMsgListener listener);
    void destroySdk();
    /**
     * 判断是否是当前用户的消息
     * @param o ChatLog
     * @param imUsername 当前用户
     * @return 是否是当前用户消息
     */
    boolean isCurrentUserMsg(Object o, String imUsername);
    ChatLog getChatLog(Object o);


    abstract class ImSdkListener{
        public abstract void onNewMessage( ChatLog message);
    }

    abstract class ImSendMsgListener {
        public abstract void onSuccess(ChatLog chatLog);

        public abstract void onError(int code, String desc,ChatLog chatMsg);
        public abstract void notifyAdapter();//刷新界面
    }
}
