/*
 * Adapts Tencent IM to the ImSdk interface for a one-to-one chat page. A lazily created singleton
 * holds the peer id, its C2C conversation and the page's ImSdkListener. initSdk registers a page
 * message listener through TencentImInit once and opens the conversation if the user is logged in;
 * destroySdk unregisters that listener. Incoming messages from the page's peer are split into
 * elements, and getChatLog turns each element into a ChatLog that is passed to the listener.
 * Outgoing text, image and custom messages are built with one element and reported to the caller
 * as pending ChatLogs before sending. The send callback then marks them ERROR or SUCCESS and asks
 * for a refresh.
 */
package com.pelleria.tencentim.sdk;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelleria.lib.util.FileUtils;
import com.pelleria.lib.util.WLOG;
import com.pelleria.lib.util.entity.chatlog.ChatLogDetail;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.pelleria.tencentim.entity.ChatLog;
import com.pelleria.tencentim.entity.ImCustomMsg;
import com.pelleria.tencentim.init.TencentImInit;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TencentImSdk implements ImSdk {

    private static TencentImSdk tencentImSdk;

    /**
     * Opened for toUser by initConversation; null while the user is not logged in, and then opened
     * on the first send after login.
     */
    private TIMConversation conversation;
    /**
     * Page listener set by setActivityListener; it receives the ChatLogs built from incoming
     * messages.
     */
    private ImSdkListener listener;
    /**
     * Peer id from the last initSdk call; used to open the conversation and for the sender check
     * after a successful send.
     */
    private String toUser;
    // 页面消息监听器：只处理当前会话对象发来的消息
    private TIMMessageListener actListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            WLOG.d("页面中收到新消息");
            // Returns true only if every message in the batch passed the check below; a single
            // message from anyone else makes it false. The check compares with
            // ConsultingImActivity.toUser, not this class's toUser field, and also needs
            // isAddActivityLis to be set. Each element of a matching message becomes a separate
            // ChatLog marked as received.
            boolean isOneUser = true;
            for (TIMMessage msg : msgs) {
                if (TencentImInit.isAddActivityLis && isCurrentUserMsg(msg, ConsultingImActivity.toUser)) {
                    for (int i = 0; i < msg.getElementCount(); ++i) {
                        TIMElem elem = msg.getElement(i);
                        ChatLog chat = getChatLog(elem);
                        chat.setSend(false);
                        if(listener!=null){
                            listener.onNewMessage(chat);
                        }
                    }
                    continue;
                }
                isOneUser = false;
            }
            return isOneUser;
        }
    };


    private TencentImSdk() {
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object, so
     * all pages share its conversation, peer and listener.
     */
    public static TencentImSdk getInstance() {
        if (tencentImSdk == null) {
            tencentImSdk = new TencentImSdk();
        }
        return tencentImSdk;
    }

    @Override
    public void setActivityListener(ImSdkListener imSdkListener) {
        // Replaces the previous listener; null is allowed, because incoming dispatch checks for
        // it.
        this.listener = imSdkListener;
    }

    // App-wide messages are received by the listener TencentImHelper adds to TencentImInit.
    @Override
    public void setAppListener(ImSdkListener listener) {
    }

    @Override
    public void initSdk(String introductId) {
        // The flag stops actListener from being registered twice when initSdk is called again
        // without destroySdk.
        if (!TencentImInit.isAddActivityLis) {
            TencentImInit.addMsgListener(actListener);
            TencentImInit.isAddActivityLis = true;
        }
        this.toUser = introductId;
        // When not logged in, any conversation with an earlier peer is dropped so that sendMessage
        // opens one for the new toUser later. Example: initSdk("A") before login leaves
        // conversation null, and after login the first send calls initConversation("A").
        if(TencentImInit.isLogin){
            initConversation(toUser);
        } else {
            conversation = null;
        }
    }

    @Override
    public void destroySdk() {
        // Removing through TencentImInit finds the wrapper it registered; clearing the flag lets
        // the next initSdk register again.
        TencentImInit.removeMsgListener(actListener);
        TencentImInit.isAddActivityLis = false;
    }

    @Override
    public void sendTextMsg(String msg, ImSendMsgListener sendMsgListener, boolean isFilter) {
        TIMMessage msg1 = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);
        // addElement returns non-zero on failure; in that case the failure is only logged and the
        // send listener is never called.
        if (msg1.addElement(elem) != 0) {
            WLOG.re("addElement failed");
        } else {
            sendMessage(msg1, sendMsgListener);
        }
    }

    @Override
    public void sendImageMsg(String filePath, ImSendMsgListener listener) {
        TIMMessage msg = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(filePath);
        if (msg.addElement(elem) != 0) {
            WLOG.re("addElement failed");
        } else {
            sendMessage(msg, listener);
        }
    }

    @Override
    public void sendCustomMsg(String desc, ImSendMsgListener listener) {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(desc);
        if (msg.addElement(elem) != 0) {
            WLOG.d("addElement failed");
        } else {
            sendMessage(msg, listener);
        }
    }

    @Override
    public void resendMsg(com.pelleria.lib.util.entity.chatlog.ChatLog chatLog, ImSendMsgListener sendMsgListener) {
        // The getSdkData value is cast to TIMMessage; sendMessage's error callback is what stores
        // the message there. The resend goes through the full send path, so new ChatLogs are built
        // and reported for the same message.
        sendMessage((TIMMessage) chatLog.getSdkData(), sendMsgListener);
    }

    @Override
    public ChatLog getChatLog(Object data) {
        // Anything that is not a TIMElem yields null. Text, Image and Custom elements are filled
        // by their helpers; any other element type gets a new ChatLog that no helper has filled.
        ChatLog chat = null;
        if (!(data instanceof TIMElem)) return chat;
        TIMElem elem = (TIMElem) data;
        chat = new ChatLog();
        TIMElemType elemType = elem.getType();  //获取元素类型
        switch (elemType) {
            case Text:
                //处理文本消息
                getTextMsg(chat, (TIMTextElem) elem);
                break;
            case Image:
                //处理图片消息
                getImageMsg(chat, (TIMImageElem) elem);
                break;
            case Custom:
                getCustomMsg(chat, (TIMCustomElem) elem);
                break;

        }
        return chat;
    }

    /**
     * 发送消息给服务器
     */
    private void sendMessage(@NonNull TIMMessage msg, @NonNull TIMValueCallBack<TIMMessage> callBack) {
        // With no conversation, one is opened for toUser if the user is logged in. Otherwise the
        // failure is only logged and callBack is never invoked, so the caller's pending ChatLogs
        // keep their empty status.
        if (conversation == null) {
            if (TencentImInit.isLogin) {
                initConversation(toUser);
            } else {
                Log.e(Constant.TAG, "消息发送失败:初始化失败:SDK未登录!");
                return;
            }
        }
        conversation.sendMessage(msg, callBack);
    }

    /**
     * 发送消息带响应
     */
    private void sendMessage(@NonNull final TIMMessage msg, final ImSdk.ImSendMsgListener listener) {
        // These ChatLogs are the same objects already given to listener.onSuccess. Changing their
        // status in the callbacks and then calling notifyAdapter updates what the listener shows.
        final List<ChatLog> logList = new ArrayList<>();
        for (int i = 0; i < msg.getElementCount(); ++i) {
            final TIMElem elem = msg.getElement(i);
            ChatLog chat = getChatLog(elem);
            // An empty status marks the entry as pending until the send result arrives.
            chat.setMsgStatus("");
            chat.setSend(true);
            logList.add(chat);
            listener.onSuccess(chat);
        }

        sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调

            @Override
            public void onError(int code, String desc) {//发送消息失败
                WLOG.re("send message failed. code: " + code + " errmsg: " + desc);
                // The message is stored in each failed log so that resendMsg can send it again.
                for (ChatLog chat : logList) {
                    chat.setMsgStatus("ERROR");
                    chat.setSdkData(msg);
                }
                listener.onError(code, desc, null);
                listener.notifyAdapter();
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                Log.e(Constant.TAG, "SendMsg ok");
                // Here msg is the callback's parameter, not the outer message.
                // listener.onSuccess(null) is skipped only when the page listener is registered
                // and this message's sender differs from toUser; log statuses become SUCCESS
                // either way.
                boolean isOneUser = true;
                if (TencentImInit.isAddActivityLis) {
                    if (!msg.getSender().equals(toUser)) {
                        isOneUser = false;
                    }
                }
                if (isOneUser) {
                    listener.onSuccess(null);
                }
                for (ChatLog log : logList) {
                    log.setMsgStatus("SUCCESS");
                }
                listener.notifyAdapter();
            }
        });
    }

    /**
     * 初始化conversation
     */
    private void initConversation(String toUser) {
        // Replaces any previous conversation with a one-to-one (C2C) conversation with toUser.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUser);
    }

    /**
     * 获取自定义消息
     */
    private ChatLog getCustomMsg(ChatLog chat, TIMCustomElem customElem) {
        chat.setBodyType("custom");
        String json = customElem.getDesc();
        // desc must hold ImCustomMsg JSON; its type and body become the log's message type and
        // body. Any other desc leaves an empty message type, which the chat list routes to no row.
        ImCustomMsg customMsg = null;
        try {
            customMsg = JSON.parseObject(json, ImCustomMsg.class);
        } catch (RuntimeException e) {
            Log.e(Constant.TAG, "custom message desc is not valid JSON", e);
        }
        if (customMsg != null) {
            chat.setMsgType(customMsg.getType());
            chat.setBodyMsg(customMsg.getBody());
        } else {
            chat.setMsgType("");
        }
        return chat;
    }

    /**
     * 获取文本消息
     */
    private ChatLog getTextMsg(ChatLog chat, TIMTextElem textElem) {
        chat.setBodyType("txt");
        String text = textElem.getText();
        chat.setBodyMsg(text);
        return chat;
    }

    /**
     * 封装图片消息
     */
    private ChatLog getImageMsg(ChatLog chat, TIMImageElem imageElem) {
        // The element's local path is copied as filePath. Each image in the list becomes a
        // ChatLogDetail recording size, URL, width and height, with imageType 3 for Thumb, 2 for
        // Large and 1 for Original; the Thumb entry also supplies bodyUrl and uuid. Example: a
        // list of Original, Large, Thumb gives detail types 1, 2, 3 and the thumbnail URL as
        // bodyUrl.
        chat.setBodyType("img");
        chat.setImageFormat(imageElem.getImageFormat());
        chat.setFilePath(imageElem.getPath());
        List<ChatLogDetail> details = new ArrayList<>();
        for (TIMImage image : imageElem.getImageList()) {
            //获取图像消息的缩略图
            if (image.getType() == TIMImageType.Thumb) {
                chat.setBodyUrl(image.getUrl());  //设置图片下载地址
                chat.setUuid(image.getUuid());
            }
            ChatLogDetail detail = new ChatLogDetail();
            detail.setType("img");
            detail.setBodyLength(image.getSize() + "");
            detail.setBodyUrl(image.getUrl());
            switch (image.getType()) {
                case Thumb:
                    detail.setImageType(3);
                    break;
                case Large:
                    detail.setImageType(2);
                    break;
                case Original:
                    detail.setImageType(1);
                    break;
            }
            detail.setImageWidth((int) image.getWidth());
            detail.setImageHeight((int) image.getHeight());
            details.add(detail);
            // The same list is set on each pass, so after the loop the log holds every detail;
            // with an empty image list setDetails is never called.
            chat.setDetails(details);
        }
        return chat;
    }

    /**
     * 设置语音消息内容
     */
    private ChatLog getAudioMsg(ChatLog chat, TIMSoundElem soundElem) {
        // The duration is stored as a string. The download starts on a new thread, so fileStatus
        // changes after this method returns.
        chat.setBodyType("audio");
        chat.setBodyLength(soundElem.getDuration() + "");
        chat.setUuid(soundElem.getUuid());
        downloadAudioAndUpload(chat, soundElem);

        return chat;
    }

    /**
     * 判断人发过来的消息是否是当前用户的msg
     */
    @Override
    public boolean isCurrentUserMsg(Object o, String toUser) {
        // Anything that is not a TIMMessage never counts as a match.
        return o instanceof TIMMessage && isCurrentUserMsg((TIMMessage) o, toUser);
    }

    public boolean isCurrentUserMsg(TIMMessage msg, String toUser) {
        // Requires an exact, case-sensitive match on the sender; a null toUser never matches.
        if (msg.getSender().equals(toUser)) {
            return true;
        }
        return false;
    }

    /**
     * 下载音频文件
     */
    private void downloadAudioAndUpload(ChatLog chat, TIMSoundElem soundElem) {
        DownloadAudioAndUploadThread down = new DownloadAudioAndUploadThread(chat, soundElem);
        down.start();
    }

    private class DownloadAudioAndUploadThread extends Thread {
        private ChatLog chat;
        private TIMSoundElem soundElem;

        public DownloadAudioAndUploadThread(ChatLog chat, TIMSoundElem soundElem) {
            this.chat = chat;
            this.soundElem = soundElem;
        }

        @Override
        public void run() {
            // path is a directory, and on success this directory, not a file name, is stored as
            // filePath.
            final String path = FileUtils.getSDPath() + "/warmFile/chatVoice/";//自定义存储目录
            // PROGRESS is set before the request, so readers see it until one of the callbacks
            // replaces it with FAIL or SUCCESS.
            chat.setFileStatus("PROGRESS");
            /*
             * 直接指定保存的文件路径（ 需要手动创建指定的文件目录）
             */
            soundElem.getSoundToFile(path, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    chat.setFileStatus("FAIL");
                }

                @Override
                public void onSuccess() {
                    chat.setFileStatus("SUCCESS");
                    //设置下载文件成功后的文件路径
                    chat.setFilePath(path);
                }
            });
        }


        private void uploadFile(final String path) {
        }
    }
}
