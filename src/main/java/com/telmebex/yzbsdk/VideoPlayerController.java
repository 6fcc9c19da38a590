/*
 * Drives an ijkplayer-backed YZBVideoView for watching a video. init loads the native libraries
 * and wires the view's prepared, completion, info and error events to listener classes that call
 * back into this controller. startWatch asks the server for a play URL, WatchStartCallback loads
 * it into the view, and PlayerPreparedListener then starts playback. pause and resume save and
 * restore the position through the shared paused flag, while dispatchInfo and dispatchError pass
 * events on to the user's callbacks. setVideoView and setContext must come before init.
 */
package com.telmebex.yzbsdk;

import android.content.Context;
import android.view.View;

import com.telmebex.apihelper.ApiHelper;
import com.telmebex.player.media.widget.MediaController;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放控制
 */

public class VideoPlayerController 
{
	
	YZBVideoView videoView; // 视频播放View
	private Context context;
	PlayerListeners.PreparedCallback preparedListener; //视频准备完成监听
	PlayerListeners.CompletionCallback completionListener; //视频播放完成监听
	private PlayerListeners.InfoCallback infoListener;
	private PlayerListeners.ErrorCallback errorListener;
	
    private String videoId; //视频ID
    private boolean isLive; //是否是直播
    /**
     * Set by WatchStartCallback and sent back by stopWatch; it stays 0 if stopWatch runs before a
     * start has succeeded.
     */
    int watchId;
    /**
     * Saved playback position; -1 means the view was paused while playing, so resume does not
     * seek.
     */
    private long position = 0;
    private boolean wasStopped;

    /**
     * Also written by PlayerInfoListener when code 701 pauses the view.
     */
    protected boolean paused;

    public void setPreparedListener(PlayerListeners.PreparedCallback listener) 
    {
        this.preparedListener = listener;
    }

    public void setCompletionListener(PlayerListeners.CompletionCallback listener) 
    {
        this.completionListener = listener;
    }

    public void setInfoListener(PlayerListeners.InfoCallback listener) 
    {
        this.infoListener = listener;
    }

    public void setErrorListener(PlayerListeners.ErrorCallback listener) 
    {
        this.errorListener = listener;
    }

    public void setVideoView(YZBVideoView videoView) 
    {
        this.videoView = videoView;
    }
    
    private MediaController mediaController;

    public void setMediaController(MediaController mediaController)
    {
        this.mediaController = mediaController;
    }
    
    public void setContext(Context context) 
    {
        this.context = context;
    }

    public void setVideoId(String vid) 
    {
        this.videoId = vid;
    }

    public void startWatch(String vid, String token, String secret, String uid) 
    {
        this.requestWatchStart(vid, token, secret, uid);
    }

    public void stopWatch(String vid, String token, String secret, String uid) 
    {
        this.requestWatchStop(vid, token, secret, uid);
    }

    public void onStop() 
    {
    }

    public void onRelease() 
    {
    }

    public void init() 
    {
        // The libraries are loaded before anything touches the player; the profiling begun here is
        // ended in release.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        attachVideoView();
    }

    public void resume() 
    {
        if(null == videoView) return;

        // Only a paused view that is not playing is restarted. A position of 42000 saved by pause
        // is sought before start for non-live video, while -1 skips the seek.
        if(this.paused && !videoView.isPlaying()) 
        {
            long pos;
            if(!this.isLive && (pos = position) >= 0L) 
            {
                videoView.seekTo(pos);
            }

            if(wasStopped) 
            {
                wasStopped = false;
            }

            videoView.start();
        }
    }


    public void pause() 
    {
        if(null == videoView) return;

        // A playing view keeps its place and is paused. A view that is not playing is stopped
        // instead, so its position is read first for resume to restore.
        if(this.videoView.isPlaying()) 
        {
            position = -1L;
            this.videoView.pause();
        } 
        else 
        {
            position = this.videoView.getCurrentPosition();
            this.wasStopped = true;
            this.videoView.stopPlayback();
        }

        this.paused = true;
    }

    public void release() 
    {
        if(null != videoView) 
        {
            // Playback stops before the view is released; profiling ends even when no view was
            // set.
            this.videoView.stopPlayback();
            this.videoView.release(true);
        }

        IjkMediaPlayer.native_profileEnd();
    }

    private void attachVideoView() 
    {
        // Without both a view and a context, nothing is wired and no error is raised.
        if(null != videoView && null != context) 
        {
            videoView.initVideoView(this.context, false);

            videoView.setVisibility(View.VISIBLE);
            // Each listener receives this controller and calls back through its fields, paused and
            // the dispatch methods.
            videoView.setOnPreparedListener(new PlayerPreparedListener(this));
            videoView.setOnCompletionListener(new PlayerCompletionListener(this));
            videoView.setOnInfoListener(new PlayerInfoListener(this));
            videoView.setOnErrorListener(new VideoErrorListener(this));
        }
    }

    private void requestWatchStart(String vid, String token, String secret, String uid) 
    {
        ApiHelper.getInstance(context).sdkWatchStart(vid, token, secret, uid, new WatchStartCallback(this));
    }

    private void requestWatchStop(String vid, String token, String secret, String uid) 
    {
        // The watchId from the start response identifies the session being closed.
        ApiHelper.getInstance(context).sdkWatchStop(vid, token, secret, uid, this.watchId, new WatchStopCallback(this));
    }

    /**
     * Events are dropped when no listener is set; dispatchError behaves the same way.
     */
    final void dispatchInfo(int what, int extra) 
    {
        if(this.infoListener != null) 
        {
            this.infoListener.onInfo(what, extra);
        }
    }

    final void dispatchError(int what, int extra) 
    {
        if(this.errorListener != null) 
        {
            this.errorListener.onError(what, extra);
        }
    }
}
