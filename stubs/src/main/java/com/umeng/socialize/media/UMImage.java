/* Stand-in for the Umeng U-Share SDK's UMImage (not served): a share thumbnail given by URL or drawable id. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final String url;
    final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
