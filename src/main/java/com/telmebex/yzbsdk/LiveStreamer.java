/*
 * Controls a camera-backed RTMP live broadcast. initCamera checks for MediaCodec, opens the
 * camera, picks and caches preview sizes, then starts a background probe task. startLive and
 * stopLive call the server through ApiHelper, and LiveStartCallback and LiveStopCallback write
 * liveUrl and vid back here and restart or end the streamer. StreamerEventListener and
 * StreamerStateListener update the shared fields streamerState, liveRunning, reconnecting and
 * stopRequested, which pauseStreaming, resumeStreaming and those listeners read before restarting.
 * Every outcome leaves through dispatchInfo or dispatchError as an integer code. setContext must
 * come before initCamera.
 */
package com.telmebex.yzbsdk;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.telmebex.apihelper.ApiHelper;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.capture.CameraManager;
import com.telmebex.streamer.event.EventListener;
import com.telmebex.util.Logger;
import com.telmebex.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStreamer {
    static final String TAG = "aa";
    private static final int PORTRAIT_WIDTH = 360;
    /**
     * Chosen preview sizes, loaded from Preferences with a default of 0; a 0 makes
     * configureResolutions probe the camera again.
     */
    int frontWidth;
    int frontHeight;
    int rearWidth;
    int rearHeight;

    private static final int PORTRAIT_HEIGHT = 640;
    private static final int DEFAULT_ANGLE = 90;
    CameraManager cameraManager;
    RtmpStreamer streamer;
    YZBCameraPreview preview;

    Context context;
    String liveUrl;
    String vid;
    /**
     * Last state code recorded by StreamerEventListener; pauseStreaming acts only in state 3 and
     * resumeStreaming only in state 5.
     */
    int streamerState;
    private String extraData = "";
    /**
     * Set by stopLive so that the listeners stop restarting the streamer after state 5 or 7.
     */
    boolean stopRequested = false;

    int minBitrate = 300;
    int startBitrate = 300;
    int maxBitrate = 900;
    List<Camera.Size> rearSizes;
    List<Camera.Size> frontSizes;

    public void setContext(Context context) {
        this.context = context;
    }

    public String getVid() {
        return this.vid;
    }

    public String getLiveUrl() {
        return this.liveUrl;
    }

    private LiveListeners.InfoCallback infoListener;

    public int getFrontWidth() {
        return this.frontWidth;
    }

    public int getFrontHeight() {
        return this.frontHeight;
    }

    public int getRearWidth() {
        return this.rearWidth;
    }

    public int getRearHeight() {
        return this.rearHeight;
    }

    public void setBitrates(int minBitrate, int startBitrate, int maxBitrate) {
        this.minBitrate = minBitrate;
        this.startBitrate = startBitrate;
        this.maxBitrate = maxBitrate;
    }

    int orientation = DEFAULT_ANGLE;

    public void setInfoListener(LiveListeners.InfoCallback infoListener) {
        this.infoListener = infoListener;
    }

    private LiveListeners.ErrorCallback errorListener;

    public void setErrorListener(LiveListeners.ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    private LiveListeners.StatusCallback statusListener;
    /**
     * reconnecting makes info 11 fire only on the first reconnect event 102. liveRunning is set by
     * events 9 and 100 and cleared by stop or failure events, so info 8 is sent once per run.
     */
    boolean reconnecting = false;
    boolean liveRunning = false;

    public void setStatusListener(LiveListeners.StatusCallback statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 视频预览显示的View
     */
    public void setPreview(YZBCameraPreview preview) {
        this.preview = preview;
    }

    public void initCamera() {
        // Looking MediaCodec up by name reports error 104 and returns before any camera is opened
        // when the class is absent.
        try {
            Class.forName("android.media.MediaCodec");
        } catch (ClassNotFoundException exception) {
            Logger.error(TAG, "NoClassDefFoundError: android.media.MediaCodec");
            this.dispatchError(104);
            return;
        }
        this.cameraManager = new CameraManager();
        Camera camera = this.cameraManager.openCamera(false);
        // configureResolutions runs only when the camera opened, because || short-circuits on a
        // null camera.
        if(null == camera || !this.configureResolutions()){
            Logger.error(TAG, "Failed to open camera");
            this.dispatchError(105);
        }
        this.runCameraProbe();
    }

    public void onStart() {
    }

    /**
     * Acts only when the last streamer state was 5, calling reset and then requestPause: the same
     * pair StreamerEventListener issues on state 5.
     */
    public void resumeStreaming() {
        if(this.streamerState == 5) {
            RtmpStreamer recorder = this.streamer;
            if(recorder != null) {
                recorder.reset();
                this.streamer.requestPause();
            }
        }

    }

    public void pauseStreaming() {
        // The streamer is told to stop only in state 3 with no stop requested; the camera's
        // pending focus reset is cancelled whenever a camera manager exists.
        if(this.streamerState == 3 && !this.stopRequested) {
            RtmpStreamer recorder = this.streamer;
            if(recorder != null) {
                recorder.stopStreamingSafely();
            }
        }
        if(this.cameraManager != null) {
            this.cameraManager.cancelFocusReset();
        }
    }

    /**
     * Releases the camera and unregisters the preview as its own SurfaceHolder callback, so
     * surface events no longer reach it.
     */
    public void release() {
        if(this.cameraManager != null) {
            this.cameraManager.releaseCamera();
        }

        if(this.preview != null) {
            this.preview.getHolder().removeCallback(this.preview);
        }
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean validate(String value) {
        boolean ret;
        ret = true;
        return ret;
    }

    /**
     * The return value is always true; the real outcome arrives later through LiveStartCallback as
     * info 9 or as error 107 or 111.
     */
    public boolean startLive(String vid, String token, String secret) {
        this.requestLiveStart(vid, token, secret);
        return true;
    }

    public void stopLive(String vid, String token, String secret, String reason) {
        // The flags change before the server call, so streamer events that arrive meanwhile do not
        // restart the stream.
        this.liveRunning = false;
        this.stopRequested = true;
        if(this.streamer != null) {
            // The same setUnregisterOnStop(true) and requestStart pair that StreamerStateListener
            // issues on fatal events.
            this.streamer.setUnregisterOnStop(true);
            this.streamer.requestStart();
        }

        this.requestLiveStop(vid, token, secret, reason);
    }

    public void onDestroy() {
    }

    public void attachPreview() {
        if(this.streamer != null && this.preview != null) {
            this.streamer.switchCamera(this.preview);
        }
    }

    /**
     * Called by LiveStartCallback after the base URL is set: enables the watchdog and then calls
     * requestPause.
     */
    final void reset() {
        if(this.streamer != null) {
            this.streamer.enableWatchdog();
            this.streamer.requestPause();
        }
    }

    public void flushStreamer() {
        if(this.streamer != null) {
            this.streamer.requestReconnect();
        }
    }

    private void requestLiveStart(String vid, String token, String secret) {
        // A fresh LiveStartCallback is built for each request and holds this instance as its
        // owner; extraData from setExtraData is sent along, empty by default.
        ApiHelper.getInstance(this.context).sdkLiveStart(secret, vid, token, this.extraData, false, new LiveStartCallback(this));

    }

    private void requestLiveStop(String vid, String token, String secret, String reason) {
        ApiHelper.getInstance(this.context).sdkLiveStop(secret, vid, token, reason, new LiveStopCallback(this));
    }

    /**
     * Codes are dropped silently when no info listener is set; dispatchError behaves the same way.
     */
    final void dispatchInfo(int infoCode) {
        if(this.infoListener != null) {
            this.infoListener.onInfo(infoCode);
        }

    }

    final void dispatchError(int errorCode) {
        if(this.errorListener != null) {
            this.errorListener.onError(errorCode);
        }

    }

    /**
     * Both listeners are built at construction and keep a reference to this instance; they write
     * streamerState, liveRunning and reconnecting.
     */
    RtmpStreamer.StateListener streamerEventListener = new StreamerEventListener(this);

    EventListener streamerStateListener = new StreamerStateListener(this);

    /**
     * Returns the widest size whose width is from 320 to 1280 and whose aspect ratio is within
     * 0.01 of 16:9. If none qualifies, it returns the widest size in that width range with any
     * ratio. For the front camera, widths above rearWidth are skipped as well. With 640x480,
     * 960x540 and 1280x720 the result is 1280x720; if no width is in range it returns null.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> previewSizes, boolean isFront) {
        Camera.Size ret = null;
        for (Camera.Size s : previewSizes) {
            // make sure the aspect ratio meets the level of ~16:9
            float aspectRatio = (float) s.width / s.height;
            // 1280x720 gives 1.77778 and passes, while 640x480 gives 1.333 and is skipped.
            if (!(Math.abs(aspectRatio - 1.7778f) <= 0.01f)) {
                continue;
            }
            // 只支持 320 - 1280 的分辨率
            if (s.width < 320 || s.width > 1280) {
                continue;
            }
            // 前置的宽度不超过后置的宽度
            if (isFront && s.width > rearWidth) {
                continue;
            }
            if (ret == null) {
                ret = s;
            }
            // The strict comparison keeps the first of several sizes with equal width.
            if (s.width > ret.width) {
                ret = s;
            }
        }
        if (ret != null) {
            return ret;
        }
        // no ~16:9 size found, ignore the aspect ratio
        for (Camera.Size s : previewSizes) {
            if(s.width < 320 || s.width > 1280){
                continue;
            }
            if (isFront && s.width > rearWidth) {
                continue;
            }
            if (ret == null) {
                ret = s;
            }
            if (s.width > ret.width) {
                ret = s;
            }
        }
        return ret;
    }

    // 找到合适的分辨率
    private boolean configureResolutions() {
        // context must already be set, or this dereference throws NullPointerException.
        Context appContext = this.context.getApplicationContext();
        Preferences preferenceManager = Preferences.getInstance(appContext);
        rearWidth = preferenceManager.getInt("camera_rear_width", 0);
        rearHeight = preferenceManager.getInt("camera_rear_height", 0);
        frontWidth = preferenceManager.getInt("camera_front_width", 0);
        frontHeight = preferenceManager.getInt("camera_front_height", 0);
        // 从缓存中获取可用分辨率
        List<Map<String, String>> rearList = preferenceManager.getList("camera_rear_resolution");
        List<Map<String, String>> frontList = preferenceManager.getList("camera_front_resolution");
        //读取缓存的可用分辨率信息
        if (!rearList.isEmpty()) {
            rearSizes = fromResolutionMaps(rearList);
            frontSizes = fromResolutionMaps(frontList);
        }

        // 如果没有缓存，就进行相应处理
        if (rearHeight == 0 || rearWidth == 0 || rearList.isEmpty()) {
            // The open camera is released before the rear sizes are queried.
            cameraManager.releaseCamera();
            rearSizes = cameraManager.getPreviewSizes(false);
            if (rearSizes.isEmpty()) {
                return false;
            }

            preferenceManager.putList("camera_rear_resolution", toResolutionMaps(rearSizes));
            Camera.Size size = pickPreviewSize(rearSizes, false);
            if (size != null) {
                rearWidth = size.width;
                rearHeight = size.height;
                preferenceManager.putInt("camera_rear_width", rearWidth);
                preferenceManager.putInt("camera_rear_height", rearHeight);
            }
            cameraManager.releaseCamera();
            // Reopens here only when the front block below will not run, since that block releases
            // and reopens the camera itself.
            if (!((frontHeight == 0 || frontWidth == 0 || frontList.isEmpty()) &&
                    cameraManager.findFrontCameraId() >= 0)) {
                cameraManager.openCamera(false);
            }
        }

        // 有前置摄像头且前置分辨率没有缓存时
        if ((frontHeight == 0 || frontWidth == 0 || frontList.isEmpty()) &&
                cameraManager.findFrontCameraId() >= 0) {
            // Exceptions while probing the front camera are printed and skipped, leaving the front
            // size at its cached or zero value; the camera is still released and reopened
            // afterwards.
            try {
                frontSizes = cameraManager.getPreviewSizes(true);
                if (frontSizes.isEmpty()) {
                    return false;
                }
                preferenceManager.putList("camera_front_resolution", toResolutionMaps(frontSizes));

                Camera.Size size = pickPreviewSize(frontSizes, true);
                if (size != null) {
                    frontWidth = size.width;
                    frontHeight = size.height;
                    preferenceManager.putInt("camera_front_width", frontWidth);
                    preferenceManager.putInt("camera_front_height", frontHeight);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cameraManager.releaseCamera();
            cameraManager.openCamera(false);
        }
        // When no suitable size was found for a side, its cached or zero values are passed
        // unchanged.
        cameraManager.setSizes(rearWidth, rearHeight, frontWidth, frontHeight, DEFAULT_ANGLE);

        return true;
    }

    // smaller function to convert between arraylist layouts
    private List<Map<String, String>> toResolutionMaps(List<Camera.Size> sizeList) {
        List<Map<String, String>> resolutionMaps = new ArrayList<Map<String, String>>();
        for (Camera.Size size : sizeList) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("width", size.width + "");
            item.put("height", size.height + "");
            resolutionMaps.add(item);
        }

        return resolutionMaps;
    }

    /**
     * Integer.parseInt throws NumberFormatException on malformed stored values. Camera.Size is an
     * inner class, so a Camera instance from cameraManager.getCamera() is needed to build each
     * one.
     */
    private List<Camera.Size> fromResolutionMaps(List<Map<String, String>> sizeMaps) {
        List<Camera.Size> fromResolutions = new ArrayList<Camera.Size>();
        for (int i = 0; i < sizeMaps.size(); i++) {
            Map<String, String> sizeMap = sizeMaps.get(i);
            int width = Integer.parseInt(sizeMap.get("width"));
            int height = Integer.parseInt(sizeMap.get("height"));
            fromResolutions.add(cameraManager.getCamera().new Size(width, height));
        }
        return fromResolutions;
    }

    private void runCameraProbe() {
        // THREAD_POOL_EXECUTOR lets the probe run in parallel with other AsyncTasks instead of on
        // the default serial executor.
        new CameraProbeTask(LiveStreamer.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
