/* Stand-in for the Tencent LiteAV player's TXCloudVideoView (not served): an empty FrameLayout the player draws into; nothing is decoded. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        // Only removes child views. No rendering resources exist here to release.
        removeAllViews();
    }
}
