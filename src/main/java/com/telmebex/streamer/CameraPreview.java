/*
 * Shows the camera preview on a SurfaceView and ties the surface lifecycle to a CameraManager.
 * attach configures the camera from an RtmpStreamer session and starts previewing. The
 * SurfaceHolder callbacks then rebind the preview when the surface is created, reopen it when it
 * changes and release the camera when it is destroyed.
 */
package com.telmebex.streamer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telmebex.streamer.capture.CameraManager;
import com.telmebex.util.Logger;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final String TAG = "CameraPreview";
	private CameraManager controller;
	private RtmpStreamer session;
	private SurfaceHolder holder; 

    /**
     * Layout-inflation constructor: controller and session stay null until attach is called, and
     * surfaceCreated skips the camera while controller is null.
     */
    public CameraPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
	public CameraPreview(Context context, CameraManager controller, RtmpStreamer session) {  
	    super(context);
	    attach(controller, session);
	}

	public void attach(CameraManager controller, RtmpStreamer session) {
		this.controller = controller;
		this.session = session;

		holder = getHolder();
		
		if (controller != null) {
			// Apply stream configuration
			controller.applyStreamConfig(session);
			
			// Set preview display
			controller.setPreviewDisplay(holder);
			
			// Start the preview
			controller.startPreview();
		}
	    // Registered after the preview has already started, so surfaceCreated may set the display
	    // and start the preview a second time once the surface exists.
	    holder.addCallback(this);
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		if (controller != null) {
			controller.setPreviewDisplay(holder);
			controller.startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug("StreamDebug", "CameraPreview on destroy");
		
        // Any exception from releasing the camera is dropped, so destruction always completes.
        try {
            controller.releaseCamera();
        } catch (Exception e) {}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if(this.holder.getSurface() == null)
            return;
		
		Logger.debug(TAG, "actual width: " + getWidth() + ", actual height: " + getHeight());
		Logger.debug(TAG, "width: " + w + ", height: " + h);
	
        try {
            controller.reopenPreview(this.holder);
        } catch (Exception e) {
            Logger.debug(TAG, "Error starting camera preview: " + e.getMessage());
        }
	}
};
