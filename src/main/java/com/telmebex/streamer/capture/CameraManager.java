/*
 * Drives the legacy Camera API for a streaming preview: it opens the back or front camera, sets
 * the preview size, NV21 format and focus mode, and queues reusable frame buffers for a preview
 * callback. It also handles torch, zoom and tap-to-focus. Most camera calls hold lock, and the
 * last parameters applied are cached in parameters. An RtmpStreamer passed to applyStreamConfig is
 * kept, so reopenPreview and switchCamera can re-apply its size and re-register it as the buffered
 * callback. Touches go through handleTouch, FocusHandler messages and focusAt, which starts
 * autoFocus, and onAutoFocus records the result and schedules a focus reset.
 */
package com.telmebex.streamer.capture;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telmebex.logging.Logger;
import com.telmebex.streamer.CameraPreview;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.camera.CameraController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//相机管理者类 作用:管理(打开相机，切换相机，配置相机) CameraPreview (在前台通过SurfaceView动态获取摄像头的画面显示)
public class CameraManager extends CameraController implements Camera.AutoFocusCallback {
	private static final String TAG = "CameraManager"; 
	private static final int DELAY_MS = 300;//延时延迟时间
	private static final int LONG_PRESS_DELAY_MS = 1500;//长按延迟时间
	private static final int FACING_BACK = 0;//相机为后置
	private static final int FACING_FRONT = 1;//相机为前置
	private static final int FOCUS_RESET_DELAY_MS = 2000;//焦点重置延迟时间
	//触摸X轴 Y轴位置
	private static float downX, downY;
	
	/**
	 * Static, so it is shared by every instance. It is set when the finger moves more than 50 px
	 * or when a touch interrupts focusing, and it stops the following ACTION_UP from starting a
	 * focus.
	 */
	private static boolean touchMoved;    //触摸移动
	/**
	 * Set when the long-press message fires, so the ACTION_UP that follows does not focus a second
	 * time.
	 */
	private static boolean longPressed;   //长按
	/**
	 * A copy made with MotionEvent.obtain on ACTION_DOWN, because the delayed long-press handler
	 * reads its coordinates after the original event has been dispatched.
	 */
	private static MotionEvent pendingEvent;
	
	public static final int FOCUS_DISABLED = -1;  //焦点不能使用
	public static final int FOCUS_IDLE = 0;       //焦点空闲状态
	public static final int FOCUS_FOCUSING = 1;   //聚集中
	public static final int FOCUS_SUCCESS = 2;    //聚集成功
	public static final int FOCUS_FAILED = 3;     //聚集失败
	
	//回调监听
	public interface FocusListener { void onFocusStateChanged(); };  
	/**
	 * Called after every focusState change in resetFocus, focusAt and onAutoFocus; it may be null.
	 */
	private FocusListener focusListener;
	//摄像头
	private Camera camera;
	//预览长/宽 ，录制长/宽 相机方向 预览大小 和录制大小有的不一样 orientation旋转角度是90
	private int previewWidth, previewHeight, videoWidth, videoHeight, orientation = 90;
	//判断改用那个摄像头
	private boolean useFrontCamera = false;
	//灯光
	private boolean torchOn = false;
	//混流
	private RtmpStreamer streamConfig = null;
	//相机参数
	private Camera.Parameters parameters;
	
	//缩放级别
	private int zoomLevel = 0;
	//聚集状态
	private int focusState = FOCUS_DISABLED;
	//手势延迟时间
	private long prevTapTime = 0, lastTapTime = 0;  
	private boolean focusAllowed = false;
	//触摸x,y轴位置
	private int touchX = 0, touchY = 0;
	//锁 防止多个线程同时进入关键代码
	private final Object lock = new Object(); 
	
	//handler 发送信息等
	private Handler handler = new FocusHandler();
	//变幻 图像变换 ① 旋转 ② 沿x轴、y轴缩放 ③ 水平/垂直错切 ④ 零缩放（还原） ⑤ 平移操作
	private Matrix focusMatrix = new Matrix();
	/**
	 * One-element lists created on demand by focusAt. Their rect is rewritten in place on each
	 * focus, and resetFocus sets them to null so the next focus builds new ones.
	 */
	private List<Area> focusAreas, meteringAreas;
	
