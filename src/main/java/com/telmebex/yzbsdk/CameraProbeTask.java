/*
 * Works in two steps. doInBackground reads the sizes, size lists and bitrate limits from the
 * owning LiveStreamer's fields and creates the streamer through SessionManager. onPostExecute, on
 * the main thread, attaches the preview and stores the streamer in owner.streamer.
 */
package com.telmebex.yzbsdk;

import android.os.AsyncTask;

import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.SessionManager;

/**
 * Builds the RTMP streamer for LiveStreamer once initCamera has opened the camera and chosen the
 * sizes. The streamer is created and initialised (native libraries included) off the main thread;
 * the preview is attached to it on the main thread, and only then is it handed to LiveStreamer.
 */
class CameraProbeTask extends AsyncTask<Void, Void, RtmpStreamer>
{
	final LiveStreamer owner;

	CameraProbeTask(LiveStreamer owner)
	{
		this.owner = owner;
	}

	@Override
	protected RtmpStreamer doInBackground(Void... params)
	{
		// Creates a new session, whose id is the streamer index that StreamerService and
		// StreamerRegistry use.
		RtmpStreamer streamer = SessionManager.getInstance().createSession();
		// listeners first: init() reports STATE_READY through the state listener
		streamer.setStateListener(this.owner.streamerEventListener);
		streamer.setEventListener(this.owner.streamerStateListener);
		streamer.setCameraController(this.owner.cameraManager);
		// RtmpStreamer calls the rear camera's size "video" and the front camera's "preview"
		streamer.configureCamera(this.owner.rearWidth, this.owner.rearHeight,
				this.owner.frontWidth, this.owner.frontHeight, this.owner.frontSizes, this.owner.rearSizes);
		streamer.setBitrateRange(this.owner.startBitrate, this.owner.minBitrate, this.owner.maxBitrate);
		streamer.init(this.owner.context);
		return streamer;
	}

	@Override
	protected void onPostExecute(RtmpStreamer streamer)
	{
		// Without a preview the streamer is still stored, just not attached.
		if(this.owner.preview != null)
		{
			this.owner.preview.attach(this.owner.cameraManager, streamer);
		}
		// Stored last, so anything reading owner.streamer finds a streamer whose preview, if any,
		// is already attached.
		this.owner.streamer = streamer;
	}
}
