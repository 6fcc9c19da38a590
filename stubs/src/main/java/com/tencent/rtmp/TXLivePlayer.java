/* Stand-in for the Tencent LiteAV player's TXLivePlayer (not served): decodes nothing; reports play begin on startPlay and the position on seek, on the main thread. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public static final int PLAY_TYPE_VOD_MP4 = 4;

    /** Event codes, as the app's listeners check them. */
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final String EVT_PLAY_PROGRESS = "EVT_PLAY_PROGRESS";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView playerView;
    private String url;
    private int playType;
    private boolean playing;
    private boolean paused;
    private int renderMode;
    private int renderRotation;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    /** Returns -1 for an empty url, else 0 and PLAY_EVT_PLAY_BEGIN follows. */
    public int startPlay(String playUrl, int type) {
        if (playUrl == null || playUrl.length() == 0) {
            return -1;
        }
        url = playUrl;
        playType = type;
        playing = true;
        paused = false;
        // Only play begin is posted, once. Unlike the real player, this stub never fetches or
        // decodes the url and never sends progress or other events while playing.
        post(PLAY_EVT_PLAY_BEGIN, new Bundle());
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
        return 0;
    }

    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        if (playing) {
            paused = false;
        }
    }

    /** The new position, in seconds, is reported as PLAY_EVT_PLAY_PROGRESS. */
    public int seek(int seconds) {
        if (!playing) {
            return -1;
        }
        Bundle bundle = new Bundle();
        // Progress goes out only from seek, with just the position in the bundle. The real player
        // also sends it at intervals during playback.
        bundle.putInt(EVT_PLAY_PROGRESS, seconds);
        post(PLAY_EVT_PLAY_PROGRESS, bundle);
        return 0;
    }

    private void post(final int event, final Bundle bundle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePlayListener l = listener;
                if (playing && l != null) {
                    l.onPlayEvent(event, bundle);
                }
            }
        });
    }
}