	/**
	 * focusState starts as FOCUS_DISABLED from its initializer and moves to FOCUS_IDLE here, which
	 * enables tap-to-focus.
	 */
	public CameraManager() {
		focusAllowed = true;
		focusState = FOCUS_IDLE;
	}
	
	/**
	 * configureCamera uses these values: the front camera previews at videoWidth x videoHeight and
	 * the back camera at previewWidth x previewHeight.
	 */
	public void setSizes(int previewWidth, int previewHeight, int videoWidth, int videoHeight, int orientation) {
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.orientation = orientation;
	}
	
	public void setFocusListener(FocusListener listener) {
		this.focusListener = listener;
	}
	
	//设置预览显示
	public void setPreviewDisplay(SurfaceHolder holder) {
		if (camera != null) {
			synchronized (lock) {
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}//sync
		}
	}
	
	/**
	 * Synchronized on the instance, not on lock, so it does not wait for camera calls that hold
	 * lock.
	 */
	public synchronized Camera getCamera() {
		return camera;
	}
	
	//打开相机
	public Camera openCamera(boolean front) {
		// An already open camera is returned unchanged, and front is ignored in that case.
		if (camera == null) {
			synchronized (lock) {
				useFrontCamera = front;
				if (!front) {
					try {
						camera = Camera.open();
						if (camera != null) {
							// A fixed 90 here; configureCamera and applyStreamConfig later apply
							// the orientation field.
							camera.setDisplayOrientation(90);
						}
					}
					catch (Exception e) {
						Logger.error("StreamDebug", "catch exception: failed to open camera");
						return null;
					}
				}
				else {
					// openFrontCamera returns false both when there is no front camera and when
					// opening it fails, so both cases end in this exception.
					if (!openFrontCamera()) {
						throw new RuntimeException("Device doesn't have a front camera");
					}
	
				}
			}
		}
		
		if (camera == null) {
			Logger.error("StreamDebug", "camera was null, failed to open camera");
		}
		return camera;
	}
	
