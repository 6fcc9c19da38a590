/*
 * Implements the messaging contract over HTTP calls with one shared instance that polls for new
 * messages and sends on worker threads. initSdk records the receiver and starts a daemon Timer
 * whose task fetches every 3 seconds while the chat activity flag is set, and on every third tick
 * otherwise. Worker threads pass their results as Object arrays to a Handler, which sets ChatLog
 * status, calls the send listener, routes incoming messages to the activity or app listener, and
 * reports them as read. destroySdk clears the task so that a later initSdk can start polling
 * again.
 */
package com.pelleria.tencentim.sdk;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.pelleria.lib.util.AppUtils;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.lib.util.WLOG;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.pelleria.tencentim.common.HttpResult;
import com.pelleria.tencentim.common.WebImplement;
import com.pelleria.tencentim.entity.ImCustomMsg;
import com.pelleria.tencentim.init.WarmIm;
import com.pelleria.tencentim.util.FileBase64;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 即时通讯sdk实现
 */
public class NuanImSdk implements ImSdk {

    private static NuanImSdk nuanImSdk;
    /**
     * The chat screen's listener. It gets messages from toUser while the chat activity flag is
     * set.
     */
    private ImSdkListener listener;
    /**
     * The app-wide listener. It gets every other incoming message.
     */
    private ImSdkListener appListener;
    private String toUser;//发送给谁，即接收者

    /**
     * Non-null while polling is scheduled; initSdk checks it so that it does not start a second
     * timer.
     */
    private GetNewMsgTask task;
    /**
     * Counts timer ticks. When the chat screen is not active, only ticks where this is a multiple
     * of 3 fetch, for example ticks 0, 3 and 6.
     */
    private long timerTime = 0l;//轮询计数

    /**
     * Message.what codes that pick the branch in the Handler callback.
     */
    private static final int SEND_MSG_SUCCESS = 1;
    private static final int SEND_MSG_FAIL = 2;
    private static final int SEND_IMG_MSG = 3;
    private static final int ON_NEWMSG = 5;

    private NuanImSdk() {
    }

    /**
     * The first call also builds the handler field, which binds to the calling thread's Looper, so
     * that call must come from a thread that has one, normally the main thread.
     */
    public static NuanImSdk getInstance() {
        if (nuanImSdk == null) {
            nuanImSdk = new NuanImSdk();
        }
        return nuanImSdk;
    }

