/*
 * Receives the reply to stopWatch. Success, failure and error take no action beyond the
 * superclass's onError, and the String result goes to an empty handleWatchId.
 */
package com.telmebex.yzbsdk;

import com.telmebex.apihelper.MyRequestCallBack;

/**
 * 停止观看回调
 */

class WatchStopCallback extends MyRequestCallBack 
{
	final VideoPlayerController owner;

	WatchStopCallback(VideoPlayerController owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(Object result)
	{
		this.handleWatchId((String)result);
	}

	@Override
	public void onFailure(String exception)
	{
	}

	@Override
	public void onError(String errorCode)
	{
		super.onError(errorCode);
	}

	public void handleWatchId(String id) {}
}
