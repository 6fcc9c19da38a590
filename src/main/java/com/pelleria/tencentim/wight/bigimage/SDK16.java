/*
 * Posts a Runnable to run on a View's next animation frame, using the API 16 call.
 */
package com.pelleria.tencentim.wight.bigimage;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
