/*
 * Forwards every player error, with both codes, to the controller's dispatchError.
 */
package com.telmebex.yzbsdk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放错误回调：交给控制器，由 PlayerErrorListener 转成 SDK 错误码。
 */
class VideoErrorListener implements IMediaPlayer.OnErrorListener
{
	final VideoPlayerController owner;

	VideoErrorListener(VideoPlayerController owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onError(IMediaPlayer player, int what, int extra)
	{
		this.owner.dispatchError(what, extra);
		// Returning true reports the error as handled, which under the MediaPlayer-style contract
		// keeps the player from also firing completion.
		return true;
	}
}