	//打开前置摄像头
	private boolean openFrontCamera() {
	    // Opens the first camera index whose facing is front.
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
	    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
	        Camera.getCameraInfo(i, cameraInfo);  
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {  
	            try {
	            	camera = Camera.open(i);
	            }
				catch (Exception e) {
					Logger.error(TAG, "failed to open camera");
					return false;
				}
	            camera.setDisplayOrientation(90);
	            return true;
	        }  
	    }
	    return false;
	}  
	
	//打开相机 根据id
	private void openCameraById(int id) {
		// If opening fails, camera keeps the value it had.
		try {
			camera = Camera.open(id);
		}
		catch (Exception e) {
			Logger.error(TAG, "failed to open camera");
		}
	}
	
	//发现前置摄像头id
	public int findFrontCameraId() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();  
	    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {  
	        Camera.getCameraInfo(i, cameraInfo);  
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {  
	        	return i;
	        }  
	    }
	    // -1 means no front camera; both switch methods then do nothing.
	    return -1;
	}
	
	//重新打开预览
	public void reopenPreview(SurfaceHolder holder) throws IOException {
		// Reopens a camera with the same facing as before; if opening fails it returns with camera
		// left null.
		releaseCamera();
		synchronized (lock) {
			try {
				if (!useFrontCamera) {
					camera = Camera.open();
				} else {
					camera = Camera.open(findFrontCameraId());
				}
			} catch (Exception e) {
				Logger.error(TAG, "failed to open camera");
				return;
			}
		}
		
		// With a stream config, its size is re-applied and it is registered again as the buffered
		// callback. Without one, the setSizes values are used.
		if (streamConfig != null) {
			applyStreamConfig(streamConfig);
			setBufferedPreviewCallback(streamConfig);
		}
		else {
			configureCamera();
		}

		synchronized (lock) {
			if (streamConfig != null) {
				camera.setDisplayOrientation(orientation);
			}
			// Re-applies the cached parameters before the preview starts.
			if (parameters != null)
				camera.setParameters(parameters);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
	}
	
	//切换相机 ：先在前台打开SurfaceView，才能获取相机中数据画面
	public void switchCamera(CameraPreview cameraPreview) throws IOException {
		// Opens whichever camera is not current: the back camera if the front is in use, otherwise
		// the front index found above.
		int id = findFrontCameraId();
		//获取相机前置id或后置id
		if (id >= 0) {
			releaseCamera();
			synchronized (lock) {
				try {
					if (useFrontCamera) {
						camera = Camera.open();
					} else {
						camera = Camera.open(id);
					}
				} catch (Exception e) {
					Logger.error(TAG, "failed to open camera");
					return;
				}
			}
			// Flipped only after the open succeeds, so the flag always matches the open camera.
			useFrontCamera = !useFrontCamera;
			// streamConfig must have been stored by an earlier applyStreamConfig for the stream
			// size and callback to be restored.
			applyStreamConfig(streamConfig);
			setBufferedPreviewCallback(streamConfig);
			synchronized (lock) {
				camera.setDisplayOrientation(orientation);
				camera.setParameters(parameters);
				camera.setPreviewDisplay(cameraPreview.getHolder());
				camera.startPreview();
			}
		}
		
	}
	
	
	/**
	 * Same open-and-toggle as switchCamera, but it configures from the setSizes values and
	 * attaches no preview callback.
	 */
	public void switchCameraFast(CameraPreview cameraPreview) throws IOException {
		//使用前置摄像头的id
		int id = findFrontCameraId();
		if (id >= 0) {
			releaseCamera();
			synchronized (lock) {
				try {
					if (useFrontCamera) {
						camera = Camera.open();
					} else {
						camera = Camera.open(id);
					}
				} catch (Exception e) {
					Logger.error(TAG, "failed to open camera");
					return;
				}
			}
			useFrontCamera = !useFrontCamera;
			configureCamera();
			synchronized (lock) {
				camera.setPreviewDisplay(cameraPreview.getHolder());
				camera.startPreview();
			}
		}
		
		
	}
	
	//手电筒
	public void toggleTorch() throws Exception {
		// Reads fresh parameters rather than the cache. torchOn flips only after setParameters
		// succeeds, and failures propagate to the caller.
		if (camera != null) {
			synchronized (lock) {
				Camera.Parameters params = camera.getParameters();
				if (!torchOn) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				camera.setParameters(params);
				torchOn = !torchOn;
			}//sync
		}
	}
	
	public boolean isUsingFrontCamera() {
		return useFrontCamera;
	}
	
	/**
	 * May open the camera as a side effect. Only sizes of at least 320x240 are kept, and the list
	 * is empty if the camera cannot be opened.
	 */
	public List<Camera.Size> getPreviewSizes(boolean front) {
		List<Camera.Size> sizes = new ArrayList<Camera.Size>();
		Camera cam = openCamera(front);
		if (cam == null) return sizes;
		if (camera != null) {
			synchronized(lock) {
				for(Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
					if (size.width >= 320 && size.height >= 240) {
						sizes.add(size);
					}
				}//for
			}//sync
		}
		return sizes;
	}
	
	//相机配置
	@SuppressLint("NewApi")
	public void configureCamera() {
		if (camera != null) {
			synchronized (lock) {
				try {
					//设置相机方向
					camera.setDisplayOrientation(orientation);
					//设置相机参数
					Camera.Parameters params = camera.getParameters();
					// Returns without changing the camera when no preview size is reported; the
					// lock is still released on return.
					if (params.getPreviewSize() == null) return;
					//设置预览尺寸
					params.setPreviewSize(useFrontCamera ? videoWidth : previewWidth,useFrontCamera ? videoHeight : previewHeight);
					//preferences for video recording
					params.setRecordingHint(true);
					chooseFocusMode(params);
					params.setPreviewFormat(ImageFormat.NV21);
					camera.setParameters(params);
					// Cached so reopenPreview and switchCamera can apply it again.
					parameters = params;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}//sync
		}
	}
	
	
	//应用流配置
	@SuppressLint("NewApi")
	public void applyStreamConfig(RtmpStreamer streamConfig) {
		// Stored even when no camera is open, so reopenPreview can use it later.
		this.streamConfig = streamConfig;
		if (camera != null) {
			synchronized (lock) {
				try {
					//设置相机预览方向
					camera.setDisplayOrientation(orientation);
	
					Camera.Parameters params = camera.getParameters();
					if (params.getPreviewSize() == null) return;
					//设置预览尺寸
					params.setPreviewSize(streamConfig.getWidth(), streamConfig.getHeight());
					//preferences for video recording
					params.setRecordingHint(true);
					chooseFocusMode(params);
					params.setPreviewFormat(ImageFormat.NV21);  //设置预览格式
					
					//根据当前预览格式设置编码选项
					if (camera.getParameters().getPreviewFormat() != ImageFormat.YV12) {
						streamConfig.setEncoderOption(0);
					} else {
						streamConfig.setEncoderOption(1);
					}
					Logger.debug("StreamDebug", String.format("Preview format id: %d", params.getPreviewFormat()));
					camera.setParameters(params);
					parameters = params;
					Logger.debug("StreamDebug",
							String.format("Camera parameters: %dx%d at %d fps",
									streamConfig.getWidth(),
									streamConfig.getHeight(),
									streamConfig.getFrameRate()));
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	//开始预览
	public void startPreview() {
		if (camera != null) {
			synchronized (lock) {
				try {
					camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//停止预览
	public void stopPreview() {
		if (camera != null) {
			synchronized (lock) {
				try {
					camera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//释放相机
	public void releaseCamera() {
		// Stops the preview, detaches the callback, releases, then sets camera to null so later
		// calls skip their work.
		if (camera != null) {
			synchronized (lock) {
				try {
					Logger.debug("StreamDebug", String.format("releasing camera"));
					camera.stopPreview();
					camera.setPreviewCallbackWithBuffer(null);
					camera.release();
					camera = null;
					Logger.debug("StreamDebug", String.format("done releasing camera"));
				} catch (Exception e) {
					Logger.error(TAG, "Failed to release camera, error msg: " + e.getMessage());
				}
			}
		}
	}
	
	//设置预览回调
	public void setPreviewCallback(PreviewCallback cb) {
		if (camera != null) {
			camera.setPreviewCallback(cb);
		}
	}
	
	//缓冲预览回调
	public void setBufferedPreviewCallback(PreviewCallback cb) {
		if (camera != null) {
			synchronized (lock) {
				if (cb != null) {
					parameters = camera.getParameters();
					// Bytes per frame are width*height*bitsPerPixel/8. For NV21 at 12 bits and
					// 1280x720 this is 1,382,400 bytes.
					int size = parameters.getPreviewSize().width * parameters.getPreviewSize().height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
					
					// Frames arrive only while a queued buffer is free, so the callback must hand
					// each buffer back through addBuffer.
					int bufferCount = 5;
					for (int i = 0; i < bufferCount; i++) {
						camera.addCallbackBuffer(new byte[size]);
					}
					camera.setPreviewCallbackWithBuffer(cb);
				} else {
					camera.setPreviewCallbackWithBuffer(null);
				}
			}
		}
	}
	
	//视频缓冲
	public void addBuffer(byte[] b) {
		if (camera != null) {
			synchronized (lock) {
				camera.addCallbackBuffer(b);
			}
		}
	}
	
	
	//handler 息 发送延时
	//FocusHandler是对聚集处理的类
/****************聚集start******************************************/
	private class FocusHandler extends Handler {
		/**
		 * Message 0 clears focus after a focus result, and message 1 fires a long press
		 * LONG_PRESS_DELAY_MS after ACTION_DOWN.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				//设置相机聚集重置
				resetFocus();
			} else if (msg.what == 1) {
				// The focus centres on where the finger went down, from pendingEvent, and uses the
				// latest touchX and touchY as the area size.
				pendingEvent.setAction(MotionEvent.ACTION_UP);
				longPressed = true;
				resetFocus();
				focusAt(touchX, touchY, pendingEvent);
			}
		}
	}
	
	//取消聚集重置
	public void cancelFocusReset() {
		// Cancels the pending message-0 reset, so the current focus areas stay in place.
		handler.removeMessages(0);
	}
	
	//选择对焦模式
	private void chooseFocusMode(Camera.Parameters params) {
		//根据不同的安卓版本，设置对焦的模式
		if (Build.VERSION.SDK_INT > 8) {
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null) {
				Logger.info("StreamDebug", Build.MODEL);
				if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) &&
            			focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                	params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				}
			}
		}
		else {
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			}
		}
	}
	
	
	/**
	 * False when no camera is open, when no focus modes are reported, or when reading the
	 * parameters fails.
	 */
	private boolean hasFocusModes() {
		if (camera != null) {
			synchronized (lock) {
				try {
					List<String> modes = camera.getParameters().getSupportedFocusModes();
					if (modes != null && modes.size() > 0) {
						return true;
					}
					return false;
				} catch (Exception e) {
					Logger.error(TAG, "failed to get camera parameters");
					return false;
				}
			}
		}
		return false;
	}
	
	//重置聚集
	private void resetFocus() {
		// Passing null areas clears the camera's focus areas. The cached lists are dropped and any
		// pending reset is removed; a pending long press is not removed.
		setFocusAreas(null);
		focusAreas = null;
		meteringAreas = null;
		focusState = FOCUS_IDLE;
		if (focusListener != null) {
			Logger.debug("FocusDebug", "update focus ui in cancelAutoFocus, state: " + focusState);
			focusListener.onFocusStateChanged();
		}
		handler.removeMessages(0);
	}
	
	//设置聚集区域
	@SuppressLint("NewApi")
	private void setFocusAreas(List<Area> areas) {
		//areas表示聚集地区列表：指目标区域
		if (camera != null) {
			synchronized (lock) {
				try {
					Camera.Parameters params = camera.getParameters();
					if (params != null) {
						//设置对焦区域
						params.setFocusAreas(areas);
						camera.setParameters(params);
					}
				} catch (RuntimeException ex) {
					Logger.error(TAG, ex.getMessage());
				}

			}
		}
	}
	
	//返回聚集状态
	public int getFocusState() {
		return focusState;
	}
	
	//获取聚集区域
	public List<Area> getFocusAreas() {
		return focusAreas;
	}
	
	
	//点击摄像头，处理触摸
	public void handleTouch(int x, int y, MotionEvent event) {
		
		// Stored before any early return, so a long press that fires later uses the latest
		// coordinates.
		touchX = x;
		touchY = y;
		
		// A second finger cancels the pending long press and does nothing else.
		if (event.getPointerCount() > 1) {
			handler.removeMessages(1);
			return;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			prevTapTime = lastTapTime;
			lastTapTime = System.currentTimeMillis();
			// An ACTION_UP within 1000 ms of the previous one is ignored. For example, ups at 5000
			// ms and 5600 ms: the second one returns here.
			if (lastTapTime - prevTapTime < 1000) {
				return;
			}
		}

		if (!focusAllowed || focusState == FOCUS_DISABLED || !hasFocusModes()) {
			return;
		}
		
		// A tap during focusing only cancels it. Its ACTION_DOWN returns here, and its ACTION_UP
		// then finds touchMoved set and returns without focusing.
		if (focusState == FOCUS_FOCUSING && !longPressed) {
			touchMoved = true;
			resetFocus();
			return;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchMoved = false;
			longPressed = false;
			downX = event.getX();
			downY = event.getY();
			pendingEvent = MotionEvent.obtain(event);
			// This posts a long press after LONG_PRESS_DELAY_MS (1500 ms). It is
			// cancelled by an up, by a move of more than 50 px, or by a second finger.
			handler.sendEmptyMessageDelayed(1, LONG_PRESS_DELAY_MS);
			return;
		}
		// Focus is taken on release only if the finger stayed put and the long press has not
		// already focused.
		case MotionEvent.ACTION_UP:
			handler.removeMessages(1);
			if (touchMoved || longPressed) return;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getX();
			float dy = event.getY();
			// For example, a down at (100,100) and a move to (160,110) gives dx = 60, which is
			// more than 50, so the gesture stops counting as a tap.
			if (Math.abs(dx - downX) > 50 || Math.abs(dy - downY) > 50) {
				// Focus is reset at most once per gesture.
				if (!touchMoved) {
					//ignore tiny shifts
					touchMoved = true;
					resetFocus();
					handler.removeMessages(1);
				}
				
			}
			return;
		}
		}
		
		// Reached by an ACTION_UP that passed the checks above, or by any action the switch does
		// not handle.
		focusAt(x, y, event);
		
		
	}
	
	//聚焦
	//@param x,y 对焦区域的宽和高 @param event 触摸事件，其坐标为对焦中心
	@SuppressLint("NewApi")
	public void focusAt(int x, int y, MotionEvent event) {
		//前置摄像头不适用
		if (useFrontCamera) return;
		if (camera != null) {
			synchronized (lock) {
				//取消当前自动对焦
				camera.cancelAutoFocus();
			Camera.Parameters params = camera.getParameters();
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			//获点击点击的焦点
			int touchMajor = Math.round(event.getX());
			int touchMinor = Math.round(event.getY());
			
			//设备支持对焦区域时设置对焦区域
			if (params.getMaxNumFocusAreas() > 0) {
				if (focusAreas == null) {
					focusAreas = new ArrayList<Area>();
					// One area with weight 1000, the top of the API's weight range.
					focusAreas.add(new Area(new Rect(), 1000));
				}
				
				// Centred on the event's position and sized x by y in preview pixels.
				// getPreviewSize2 takes lock again, which is allowed because Java monitors are
				// reentrant.
				calculateFocusRect(x, y, 1.f, touchMajor, touchMinor, getPreviewSize2().width, getPreviewSize2().height, focusAreas.get(0).rect);
				params.setFocusAreas(focusAreas);
			}
			
			//设备支持测光区域时设置测光区域
			if (params.getMaxNumMeteringAreas() > 0) {
				if (meteringAreas == null) {
					meteringAreas = new ArrayList<Area>();
					meteringAreas.add(new Area(new Rect(), 1000));
				}
				
				// Same centre as the focus area, 20 px larger in each dimension.
				calculateFocusRect(x+20, y+20, 1.f, touchMajor, touchMinor, getPreviewSize2().width, getPreviewSize2().height, meteringAreas.get(0).rect);
				params.setMeteringAreas(meteringAreas);
			}
			
			try {
				Logger.debug("FocusDebug", "on touch, set focus");
				camera.setParameters(params);
				// The result arrives in onAutoFocus. Removing message 0 stops an earlier result's
				// timer from clearing this new focus.
				camera.autoFocus(this);
				focusState = FOCUS_FOCUSING;
				if (focusListener != null) {
					Logger.debug("FocusDebug", "update focus ui in focusEvent, state: " + focusState);
					focusListener.onFocusStateChanged();
				}
				handler.removeMessages(0); //FOCUS_RESET_DELAY
			} catch (Exception e) {
				e.printStackTrace();
			}
			}//sync
		}//if (camera != null)
		
	}
	/********************聚集done**********************************************/
	
	
/*******************************缩放**********************************************/
	
	public int getZoom2() {
		// 0 is returned both for "no camera or error" and for an actual zoom of 0.
		if (camera != null) {
			synchronized (lock) {
				try {
					Camera.Parameters parameters = camera.getParameters();
					return parameters.getZoom();
				} catch (Exception e) {
					Logger.error(TAG, "Failed to get camera parameters");
					return 0;
				}
				
			}
		}
		
		return 0;
	}
	
	public int getMaxZoom2() {
		if (camera != null) {
			synchronized (lock) {
				try {
					Camera.Parameters parameters = camera.getParameters();
					return parameters.getMaxZoom();
				} catch (Exception e) {
					Logger.error(TAG, "Failed to get camera parameters");
					return 0;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Clamped to [0, maxZoom]: with maxZoom 30, a request of 45 becomes 30 and -3 becomes 0. The
	 * front camera is ignored.
	 */
	public void setZoom(int zoomLevel) {
		if (useFrontCamera) return;
		if (camera != null) {
			synchronized (lock) {
				Camera.Parameters parameters = camera.getParameters();
				int maxZoom = parameters.getMaxZoom();
				this.zoomLevel = zoomLevel;
				if (this.zoomLevel < 0) {
					this.zoomLevel = 0;
				}
				else if (this.zoomLevel > maxZoom) {
					this.zoomLevel = maxZoom;
				}
				if (parameters.isZoomSupported()) {
					parameters.setZoom(this.zoomLevel);
				} 
				try {
					Logger.debug("StreamDebug", "on touch, zoom");
					camera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
/*******************************缩放**********************************************/
	
	//获取预览尺寸
	public Size getPreviewSize2() {
		//android.hardware.Camera.Size 代表一个相机的预览图尺寸或用于输入或任何摄像头输出的照片或视频
		if (camera != null) {
			synchronized (lock) {
				// Returns null when no camera is open.
				return camera.getParameters().getPreviewSize();
			}
		}
		return null;
	}
	
	
/*******************calculateFocusRect start**********************************************/
	
	
	//复制矩形啦
	private void copyRect(RectF from, Rect to) {
		// Rounds each edge to the nearest integer.
		to.left = Math.round(from.left);
		to.top = Math.round(from.top);
		to.right = Math.round(from.right);
		to.bottom = Math.round(from.bottom);
	}
	
	
	//获取数字类型钳位
	private int clamp(int x, int min, int max) {
		// max is checked first, so when min is greater than max, any x above max returns max.
		if (x > max) return max;
		if (x < min) return min;
		return x;
	}
	
	//监听回调 需要自己实现onAutoFocus()方法
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		//聚集状态=聚集中
		if (focusState == FOCUS_FOCUSING) {
			if (success) {
				//设置聚集状态值 为2
				focusState = FOCUS_SUCCESS;
			} else {
				//设置聚集状态值 为3
				focusState = FOCUS_FAILED;
			}
			
			if (focusListener != null) {
				Logger.debug("FocusDebug", "update focus ui in onAutoFocus, state: " + focusState);
				focusListener.onFocusStateChanged();
			}
			handler.sendEmptyMessageDelayed(0, FOCUS_RESET_DELAY_MS);
		}
		
	}
	

	   /**
	    * Builds a box of areaWidth x areaHeight around the centre in preview pixels, then maps it
	    * to the camera's -1000..1000 area space. For example, a 640x480 frame, centre (320,240)
	    * and a 100x100 area give pixels (270,190,370,290), which map to (-156,-208,156,208).
	    */
	   private void calculateFocusRect(int areaWidth, int areaHeight, float areaMultiple, int centerX, int centerY, int frameWidth, int frameHeight, Rect rectOut) {
		   //areaMultiple 区域缩放倍数
	       
	       //区域多准化宽度
	       int areaMultipleWidth = (int) (areaWidth * areaMultiple);
	       //区域多准化高度
	       int areaMultipleHeight = (int) (areaHeight * areaMultiple);
	       
	       // Keeps the full box inside the frame by shifting it rather than shrinking it. A centre
	       // at x=10 with width 100 gives left clamp(-40,0,540)=0 and right clamp(60,100,640)=100.
	       int left = clamp(centerX - (int)(areaMultipleWidth / 2)
	    		   	, 0, frameWidth - areaMultipleWidth);
	       
	       int top = clamp(centerY - (int)(areaMultipleHeight / 2)
	    		   	, 0, frameHeight - areaMultipleHeight);
	       
	       int right = clamp(centerX + (int)(areaMultipleWidth / 2)
	    		   	, areaMultipleWidth, frameWidth);
	       
	       int bottom = clamp(centerY + (int)(areaMultipleHeight / 2)
	    		   	, areaMultipleHeight, frameHeight);
	       
	        // Scale then translate maps 0..frame to -1000..1000; for example, 640 px wide gives
	        // 3.125 per pixel.
	        focusMatrix.setScale(2000f / frameWidth, 2000f / frameHeight);
	        focusMatrix.postTranslate(-1000f, -1000f);
	        RectF rectF = new RectF(left, top, right, bottom);
	        focusMatrix.mapRect(rectF);
	        copyRect(rectF, rectOut);
	        
	        // Final clamps keep every edge inside the API's -1000..1000 range after rounding.
	        if (rectOut.left < -1000) {
	            rectOut.left = -1000;
	        }
	        if (rectOut.left > 1000) {
	            rectOut.left = 1000;
	        }
	        if (rectOut.right < -1000) {
	            rectOut.right = -1000;
	        }
	        if (rectOut.right > 1000) {
	            rectOut.right = 1000;
	        }
	        if (rectOut.top < -1000) {
	            rectOut.top = -1000;
	        }
	        if (rectOut.top > 1000) {
	            rectOut.top = 1000;
	        }
	        if (rectOut.bottom < -1000) {
	            rectOut.bottom = -1000;
	        }
	        if (rectOut.bottom > 1000) {
	            rectOut.bottom = 1000;
	        }
	   }
	   /*******************calculateFocusRect end**********************************************/
}
