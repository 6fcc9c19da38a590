/*
 * Runs when the player finishes preparing: the user's PreparedCallback, if set, is called first
 * and playback then starts, so playback begins even with no callback registered.
 */
package com.telmebex.yzbsdk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class PlayerPreparedListener implements IMediaPlayer.OnPreparedListener {
    final VideoPlayerController owner;

    PlayerPreparedListener(VideoPlayerController owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        if (owner.preparedListener != null) {
            owner.preparedListener.onPrepared();
        }

        owner.videoView.start();
    }
}
