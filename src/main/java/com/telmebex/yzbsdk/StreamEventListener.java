/*
 * Translates LiveStreamer info codes into SDK info codes on YZBSdk. The codes are dispatched by
 * StreamerEventListener (3), StreamerStateListener (7, 8, 11), LiveStartCallback (9) and
 * LiveStopCallback (10). Codes 10 and 11 also call reportLiveStop or reportLiveStart before the
 * SDK is notified. Other codes are ignored.
 */
package com.telmebex.yzbsdk;

/**
 * 推流的事件监听
 */

class StreamEventListener implements LiveListeners.InfoCallback {
    final YZBSdk sdk;

    StreamEventListener(YZBSdk yzbSdk) {
        this.sdk = yzbSdk;
    }

    @Override
    public boolean onInfo(int code) {
        switch (code) {
            case 7:
                this.sdk.notifyInfo(102);
                break;
            case 8:
                this.sdk.notifyInfo(103);
                break;
            case 9:
                this.sdk.notifyInfo(104);
                break;
            case 10:
                this.sdk.reportLiveStop();
                this.sdk.notifyInfo(105);
                break;
            case 11:
                if (this.sdk.mStreamer != null) {
                    this.sdk.mVid = this.sdk.mStreamer.getVid();
                    // The vid is copied to the SDK first; the dimensions go height before width
                    // and front before rear.
                    this.sdk.reportLiveStart(this.sdk.mVid, this.sdk.mStreamer.getLiveUrl(),
                            this.sdk.mStreamer.getFrontHeight(), this.sdk.mStreamer.getFrontWidth(),
                            this.sdk.mStreamer.getRearHeight(), this.sdk.mStreamer.getRearWidth());
                }
                this.sdk.notifyInfo(106);
                break;
            case 3:
                this.sdk.notifyInfo(101);
                break;
        }

        return true;
    }
}
