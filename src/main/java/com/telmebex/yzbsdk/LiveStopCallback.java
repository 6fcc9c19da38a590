/*
 * Receives the answer to LiveStreamer.requestLiveStop: success dispatches info 10 on the owner, a
 * network failure dispatches error 107 as the start callback does, and an already-stopped video
 * dispatches error 112.
 */
package com.telmebex.yzbsdk;

import com.telmebex.apihelper.MyRequestCallBack;
import com.telmebex.apihelper.bean.VideoEntity;

/**
 * 结束推流回调
 */

class LiveStopCallback extends MyRequestCallBack 
{
	final LiveStreamer owner;

	LiveStopCallback(LiveStreamer owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(Object result)
	{
		this.handleStopResult((VideoEntity)result);
	}

	@Override
	public void onFailure(String exception)
	{
		this.owner.dispatchError(107);
	}

	public void handleStopResult(VideoEntity entity)
	{
		this.owner.dispatchInfo(10);
	}

	@Override
	public void onError(String errorCode)
	{
		super.onError(errorCode);
		// Any other error code is handled only by the superclass.
		if("E_VIDEO_ALREADY_STOPPED".equals(errorCode))
		{
			this.owner.dispatchError(112);
		}
	}
}
