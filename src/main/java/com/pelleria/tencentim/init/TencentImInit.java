/*
 * Wraps the Tencent IM manager singleton with static helpers. They cover SDK init with logging off
 * and crash reports on, and a user config whose listeners log in again when the signature expires
 * and flag forced offline. They also register message listeners through wrappers, and log in and
 * out. Login runs in two stages: the public loginTencentIm fetches a user signature on a new
 * thread, then the private overload calls TIMManager.login. The public flags isLogin and
 * isAddActivityLis are state shared with TencentImSdk, which reads and writes them. isLogin is set
 * only on login success and is cleared on signature expiry and on logout success; both login
 * stages do nothing while it is true.
 */
package com.pelleria.tencentim.init;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.common.WebImplement;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentImInit {
    /**
     * Set by login success and cleared by onUserSigExpired and by logout success; both login
     * overloads return without doing anything while it is true.
     */
    public static boolean isLogin = false;
    /**
     * Tells whether TencentImSdk's page listener is registered; TencentImSdk sets and clears it,
     * and its page listener checks it before dispatching a message.
     */
    public static boolean isAddActivityLis = false;
    /**
     * Maps each caller's listener to the wrapper object actually registered with TIMManager, so
     * removeMsgListener can hand TIMManager the same object it was given.
     */
    private static final Map<TIMMessageListener, TIMMessageListener> listenerWrappers = new HashMap<>();


    /**
     * Builds the SDK config for the given app id and returns whatever TIMManager.init reports.
     */
    public static boolean init(Context context, int SDK_APP_ID) {
        /**
         * 设置Sdk初始化的相关参数
         */
        TIMSdkConfig config = new TIMSdkConfig(SDK_APP_ID)
                .enableLogPrint(false)
                .setLogLevel(TIMLogLevel.OFF)
                .enableCrashReport(true);

        /**
         *  初始化SDK基本配置
         */
        boolean isInit = TIMManager.getInstance().init(context, config);
        return isInit;
    }

    /**
     * 设置组件监听器，包括用户存在状态变化、感知用户资料和好友关系链变化、网络连接状态变化等
     */
    public static boolean initUserConfig(final Context context) {
        // Builds the listener config, applies the message extension (storage and recent contacts
        // off, read receipts on) and always returns true.
        TIMUserConfig userConfig = new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // The flag is set after WarmIm.onForceOffline runs, and a later login success
                // clears it again.
                WarmIm.onForceOffline(2);
                WarmIm.forceOffline = true;
                Log.i(Constant.TAG, "onForceOffline");
            }

            @Override
            public void onUserSigExpired() {
                //用户签名过期了，需要刷新userSig重新登录SDK
                isLogin = false;
                // isLogin was cleared first because loginTencentIm skips all work while it is
                // true. The signature is then refreshed and login runs again for the stored
                // username; with no username nothing is retried.
                if (WarmIm.username != null) {
                    WebImplement.refreshUserSign(WarmIm.username);
                    TencentImInit.loginTencentIm(WarmIm.username, context, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            WLOG.e("Sign过期重新登录失败");
                        }

                        @Override
                        public void onSuccess() {
                            WLOG.d("Sign过期重登成功");
                        }
                    });
                }
                Log.i(Constant.TAG, "onUserSigExpired");
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.i(Constant.TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.i(Constant.TAG, "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String name) {
                Log.i(Constant.TAG, "onWifiNeedAuth");
            }
        }).setRefreshListener(new TIMRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefreshConversation(List<TIMConversation> conversations) {
                Log.i(Constant.TAG, "onRefreshConversation, conversation size: " + conversations.size());
            }
        });
        // 禁用消息存储和最近联系人，开启已读回执
        userConfig = new TIMUserConfigMsgExt(userConfig)
                .enableStorage(false)
                .enableReadReceipt(true)
                .enableRecentContact(false);
        // The extension was constructed from the listener config, and this wrapped object is the
        // one passed to TIMManager.
        TIMManager.getInstance().setUserConfig(userConfig);
        return true;
    }

    /**
     * 添加消息监听器
     */
    public static void addMsgListener(final TIMMessageListener listener) {
        // The wrapper only forwards to listener and returns its result. A new object is registered
        // on each call, which is why the map is needed to remove it later.
        TIMMessageListener wrapper = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                return listener.onNewMessages(list);
            }
        };
        listenerWrappers.put(listener, wrapper);
        TIMManager.getInstance().addMessageListener(wrapper);
    }

    /**
     * 移除消息监听器
     */
    public static void removeMsgListener(TIMMessageListener listener) {
        // If no wrapper was recorded for listener, the listener itself is passed to TIMManager
        // instead.
        TIMMessageListener wrapper = listenerWrappers.remove(listener);
        TIMManager.getInstance().removeMessageListener(wrapper != null ? wrapper : listener);
    }

    /**
     * 登录Im SDK
     *
     * @param identifier 身份标识
     * @param context    上下文
     * @param callBack   请求两个参数回调
     */
    public static void loginTencentIm(final String identifier, final Context context, final TIMCallBack callBack) {
        // The whole request is skipped when already logged in, and then callBack is never called.
        // The signature is fetched off the calling thread. A null result is reported only when
        // context is an Activity, as a toast plus onError(-1, ...) on the UI thread. A non-null
        // signature continues to the private overload on this background thread.
        if (!isLogin) {
            new Thread() {
                @Override
                public void run() {
                    final String userSign = WebImplement.getUserSign(identifier);
                    if (userSign == null) {
                        if (context instanceof Activity)
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "请求用户IM证书失败!", Toast.LENGTH_SHORT).show();
                                    callBack.onError(-1, "请求用户IM证书失败!");
                                }
                            });
                    }
                    if (userSign != null) {
                        loginTencentIm(identifier, userSign, context, callBack);
                    }
                }
            }.start();
        }
    }

    /**
     * 登录TencentIm SDK
     */
    private static void loginTencentIm(final String identifier, final String userSign, final Context context, final TIMCallBack callBack) {
        // isLogin is checked again because another login may have completed while the signature
        // was being fetched.
        if (!isLogin) {
            TIMManager.getInstance().login(identifier, userSign, new TIMCallBack() {
                @Override
                public void onError(int i, final String s) {
                    // Error 6208 repeats the login with the same identifier, signature and
                    // callBack; every other error goes straight to callBack.
                    if (i == 6208) {
                        WLOG.d(" 递归重新调用登录,自动踢掉已经登录的账号重新登录!");
                        loginTencentIm(identifier, userSign, context, callBack);
                    } else {
                        callBack.onError(i, s);
                    }
                }

                @Override
                public void onSuccess() {
                    // isLogin is set before callBack.onSuccess runs, so the caller already sees
                    // the logged-in state; a forceOffline left by an earlier kick is cleared here.
                    isLogin = true;
                    WarmIm.forceOffline = false;
                    WLOG.d("login succ");
                    callBack.onSuccess();
                }
            });
        }
    }

    /**
     * 登出Im SDK
     */
    public static void logoutTencentIm(TIMCallBack callBack) {
        // Forwards both results to callBack; a successful logout clears isLogin.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // isLogin is left unchanged on failure.
                WLOG.d("logout failed. code: " + i + " errmsg: " + s);
                callBack.onError(i, s);
            }

            @Override
            public void onSuccess() {
                isLogin = false;
                WLOG.d("logout succ");
                callBack.onSuccess();
            }
        });
    }

    /**
     * 判断是否已经登录
     */
    public static boolean isLogin() {
        // Same value as the public isLogin field.
        return isLogin;
    }
}
