/*
 * Adds no behaviour to the platform MediaController; the two constructors let it be created in
 * code or inflated from layout XML.
 */
package com.telmebex.player.media.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Playback controls for the SDK video view (VideoPlayerController.setMediaController).
 */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
