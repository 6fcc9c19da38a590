/*
 * Lazy singleton that installs the app-wide new-message listener on the IM SDK. initIm clears the
 * stored login-success flag before installing it. Each later message is skipped when the
 * consulting screen has that sender's conversation open, and otherwise initHelper marks the sender
 * as having unread messages.
 */
package com.renritor.warmapp.helper;

import android.content.Context;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.pelleria.tencentim.sdk.ImSdk;
import com.pelleria.tencentim.sdk.NuanImSdk;

public class NuanImHelper {
    private static NuanImHelper imHelper;

    public static NuanImHelper getInstance() {
        if (imHelper == null) {
            imHelper = new NuanImHelper();
        }
        return imHelper;
    }

    private NuanImHelper() {
    }

    /**
     * 初始化腾讯im SDK
     *
     * @param context
     */
    public void initIm(Context context) {
        WLOG.d("initTencentIm");
        FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");
        NuanImSdk.getInstance().setAppListener(new ImSdk.ImSdkListener() {
            @Override
            public void onNewMessage(ChatLog chatLog) {
                // Reads two static fields of ConsultingImActivity: whether its listener is active,
                // and toUser, the conversation it shows.
                if (ConsultingImActivity.isAddActivityLis) {
                    //如果在会话页面，并且是当前用户的会话消息，则不做处理
                    if (NuanImSdk.getInstance().isCurrentUserMsg(chatLog, ConsultingImActivity.toUser)) {
                        return;
                    }
                }
                WarmApplication.initHelper.setMsgPoint(chatLog.getFromUser());
            }
        });
    }
}
