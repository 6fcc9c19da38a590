/*
 * Handles the server reply to startWatch. On success it picks the view type, stores the watch id
 * and loads the play URL into the controller's view. Errors are mapped to negative codes and
 * passed to VideoPlayerController.dispatchError, which PlayerErrorListener turns into SDK errors.
 */
package com.telmebex.yzbsdk;

import com.telmebex.apihelper.MyRequestCallBack;
import com.telmebex.apihelper.bean.VideoEntity;

/**
 * 创建观看回调
 */

class WatchStartCallback extends MyRequestCallBack 
{

	final VideoPlayerController owner;

	WatchStartCallback(VideoPlayerController owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(Object result)
	{
		this.handleWatchInfo((VideoEntity)result);
	}

	@Override
	public void onError(String errorCode)
	{
		super.onError(errorCode);
		if("E_VIDEO_NOT_EXISTS".equals(errorCode))
		{
			this.owner.dispatchError(-10002, 0);
		}
		else if("E_APP_INVALID_KEY_SECRET".equals(errorCode))
		{
			this.owner.dispatchError(-10004, 0);
		}
		else if("E_VIDEO_VOD_NOT_CREATED".equals(errorCode))
		{
			this.owner.dispatchError(-10005, 0);
		}
		else
		{
			// Every unrecognised server error becomes -10003; a network failure, handled below,
			// becomes -10001.
			this.owner.dispatchError(-10003, 0);
		}
	}

	@Override
	public void onFailure(String errorCode)
	{
		this.owner.dispatchError(-10001, 0);
	}

	public void handleWatchInfo(VideoEntity entity)
	{
		if(1 == entity.getHorizontal())
		{
			this.owner.videoView.useTextureView();
		}

		this.owner.watchId = entity.getWatchid();
		this.owner.videoView.setVideoPath(entity.getPlay_url());
		this.owner.videoView.requestFocus();
	}
}