    @Override
    public void setActivityListener(ImSdkListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAppListener(ImSdkListener appListener) {
        this.appListener = appListener;
    }

    @Override
    public void initSdk(String receiver) {
        // The receiver is updated on every call, even when polling already runs, so switching
        // chats only changes toUser.
        this.toUser = receiver;
        //启动拉取新消息Task
        if (task == null) {
            startNewMsgTimer();
        }
    }

    private void startNewMsgTimer() {
        // A daemon timer, so it does not keep the process alive. The first run comes after 3000
        // ms, then one every 3000 ms.
        Timer timer = new Timer(true);
        task = new GetNewMsgTask();
        timer.schedule(task, 3000, 3000);//3秒轮询一次
    }

    class GetNewMsgTask extends TimerTask {
        @Override
        public void run() {
            //如果IM聊天activity在前台，则每次都拉取
            if (ConsultingImActivity.isAddActivityLis) {
                getMsg();
            } else { //在其他activity，则每3次拉取一次
                if (timerTime % 3 == 0) {
                    getMsg();
                }
            }
            timerTime++;
            // Keeps the counter bounded. The tick that sees 3000 fetches (3000 % 3 == 0), the
            // counter then resets to 0, and the next tick fetches again.
            if (timerTime > 3000) {
                timerTime = 0;
            }
        }
    }

    private void getMsg() {
        //先判断用户ID是否为空，未登录不去调用接口
        if (StringUtils.isNotNull(WarmIm.username)) {
            HttpResult httpResult = WebImplement.getNewMsg();
            if (httpResult != null) {
                if (httpResult.getCode() == 200) {
                    //处理新消息
                    List<ChatLog> newList = (List<ChatLog>) httpResult.getResult();
                    // Handed to the Handler so that listeners run on its thread and not on the
                    // timer thread.
                    chatMsg(newList);
                } else {

                    WLOG.e( "获取新消息失败:"+httpResult.getStr());
                }
            } else {
                WLOG.e("获取新消息失败:null");
            }
        }
    }

    //处理新消息
    private void chatMsg(List<ChatLog> newList) {

        // Wrapped in an array to match how handleMessage unpacks msg.obj.
        Object[] objArr = new Object[]{newList};
        Message msg = new Message();
        msg.what = ON_NEWMSG;
        msg.obj = objArr;
        handler.sendMessage(msg);
    }

    @Override
    public void destroySdk() {
        // Once task is null, the next initSdk schedules a new timer.
        AppUtils.releaseTask(task);
        task = null;
    }

    @Override
    public void sendTextMsg(String content, ImSendMsgListener listener,boolean isFilter) {
        ChatLog chatMsg = new ChatLog();
        chatMsg.setOptPlatform("Android");
        chatMsg.setFromUser(WarmIm.username);
        chatMsg.setToUser(toUser);
        chatMsg.setImMsgType("text");
        chatMsg.setText(content);
        // isFilter true leaves checkIntervene at the ChatLog default.
        if(!isFilter){
            chatMsg.setCheckIntervene(1);
        }

        sendMsg(chatMsg, listener);
    }

    @Override
    public void sendImageMsg(String imgPath, ImSendMsgListener listener) {

        try {
            // If reading the file fails, the catch below ends the call, with no message built and
            // no listener called.
            String base64 = FileBase64.encodeBase64File(imgPath);
            WLOG.d("base64:" + base64);
            final ChatLog chatMsg = new ChatLog();
            chatMsg.setOptPlatform("Android");
            chatMsg.setFromUser(WarmIm.username);
            chatMsg.setToUser(toUser);
            chatMsg.setImMsgType("img");
            chatMsg.setBase64(base64);
            chatMsg.setFilePath(imgPath);

            sendMsg(chatMsg, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendCustomMsg(String desc, ImSendMsgListener listener) {
        final ChatLog chatMsg = new ChatLog();
        chatMsg.setOptPlatform("Android");
        chatMsg.setFromUser(WarmIm.username);
        chatMsg.setToUser(toUser);
        chatMsg.setImMsgType("custom");
        chatMsg.setDesc(desc);
        //发送
        sendMsg(chatMsg, listener);
    }

    @Override
    public void resendMsg(ChatLog chatMsg, ImSendMsgListener listener) {
        // Resend uses the ChatLog that the failure path of sendImMsg stored in sdkData, which is
        // the failed message itself. Images go to the image endpoint again.
        ChatLog sdkMsg = (ChatLog) chatMsg.getSdkData();
        if (sdkMsg.getImMsgType().equals("img")) {
            sendImMsg(sdkMsg, listener,true);
        } else {
            sendImMsg(sdkMsg, listener);
        }
    }

    private void sendMsg(ChatLog chatMsg, ImSendMsgListener listener) {

        // getChatLog converts in place and returns the same object, so messageWarp and chatMsg are
        // one ChatLog.
        ChatLog messageWarp = getChatLog(chatMsg);
        // An empty status stands for sending until the Handler sets SUCCESS, or the worker thread
        // sets ERROR.
        messageWarp.setMsgStatus("");//设置成sending
        messageWarp.setSend(true);

        //发送消息
        listener.onSuccess(messageWarp);

        // The listener already got the message above as pending, before any network call. The img
        // type picks the Base64 image endpoint.
        if (messageWarp.getImMsgType().equals("img")) {
            sendImMsg(chatMsg, listener,true);
        } else {
            sendImMsg(chatMsg, listener);
        }
    }


    private void sendImMsg(ChatLog chatMsg, ImSendMsgListener listener) {
        sendImMsg(chatMsg, listener, false);
    }

    private void sendImMsg(final ChatLog chatMsg, final ImSendMsgListener listener, final boolean isBase64) {

        // Each send gets its own thread, so results can reach the Handler in any order.
        new Thread() {
            @Override
            public void run() {
                HttpResult httpResult = null;
                if (isBase64) {
                    httpResult = WebImplement.sendImageMsg(chatMsg);//发送图片消息
                } else {
                    httpResult = WebImplement.sendMsg(chatMsg);
                }

                if (httpResult != null) {
                    if (httpResult.getCode() == 200) {
                        WLOG.d(JSON.toJSONString(httpResult.getResult()));
                        //发送消息成功
                        Object[] objArr = new Object[]{chatMsg, listener};
                        Message msg = new Message();
                        msg.what = SEND_MSG_SUCCESS;
                        msg.obj = objArr;
                        handler.sendMessage(msg);
                    } else {
                        //服务流程错误
                        chatMsg.setMsgStatus("ERROR");
                        // The failed message stores itself as sdkData so that resendMsg can read
                        // it back.
                        chatMsg.setSdkData(chatMsg);
                        Object[] objArr = new Object[]{chatMsg, listener, httpResult};
                        Message msg = new Message();
                        msg.what = SEND_MSG_FAIL;
                        msg.obj = objArr;
                        handler.sendMessage(msg);
                    }
                } else {
                    //请求模糊错误，如服务器超时等
                    chatMsg.setMsgStatus("ERROR");
                    chatMsg.setSdkData(chatMsg);
                    // A null third element tells the Handler there was no HTTP response at all,
                    // and it then reports code -1.
                    Object[] objArr = new Object[]{chatMsg, listener, null};
                    Message msg = new Message();
                    msg.what = SEND_MSG_FAIL;
                    msg.obj = objArr;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 判断是否是当前用户的消息
     *
     * @param o ChatLog
     * @param myUsername 当前用户
     * @return 是否是当前用户消息
     */
    @Override
    public boolean isCurrentUserMsg(Object o, String myUsername) {
        // Throws if fromUser is null, because equals is called on it.
        ChatLog chatMsg = ((ChatLog) o);
        if (chatMsg.getFromUser().equals(myUsername)) {//自己发送用户是自己
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ChatLog getChatLog(Object o) {
        ChatLog chatLog = (ChatLog) o;
        // A null or unknown type returns the object unchanged.
        if (chatLog.getImMsgType() != null) {
            switch (chatLog.getImMsgType()) {
                case "text":
                    chatLog.setBodyType("txt");
                    chatLog.setBodyMsg(chatLog.getText());
                    break;
                case "custom":
                    chatLog.setBodyType("custom");
                    // desc must be JSON that parses to ImCustomMsg. Any other desc leaves an empty
                    // message type, which the chat list routes to no row.
                    ImCustomMsg imCustomMsg = null;
                    try {
                        imCustomMsg = JSON.parseObject(chatLog.getDesc(), ImCustomMsg.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    chatLog.setMsgType(imCustomMsg == null ? "" : imCustomMsg.getType());
                    chatLog.setBodyMsg(imCustomMsg == null ? null : imCustomMsg.getBody());
                    break;
                case "img":
                    chatLog.setBodyType("img");
                    chatLog.setImageFormat(3);
                    break;
            }
        }
        return chatLog;
    }

    /**
     * Built when the instance is constructed, and bound to that thread's Looper. Every listener
     * callback in this class runs from here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_MSG_SUCCESS:
                    Object[] objArrSuccess = (Object[]) msg.obj;

                    ChatLog chatMsg = (ChatLog) objArrSuccess[0];
                    ImSendMsgListener listenerSuccess = (ImSendMsgListener) objArrSuccess[1];

                    // onSuccess(null) is skipped only when the chat screen is active and the
                    // sender is not toUser. Sent messages carry the local username as fromUser, so
                    // with the chat open this call normally does not happen.
                    if (!ConsultingImActivity.isAddActivityLis || chatMsg.getFromUser().equals(toUser)) {
                        listenerSuccess.onSuccess(null);
                    }

                    //状态改为发送成功
                    chatMsg.setMsgStatus("SUCCESS");
                    // The status is set before the refresh, so the row redraws as sent.
                    listenerSuccess.notifyAdapter();//刷新列表
                    break;
                case SEND_MSG_FAIL:

                    Object[] objArrFail = (Object[]) msg.obj;

                    ChatLog chatMsgFail = (ChatLog) objArrFail[0];
                    ImSendMsgListener listenerFail = (ImSendMsgListener) objArrFail[1];
                    HttpResult httpResult = (HttpResult) objArrFail[2];

                    if (httpResult == null) {
                        //请求模糊错误，如服务器超时等
                        listenerFail.onError(-1, "消息发送失败!result null", chatMsgFail);

                    } else {
                        listenerFail.onError(httpResult.getCode(), httpResult.getStr(), chatMsgFail);
                    }
                    break;
                case ON_NEWMSG:
                    Object[] objArr = (Object[]) msg.obj;
                    List<ChatLog> newList = (List<ChatLog>) objArr[0];
                    //组合ID暂存数组
                    List<Long> readList = new ArrayList<Long>();//调取已读接口


                    // Each message is converted in place and marked as received before it is
                    // routed.
                    for (ChatLog newMsg : newList) {

                        ChatLog messageWarp = getChatLog(newMsg);
                        //声明从服务器返回数据
                        messageWarp.setSend(false);

                        //判断有activity在前台
                        if (ConsultingImActivity.isAddActivityLis) {

                            //是否是同个用户发送过来的
                            if (isCurrentUserMsg(messageWarp, toUser)) {
                                // A null listener just drops the message for that route. The ID is
                                // still collected below.
                                if (listener != null) {//聊天IM接收到消息
                                    listener.onNewMessage(messageWarp);
                                }
                            } else {//不是同个用户，在app接收到消息，通常用来戳小红点
                                if (appListener != null) {
                                    appListener.onNewMessage(messageWarp);
                                }
                            }
                        } else {//没有activity在前台，在app接收到消息，通常用来戳小红点
                            if (appListener != null) {
                                appListener.onNewMessage(messageWarp);
                            }
                        }


                        // IDs are collected for every message, including ones that no listener
                        // received.
                        readList.add(newMsg.getId());//待回执
                    }

                    // Empty polls skip the read call. Otherwise one thread posts all the IDs at
                    // once.
                    if (newList.size() > 0) {
                        //提交服务器标记为已读
                        new Thread() {
                            @Override
                            public void run() {
                                WebImplement.readMsg(readList);
                            }
                        }.start();
                    }
                    break;
            }

            // Returning false lets Handler fall through to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });
}
