package com.renritor.warmapp.helper;

import android.content.Context;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.pelleria.tencentim.init.TencentImInit;
import com.pelleria.tencentim.sdk.TencentImSdk;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;

import java.util.List;

/**
 * Lazy singleton with no locking; every caller shares this one instance.
 */
public class TencentImHelper {
    private static TencentImHelper imHelper ;

    public static TencentImHelper getInstance() {
        if(imHelper == null){
            imHelper = new TencentImHelper();
        }
        return imHelper;
    }

    private TencentImHelper() {
    }

    /**
     * 初始化腾讯云im SDK 设置管理监听器
     *
     * @param context 上下文
     */
    public void initTencentIm(Context context) {
        WLOG.d("initTencentIm token:" + FileUtils.getMessage(WarmApplication.spf1, Constant.token));
        // Clear the login-success flag before anything else. It becomes "true" only in
        // loginTencentIm's onSuccess, so a value left from an earlier session cannot survive.
        FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");
        TencentImInit.init(context, Constant.TENCENT_IM_SDK_APPID);
        TencentImInit.initUserConfig(context);
        // App-wide listener, registered before any chat page listener. A message from the open
        // chat partner is skipped here and left to the page listener. Every other message marks a
        // point for its sender.
        TencentImInit.addMsgListener(new TIMMessageListener() {
            //消息监听器
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                WLOG.d("new message:" + msgs.size());
                boolean isOneUser = true;
                for (TIMMessage msg : msgs) {
                    if (TencentImInit.isAddActivityLis) {
                        if (!TencentImSdk.getInstance().isCurrentUserMsg(msg, ConsultingImActivity.toUser)) {
                            isOneUser = false;
                        } else {
                            continue;
                        }
                    }
                    //遍历elem
                    for (int i = 0; i < msg.getElementCount(); ++i) {
                        TIMElem elem = msg.getElement(i);
                        TIMElemType elemType = elem.getType();  //获取元素类型
                        WLOG.d("elem type: " + elemType.name());
                        switch (elemType) {
                            case Text:
                                //处理文本消息
                                String textMsg = ((TIMTextElem) elem).getText();
                                WLOG.d("textMsg:" + textMsg);
                                break;
                        }
                        // Runs once per element, so a message with three elements marks its sender
                        // three times. A message with no elements marks nothing.
                        WarmApplication.initHelper.setMsgPoint(msg.getSender());
                    }
                }
                WLOG.d("lis:" + TencentImInit.isAddActivityLis + ",isOne:" + isOneUser);
                // Returns false only when the page listener is registered and every message came
                // from the current partner. That lets the chain reach the page listener; otherwise
                // the chain stops here.
                return !(TencentImInit.isAddActivityLis && isOneUser); //返回true将终止回调链，不再调用下一个新消息监听器
            }
        });
    }

    /**
     * 登录腾讯云SDK，获取登录态
     */
    public void loginTencentIm(final Context context) {
        // Reset both flags first. TencentImInit.loginTencentIm does nothing while isLogin is true,
        // so this forces a fresh login.
        FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");
        TencentImInit.isLogin = false;
        WLOG.d("loginTencentIm");
        String mUsername = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
        // With no saved username nothing is attempted, no callback runs and the success flag stays
        // "".
        if (StringUtils.isNotNull(mUsername)) {
            TencentImInit.loginTencentIm(mUsername, context, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    WLOG.d("loginError i:" + i + ",s:" + s);
                    Toast.makeText(context, "聊天服务器登录失败!无法使用咨询服务!code:" + i + " errmsg: " + s, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    // Both flags are written only after the SDK confirms the login.
                    FileUtils.addMessage(WarmApplication.spf1, Constant.chatIsOutLogin, "");
                    FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "true");
                }
            });
        }
    }

    /**
     * 登出腾讯SDK
     */
    public void logoutTencentIm(final Context context) {
        // A successful logout clears the success flag here and TencentImInit.isLogin there.
        TencentImInit.logoutTencentIm(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                WLOG.d("loginError i:" + i + ",s:" + s);
                Toast.makeText(context, "聊天服务器登出错误!code:" + i + " errmsg: " + s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");
            }
        });
    }
}
