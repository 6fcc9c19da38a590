/*
 * Receives the answer to a live-start request sent by LiveStreamer.requestLiveStart and moves the
 * owner into streaming. On success the server's live URL and vid are written onto the LiveStreamer
 * and info 9 is dispatched. The RTMP streamer is then pointed at that URL and restarted through
 * LiveStreamer.reset. A network failure dispatches error 107 and a session error dispatches 111.
 */
package com.telmebex.yzbsdk;

import com.telmebex.apihelper.MyRequestCallBack;
import com.telmebex.apihelper.bean.LiveInfoEntity;
import com.telmebex.util.Logger;

/**
 * 创建推流会话回调
 */

class LiveStartCallback extends MyRequestCallBack
{
	final LiveStreamer owner;

	LiveStartCallback(LiveStreamer owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(Object result)
	{
		this.handleLiveInfo((LiveInfoEntity)result);
	}

	@Override
	public void onFailure(String content)
	{
		Logger.error(LiveStreamer.TAG, "Failure: " + content);

		this.owner.dispatchError(107);
	}

	public void handleLiveInfo(LiveInfoEntity entity)
	{
		// Stored before setBaseUrl reads it; getVid and getLiveUrl later return these values to
		// StreamEventListener.
		this.owner.liveUrl = entity.getLive_url();
		this.owner.vid = entity.getVid();

		Logger.info(LiveStreamer.TAG, "live url: " + this.owner.liveUrl);
		this.owner.dispatchInfo(9);
        if(this.owner.streamer != null) {
			this.owner.streamer.setBaseUrl(this.owner.liveUrl);
			this.owner.reset();
		}else {
			Logger.error(LiveStreamer.TAG, "Streamer was null, could not to start recorder");
		}

	}

	@Override
	public void onError(String errorCode)
	{
		super.onError(errorCode);
		Logger.error(LiveStreamer.TAG, "Error: " + errorCode);

		// Only a session error reaches the error listener; other error codes are only logged and
		// passed to the superclass.
		if("E_SESSION".equals(errorCode))
		{
			this.owner.dispatchError(111);
		}
	}
}
