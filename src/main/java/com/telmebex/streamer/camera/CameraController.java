/*
 * Abstract camera layer that RtmpStreamer works through, with every operation supplied by a
 * subclass. setupParameters, the one concrete method, only forwards to applyStreamConfig, so the
 * subclass decides entirely what gets applied.
 */
package com.telmebex.streamer.camera;

import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;

import com.telmebex.streamer.CameraPreview;
import com.telmebex.streamer.RtmpStreamer;

import java.io.IOException;

/**
 * The camera operations RtmpStreamer needs. capture.CameraManager is the implementation.
 */
public abstract class CameraController {

	public abstract Camera getCamera();

	public abstract void addBuffer(byte[] b);

	public abstract void setPreviewCallback(PreviewCallback cb);

	/**
	 * Declares plain Exception, so callers must catch any checked failure of the torch change.
	 */
	public abstract void toggleTorch() throws Exception;

	public abstract int findFrontCameraId();

	public abstract void switchCamera(CameraPreview cameraPreview) throws IOException;

	public abstract void stopPreview();

	public abstract Size getPreviewSize2();

	public abstract void applyStreamConfig(RtmpStreamer streamConfig);

	/**
	 * Applies the streamer's size, orientation and preview format to the open camera.
	 */
	public void setupParameters(RtmpStreamer streamer) {
		applyStreamConfig(streamer);
	}
}
