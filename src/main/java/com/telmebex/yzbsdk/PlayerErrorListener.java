/*
 * Translates player error codes into SDK error codes on YZBSdk. The negative codes -10001 to
 * -10005 match those WatchStartCallback passes to VideoPlayerController.dispatchError, so
 * watch-start failures and playback failures reach the SDK through the same path.
 */
package com.telmebex.yzbsdk;

class PlayerErrorListener implements PlayerListeners.ErrorCallback {
    final YZBSdk sdk;

    PlayerErrorListener(YZBSdk yzbSdk) {
        this.sdk = yzbSdk;
    }

    @Override
    public boolean onError(int what, int extra) {
        // All of these listed codes become 201; unlisted codes send nothing, and every path
        // returns true.
        switch (what) {
            case 1:
            case 100:
            case 200:
            case -110:
            case -1004:
            case -1007:
            case -1010:
            case -10000:
                this.sdk.notifyError(201);
                break;
            case -10002:
                this.sdk.notifyError(202);
                break;
            case -10003:
                this.sdk.notifyError(203);
                break;
            case -10004:
                this.sdk.notifyError(8);
                break;
            case -10005:
                this.sdk.notifyError(204);
                break;
            case -10001:
                this.sdk.notifyError(6);
            default:
                return true;
        }

        return true;
    }
}
