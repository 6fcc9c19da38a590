/*
 * Forwards each player info event to VideoPlayerController, then pauses the view on code 701 and
 * restarts it on code 702 if the controller's paused flag is set. That flag is shared with
 * VideoPlayerController.pause and resume.
 */
package com.telmebex.yzbsdk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放信息回调
 */

class PlayerInfoListener implements IMediaPlayer.OnInfoListener
{
	final VideoPlayerController owner;

	PlayerInfoListener(VideoPlayerController owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onInfo(IMediaPlayer player, int what, int extra)
	{
		this.owner.dispatchInfo(what, extra);
		if(what != 701)
		{
			if(what == 702 && this.owner.paused)
			{
				this.owner.videoView.start();
			}
		}
		else
		{
			this.owner.paused = true;
			if(this.owner.videoView.isPlaying())
			{
				this.owner.videoView.pause();
			}
		}

		return true;
	}
}
