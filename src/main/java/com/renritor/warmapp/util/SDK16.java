/*
 * Wraps View.postOnAnimation, which runs the Runnable on the next animation frame, in a class
 * marked for API level 16.
 */
package com.renritor.warmapp.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view,Runnable run){
		view.postOnAnimation(run);
	}
}
