/*
 * Turns StreamClient error codes into calls on the owning YZBSdk. A known code is forwarded
 * through notifyError, sometimes renumbered, and a short label then goes to reportError.
 */
package com.telmebex.yzbsdk;

class SdkErrorReporter implements StreamClient.ErrorCallback {
    final YZBSdk sdk;

    SdkErrorReporter(YZBSdk sdk) {
        this.sdk = sdk;
    }

    @Override // com.telmebex.yzbsdk.StreamClient.ErrorCallback
    public boolean onErrorCode(int errCode) {
        String errMessage = "";
        // Codes 101 to 105 pass through unchanged. 110 shares 105's case, 107 maps to 6, 109 to
        // 106, 111 to 7, 112 to 107 and 113 to 108. Unlisted codes such as 106 or 108 skip
        // notifyError and report an empty label.
        switch (errCode) {
            case 101:
                errMessage = "e_starting";
                this.sdk.notifyError(101);
                break;
            case 102:
                errMessage = "e_streaming";
                this.sdk.notifyError(102);
                break;
            case 103:
                errMessage = "e_reconnect";
                this.sdk.notifyError(103);
                break;
            case 104:
                errMessage = "e_version_low";
                this.sdk.notifyError(104);
                break;
            case 105:
            case 110:
                errMessage = "e_camera";
                this.sdk.notifyError(105);
                break;
            case 107:
                errMessage = "e_net_request";
                this.sdk.notifyError(6);
                break;
            case 109:
                errMessage = "e_create_audiorecord";
                this.sdk.notifyError(106);
                break;
            case 111:
                errMessage = "e_session";
                this.sdk.notifyError(7);
                break;
            case 112:
                errMessage = "e_video_already_stopped";
                this.sdk.notifyError(107);
                break;
            case 113:
                errMessage = "e_video_stopped_by_server";
                this.sdk.notifyError(108);
                break;
        }
        this.sdk.reportError(errMessage);
        // Every code, listed or not, counts as handled.
        return true;
    }
}
