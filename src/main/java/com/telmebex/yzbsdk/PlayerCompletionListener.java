/*
 * Each instance has exactly one of owner and sdk set, chosen by its constructor. Each onCompletion
 * checks its own field, so the overload that does not match the constructor used does nothing.
 */
package com.telmebex.yzbsdk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放完成监听，两种用法：
 * 由 VideoPlayerController 装到 YZBVideoView 上时，把完成事件交给控制器的 completionListener；
 * 由 YZBSdk 装到控制器上时，转成 SDK 信息码 202。
 */
class PlayerCompletionListener implements IMediaPlayer.OnCompletionListener, PlayerListeners.CompletionCallback
{
	final VideoPlayerController owner;
	final YZBSdk sdk;

	PlayerCompletionListener(VideoPlayerController owner)
	{
		this.owner = owner;
		this.sdk = null;
	}

	PlayerCompletionListener(YZBSdk sdk)
	{
		this.owner = null;
		this.sdk = sdk;
	}

	@Override
	public void onCompletion(IMediaPlayer player)
	{
		// With no completionListener set, the event is dropped.
		if(this.owner != null && this.owner.completionListener != null)
		{
			this.owner.completionListener.onCompletion();
		}
	}

	@Override
	public void onCompletion()
	{
		if(this.sdk != null)
		{
			this.sdk.notifyInfo(202);
		}
	}
}
