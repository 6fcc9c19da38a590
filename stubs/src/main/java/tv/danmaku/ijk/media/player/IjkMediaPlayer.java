/* Stand-in for ijkplayer's IjkMediaPlayer (not served): no native code, decodes nothing; prepareAsync reports onPrepared on the main thread and the position follows the clock while started. */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private static boolean librariesLoaded;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    /**
     * The completion, info and error listeners are stored but never called, since nothing plays,
     * whereas ijkplayer calls them from native playback events.
     */
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private String dataSource;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    /** Position in ms at the last start/pause/seek, and the clock time it was taken. */
    private long position;
    private long positionClock;

    /** libLoader is accepted for the real signature's sake; nothing is loaded. */
    public static synchronized void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    /**
     * Both profile calls are empty here, whereas ijkplayer passes them to its native profiler.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("empty data source");
        }
        dataSource = path;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null || released) {
            throw new IllegalStateException("no data source");
        }
        preparing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!preparing || released) {
                    return;
                }
                preparing = false;
                prepared = true;
                OnPreparedListener l = onPreparedListener;
                if (l != null) {
                    l.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
        if (!playing) {
            positionClock = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        pause();
        preparing = false;
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        position = Math.max(0, msec);
        positionClock = SystemClock.uptimeMillis();
    }

    @Override
    public long getCurrentPosition() {
        // The position grows with the clock and has no end, as there is no media, whereas
        // ijkplayer reports the decoder's position and completes at the end of the stream.
        return playing ? position + SystemClock.uptimeMillis() - positionClock : position;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
