/*
 * Wraps one IjkMediaPlayer in a FrameLayout and keeps playback requests consistent with the
 * player's asynchronous preparation. openVideo builds a fresh player for mPath, wires the private
 * listeners, binds whatever render surface exists now and calls prepareAsync. The SurfaceView or
 * TextureView callbacks bind or unbind the player later, as its surface appears and disappears.
 * mPrepared, mStartWhenPrepared and mSeekWhenPrepared carry start and seek requests across the gap
 * until onPrepared, which replays them. Client listeners are only stored; the internal listeners
 * update the view's state first and then call them, so replacing a client listener never rewires
 * the player.
 */
package com.telmebex.yzbsdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telmebex.util.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view on an IjkMediaPlayer. It renders into a SurfaceView, or into a TextureView after
 * useTextureView(). setVideoPath creates the player and prepares it at once; the render surface is
 * bound whenever it exists. start() before the player is prepared starts it once prepared, and a
 * seek before that is applied then.
 */
public class YZBVideoView extends FrameLayout {

	private static final String TAG = "YZBVideoView";

	private String mPath;
	private IjkMediaPlayer mMediaPlayer;
	/**
	 * True only from onPrepared until release or stopPlayback drops the player. It gates every
	 * call that needs a prepared player: start, seekTo, isPlaying and getCurrentPosition.
	 */
	private boolean mPrepared = false;
	/**
	 * The wanted play state. start() sets it even when it starts the player at once. pause,
	 * completion, error, stopPlayback and release(true) clear it. onPrepared starts the player
	 * while it is still set.
	 */
	private boolean mStartWhenPrepared = false;
	/**
	 * Pending seek in milliseconds, where 0 means none. setVideoPath resets it, so a seek asked
	 * for before one path carries no further than the next setVideoPath.
	 */
	private long mSeekWhenPrepared = 0;

	private boolean mUseTexture = false;
	private View mRenderView;
	/**
	 * At most one of mSurfaceHolder and mSurface is non-null, depending on the current render
	 * view. Each is set by that view's callback.
	 */
	private SurfaceHolder mSurfaceHolder;
	private Surface mSurface;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;

	public YZBVideoView(Context context) {
		super(context);
	}

	public YZBVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the render surface: a SurfaceView, or a TextureView when useTexture is true.
	 */
	public void initVideoView(Context context, boolean useTexture) {
		mUseTexture = useTexture;
		setRenderView(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Switches rendering to a TextureView.
	 */
	public void useTextureView() {
		// Rebuilds only when not already in texture mode or when no view exists yet. After
		// initVideoView(context, true), a call does nothing.
		if (!mUseTexture || mRenderView == null) {
			mUseTexture = true;
			setRenderView(getContext());
		}
	}

	private void setRenderView(Context context) {
		if (mRenderView != null) {
			// The player is detached before the old view goes, so it keeps no display of a view
			// being removed.
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
			removeView(mRenderView);
		}
		// Both are cleared because the new view reports its own surface later through its
		// callback, which then binds it.
		mSurfaceHolder = null;
		mSurface = null;
		if (mUseTexture) {
			TextureView textureView = new TextureView(context);
			textureView.setSurfaceTextureListener(mTextureListener);
			mRenderView = textureView;
		} else {
			SurfaceView surfaceView = new SurfaceView(context);
			surfaceView.getHolder().addCallback(mSurfaceCallback);
			mRenderView = surfaceView;
		}
		addView(mRenderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setVideoPath(String path) {
		mPath = path;
		mSeekWhenPrepared = 0;
		openVideo();
	}

	private void openVideo() {
		if (mPath == null) {
			return;
		}
		// release(false) drops any previous player but keeps mStartWhenPrepared. A start() issued
		// before setVideoPath therefore still starts the new player once it is prepared.
		release(false);
		IjkMediaPlayer player = new IjkMediaPlayer();
		player.setOnPreparedListener(mPreparedListener);
		player.setOnCompletionListener(mCompletionListener);
		player.setOnInfoListener(mInfoListener);
		player.setOnErrorListener(mErrorListener);
		mMediaPlayer = player;
		try {
			player.setDataSource(mPath);
			// Binding before prepareAsync attaches a surface that already exists from the start.
			// If there is none yet, surfaceCreated or onSurfaceTextureAvailable binds it later.
			bindSurface();
			player.prepareAsync();
		} catch (Exception e) {
			// setDataSource and prepareAsync throw IOException and the runtime state exceptions
			Logger.error(TAG, "unable to open " + mPath + ": " + e.getMessage());
			// An open failure takes the same path as a playback error: it is logged, the pending
			// start is cleared and the client listener is told, with what 1 and extra 0.
			mErrorListener.onError(player, 1, 0);
		}
	}

	private void bindSurface() {
		if (mMediaPlayer == null) {
			return;
		}
		// The holder is checked first. setRenderView clears both, so only the current view's
		// surface can be present.
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		} else if (mSurface != null) {
			mMediaPlayer.setSurface(mSurface);
		}
	}

	public void start() {
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
		}
		// Set even when the player starts now, so that if setVideoPath later replaces the player,
		// the new one starts once prepared.
		mStartWhenPrepared = true;
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
		// Cleared so that a player still preparing stays paused when onPrepared runs.
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	public void seekTo(long msec) {
		if (mMediaPlayer != null && mPrepared) {
			// For example, seekTo(5000) before preparation stores 5000. onPrepared calls
			// seekTo(5000) again, which now reaches the player here and resets the pending value
			// to 0.
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * Milliseconds; 0 until the player is prepared.
	 */
	public long getCurrentPosition() {
		if (mMediaPlayer != null && mPrepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// Unlike release(false), this stops the player first and always forgets a pending
			// start. It leaves mSeekWhenPrepared as it was.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
			mStartWhenPrepared = false;
		}
	}

	/**
	 * Releases the player. With clearTargetState a pending start is forgotten too.
	 */
	public void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
		if (clearTargetState) {
			mStartWhenPrepared = false;
		}
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// mPrepared is set first so that the replayed seekTo and start reach the player
			// instead of being stored again.
			mPrepared = true;
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			// The client hears of preparation before the automatic start, so calling pause()
			// inside it clears mStartWhenPrepared and keeps playback from starting.
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mStartWhenPrepared && !isPlaying()) {
				start();
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			mStartWhenPrepared = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mp, what, extra);
			}
			// The client's return value is ignored, and true is always returned to the player.
			return true;
		}
	};

	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Logger.error(TAG, "playback error: " + what + ", " + extra);
			// An error cancels a pending start, so a start() issued earlier has no effect after
			// it.
			mStartWhenPrepared = false;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			bindSurface();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared so that a later bindSurface cannot pass a destroyed holder to the player.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			// This Surface wraps the texture and belongs to the view. onSurfaceTextureDestroyed
			// detaches the player and releases it.
			mSurface = new Surface(surfaceTexture);
			bindSurface();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(null);
			}
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			// Returning true tells TextureView to release the SurfaceTexture itself once this
			// returns.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		}
	};
}
