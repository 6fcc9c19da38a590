/* Stand-in for the Tencent IM SDK's TIMUserStatusListener (not served). */
package com.tencent.imsdk;

public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
