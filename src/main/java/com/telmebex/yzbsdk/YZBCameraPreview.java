/*
 * Lets the camera preview be declared in XML layouts: the two-argument constructor is the one the
 * layout inflater calls, and it only passes the context and attributes to CameraPreview.
 */
package com.telmebex.yzbsdk;

import android.content.Context;
import android.util.AttributeSet;

import com.telmebex.streamer.CameraPreview;

/**
 * Camera preview view for layouts. LiveStreamer attaches the camera and streamer to it once the
 * streamer is created (CameraProbeTask).
 */
public class YZBCameraPreview extends CameraPreview {

	public YZBCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
