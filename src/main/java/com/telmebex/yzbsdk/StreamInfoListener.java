/*
 * Maps player info codes 3, 701 and 702 to SDK info codes 205, 203 and 204; any other code is
 * ignored, and true is always returned.
 */
package com.telmebex.yzbsdk;

/**
 * 把播放器的信息转成 SDK 的信息码
 */
class StreamInfoListener implements PlayerListeners.InfoCallback {
    final YZBSdk sdk;

    StreamInfoListener(YZBSdk yzbSdk) {
        this.sdk = yzbSdk;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        if (what == 3) {
            this.sdk.notifyInfo(205);
        } else if (what == 701) {
            this.sdk.notifyInfo(203);
        } else if (what == 702) {
            this.sdk.notifyInfo(204);
        }

        return true;
    }
}
