/*
 * Probes the device's H.264 encoding path and keeps the results in shared static state. It picks
 * an encoder color format from MediaCodecList and pushes synthetic frames through TestEncoder and
 * the native test functions in FfmpegNdk. It then compares the returned frames or U/V sums against
 * limits to detect line padding, plane padding and one of four color layouts. loadOrRunTests
 * either runs these probes and saves the results as JSON, or loads them from that file. The
 * getters, padding lookups and addPadding read this state for later encoding.
 */
package com.telmebex.streamer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Environment;

import com.telmebex.streamer.capture.CameraManager;
import com.telmebex.streamer.encoder.TestEncoder;
import com.telmebex.util.FrameUtils;
import com.telmebex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncoderTester {

	private static final String TAG = "MCS_Tester_Java";
	
	public static final int UNKNOWN = -100;
	
	/**
	 * The values colorFormat can take after testColorFormat; testPlanePadding expects a different
	 * count for FORMAT_THREE and FORMAT_FOUR than for the others.
	 */
	public static final int FORMAT_ONE = 1;
	public static final int FORMAT_TWO = 2;
	public static final int FORMAT_THREE = 3;
	public static final int FORMAT_FOUR = 4;
	
	/**
	 * Padding found for one width and height; linePaddingSize stays -1 unless a candidate size
	 * matched.
	 */
	public static class ResolutionSettings {
		int width;
		int height;
		boolean hasLinePadding = false;
		int linePaddingSize = -1;
		boolean hasPlanePadding = false;
	}
	
	// variables used in tests
	private static int colorFormat = UNKNOWN;
	/**
	 * Saved and loaded as an int flag; detectEncoderSettings sets it to 0 when the chosen format
	 * is not YUV420SemiPlanar or the API level is below 16.
	 */
	private static int useHardwareEncoder = 0;
	private static int encodeColorFormat = UNKNOWN;
	/**
	 * Null until loadOrRunTests builds or loads it; findResolution and every padding lookup
	 * iterate it, so that call must come first.
	 */
	private static List<ResolutionSettings> resolutionSettings = null;
	
	/**
	 * Whether this file exists decides if loadOrRunTests runs the probes or reads saved results;
	 * deleting it forces a rerun.
	 */
	private static File settingsFile = new File(Environment.getExternalStorageDirectory() +
			"/eu_agilio_android_rtmp.settings");
	
	public static abstract class FrameSource {
		public abstract List<byte[]> getFrames();
	};
	
	static List<byte[]> runFrameTest(String testName, FrameSource source, int w, int h) {
		return runEncoderTest(testName, source.getFrames(), w, h);
	}
	
	/**
	 * Line padding is applied first, then plane padding on the already line-padded frame; when no
	 * padding is needed or no settings match, the same array is returned.
	 */
	public static byte[] addPadding(byte[] frame, int w, int h) {
		if(EncoderTester.needsLinePadding(w, h)) {
			Logger.debug(TAG, String.format("adding line padding to image of size %d", frame.length));
			frame = FrameUtils.addLinePadding(
					frame,
					w,
					h,
					EncoderTester.getLinePaddingSize(w, h));
		}
		if(EncoderTester.needsPlanePadding(w, h)) {
			Logger.debug(TAG, String.format("adding plane padding to image of size %d", frame.length));
			frame = FrameUtils.addPlanePadding(frame);
		}
		return frame;
	}
	
	/**
	 * Encodes the frames with TestEncoder at the detected encode color format, then runs the
	 * native tester over that many frames. A negative code returns null without reading anything
	 * back. Otherwise each frame i is copied into a new w*h*3/2 buffer (460800 bytes for 640x480)
	 * before the native test state is cleaned up, giving one output per input in order.
	 */
	static List<byte[]> runEncoderTest(String testName, List<byte[]> frames, int w, int h) {
		int[] errcode = new int[1];
		int frameSize = w * h;
		
		List<byte[]> results = new ArrayList<byte[]>();

		Logger.info(TAG, "before enqueuTestimages");
		
		(new TestEncoder(
				w,
				h,
				EncoderTester.getEncodeColorFormat()
				)).encodeFrames(
						frames); 
				
		Logger.info(TAG, "after enqueuTestimages");
		
		int error = FfmpegNdk.testVideo(frames.size());
		errcode[0] = error;
		if (errcode[0] < 0) {
			Logger.debug(TAG, String.format(
					"%s: Failed in streamer test: error code %d",
					testName,
					errcode[0]));
			
			return null;
		} else {
			Logger.debug(TAG, String.format("%s: tester error code is OK", testName));
		}

		for (int i = 0; i < frames.size(); i++) {
			byte[] outputFrame = new byte[frameSize * 3 / 2];
			FfmpegNdk.getTestFrame(outputFrame, i);
			results.add(outputFrame);
		};
				
		FfmpegNdk.cleanupAfterTest(frames.size());
		return results;
	}
	
	/**
	 * Sends one scale frame and sums the absolute luma differences between input and output. A
	 * total above w*h*8 (1843200 for 360x640) suggests that rows were shifted, so each candidate
	 * size is retried by skipping that many input bytes after every row. The w x h entry must
	 * already be in resolutionSettings. If several sizes fall under the limit, the last one tried
	 * is kept. The method returns -1 only when the encoder test fails.
	 */
	static int testLinePadding(int w, int h) {
		Logger.debug(TAG, String.format("testing line padding"));
		int i;
		int difference = 0;
		int max_difference = (w * h) * 8;
		int[] paddingSizes = {16, 32, 48, 64, 96};

		byte[] frame0 = TestFrameGenerator.scaleToFrame(w, h);
		List<byte[]> frames = new ArrayList<byte[]>(); 
		frames.add(frame0);
		
		Logger.debug(TAG, String.format("starting test: %dx%d", w, h));
		
		List<byte[]> results = runEncoderTest("line padding test", frames, w, h);
		if(results == null) {
			return -1;
		} else {
			Logger.debug(TAG, String.format("test returned succesfully"));
			byte[] outputFrame0 = results.get(0);
			
			// calculate difference
			Logger.debug(TAG, String.format("calculating difference between input and output image"));
			for (i=0; i<(w*h); i++) {
				difference += Math.abs((frame0[i]&0xff) - (outputFrame0[i]&0xff));
			}

			Logger.debug(TAG, String.format("difference is %d", difference));
			if (difference > max_difference) {
				// there might be some padding, do some more checks..
				ResolutionSettings newResolution = EncoderTester.findResolution(w, h);
				
				Logger.debug(TAG, String.format("%dx%d: difference is over threshold (%s), doing more checks", w, h, max_difference));
				for (int padding : paddingSizes) {
					int outPos = 0; // extra offset into the input frame, grows by the padding after each line
					difference = 0;
					// Example: with w=360 and padding 32, output index 360, the first pixel of row
					// 1, is compared with input index 392.
					for (i=0; i<(w*h); i++) {
						difference += Math.abs((frame0[outPos+i]&0xff) - (outputFrame0[i]&0xff));
						if (i%w == w - 1) {
							outPos += padding;
						}
					}
					
					Logger.debug(TAG, String.format("%dx%d: difference with padding %d is %d", w, h, padding, difference));

					if (difference < max_difference) {
						Logger.debug(TAG,
								String.format("%dx%d: second difference confirms line padding of %d", w, h, padding));
						newResolution.hasLinePadding = true;
						newResolution.linePaddingSize = padding;
					}
				}
				
				if (!newResolution.hasLinePadding) {
					Logger.debug(TAG, String.format("Couldn't find a matching line padding for %dx%d", w, h));
				}
			} else {
				Logger.debug(TAG, String.format("difference give high probability there is no line padding on %dx%d", w, h));
			}

			return 0;
		}
	}
	
	/**
	 * Sends one frame with its first 2048 chroma bytes at 127 and counts the bytes above 100 in
	 * the w*h/2 bytes after the luma plane. 1024 is expected for FORMAT_THREE and FORMAT_FOUR, and
	 * 2048 for the others. Any other count marks plane padding on the w x h entry, so that entry
	 * and colorFormat must already be set.
	 */
	static int testPlanePadding(int w, int h) {
		int frameSize = w * h;
		int value = 127; // above the threshold of 100 used when checking the results
		
		Logger.debug(TAG, String.format("doing plane padding test: %dx%d value=%d", w, h, value));
		
		FrameSource source = new PlaneFrameSource(frameSize);
		
		List<byte[]> results = runFrameTest("plane padding test", source, w, h);
		if(results == null) {
			Logger.debug(TAG, String.format("test failed"));
			return -1;
		} else {
			Logger.debug(TAG, String.format("test completed succesfully - checking results"));
			
			byte[] outputFrame = results.get(0);
			
			int count = 0;
			// For 360x640 the luma plane is 230400 bytes, so this scans bytes 230400 to 345599.
			for(int i = 0; i < frameSize / 2; i++) {
				if((outputFrame[frameSize + i]&0xff) > 100){
					count++;
				}
			}
			if((colorFormat == FORMAT_FOUR) || (colorFormat == FORMAT_THREE)) {				
				if(count == 1024) {
					Logger.debug(TAG, String.format("count of values is %d which disproves that the encoder has a plane padding", count));
				} else {
					Logger.debug(TAG, String.format("count of values over threshold is %d which means there is a plane padding", count));
					ResolutionSettings newResolution = EncoderTester.findResolution(w, h);
					newResolution.hasPlanePadding = true;
				}
			} else {
				if(count == 2048) {
					Logger.debug(TAG, String.format("count of values is %d which disproves that the encoder has a plane padding", count));
				} else {
					Logger.debug(TAG, String.format("count of values over threshold is %d which means there is a plane padding", count));
					ResolutionSettings newResolution = EncoderTester.findResolution(w, h);
					newResolution.hasPlanePadding = true;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Encodes the ColorFrameSource frames at 640x480 and reads the native U and V values for
	 * frames 0 and 1. If frame 0 has both values strictly inside the threshold band, frame 1's
	 * pair picks FORMAT_ONE or FORMAT_TWO. If frame 1 is inside the band, frame 0's pair picks
	 * FORMAT_FOUR or FORMAT_THREE. With no match, colorFormat keeps its earlier value and 0 is
	 * still returned.
	 */
	static int testColorFormat() {
		int cw = 640;
		int ch = 480;
		
		FrameSource source = new ColorFrameSource();

		List<byte[]> results = runFrameTest("color format test", source, cw, ch);
		
		if(results == null) {
			return -1;
		} else {
			Logger.debug(TAG, String.format("test finished succesfully"));
			
			// evaluate test: limits for the U/V values reported per test frame
			final int threshold = 4267200;
			final int upperThreshold = 5486400;
			final int highThreshold = 9144000;
			final int lowThreshold = 609600;
			
			int u1 = FfmpegNdk.getTestU(0);
			int v1 = FfmpegNdk.getTestV(0);
			int u2 = FfmpegNdk.getTestU(1);
			int v2 = FfmpegNdk.getTestV(1);
			Logger.debug(TAG, String.format("u/v = %d/%d, %d/%d", u1, v1, u2, v2));
			
			// check the first U/V values
			if (((u1 > threshold) && (u1 < upperThreshold)) && ((v1 > threshold) && (v1 < upperThreshold))) {
				if ((u2 > highThreshold) && (v2 < lowThreshold)) { 
					colorFormat = FORMAT_ONE;
				} else if ((u2 < lowThreshold) && (v2 > highThreshold)) {
					colorFormat = FORMAT_TWO;
				} 
			}
			
			// check the second U/V values
			if (((u2 > threshold) && (u2 < upperThreshold)) && ((v2 > threshold) && (v2 < upperThreshold))) {
				if ((u1 > highThreshold) && (v1 < lowThreshold)) { 
					colorFormat = FORMAT_FOUR;
				} else if ((u1 < lowThreshold) && (v1 > highThreshold) ) {
					colorFormat = FORMAT_THREE;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Planar 4:2:0 frame: a zero luma plane, then a U plane of w*h/4 bytes set to blueValue and a
	 * zero V plane of the same size; for 640x480, U starts at 307200 and V at 384000.
	 */
	static byte[] createBlueYuvFrame(int w, int h, int blueValue) {
		int frameSize = w*h;
		byte[] outFrame = new byte[frameSize*3/2];
		
		Logger.debug(TAG, String.format("setting up first frame (full blue YUV)"));
		int u = 0;
		for(u = 0; u<frameSize; u++) {
			outFrame[u] = 0;
		}
		
		for(u = 0; u<frameSize/4; u++) {
			//Blue (now u)
			outFrame[frameSize+u] = (byte) blueValue;
			//Red (now v)
			outFrame[frameSize + frameSize/4 + u] = 0;
		}
		
		return outFrame;
	}
	
	/**
	 * The same frame in semi-planar layout: after the zero luma plane, U and V alternate in w*h/4
	 * pairs, so each even offset from w*h holds blueValue and each odd offset holds 0.
	 */
	static byte[] createBlueNv12Frame(int w, int h, int blueValue) {
		int frameSize = w*h;
		byte[] outFrame = new byte[frameSize*3/2];
		
		Logger.debug(TAG, String.format("setting up second frame (full blue NV12)"));
		int u = 0;
		for(u = 0; u<frameSize; u++) {
			outFrame[u] = 0;
		}
		
		for(u = 0; u<frameSize/4; u++) {
			//Blue (now u)
			outFrame[frameSize + u*2] = (byte) blueValue;
			//Red (now v)
			outFrame[frameSize + u*2 + 1] = 0;
		}
		
		return outFrame;
	} 
	
	/**
	 * With no settings file, 360x640 is registered as the only tested resolution, then the encoder
	 * format, line padding and color format probes run. A failure in any of them returns -1 before
	 * anything is written. The results are then saved as indented JSON, and a failure while saving
	 * is only logged, so 0 is still returned.
	 */
	static int loadOrRunTests(boolean removeSettings, CameraManager cameraManager) {
		if(!settingsFile.exists()) {
			try {
				resolutionSettings = new ArrayList<ResolutionSettings>();
				
				ResolutionSettings testedResolution = new ResolutionSettings();
				testedResolution.width = 360;
				testedResolution.height = 640;
				resolutionSettings.add(testedResolution);
				
				// background tests
				EncoderTester.detectEncoderSettings();
				
				// resolution & frame (yuv encoding) quality tests
				if (EncoderTester.testLinePadding(testedResolution.width, testedResolution.height) < 0) {
					throw new Exception("line padding test did not complete");
				}
				
				if (EncoderTester.testColorFormat() < 0) {
					throw new Exception("color format test did not complete");
				}
			} catch (Exception e) {
				Logger.debug(TAG, String.format("failed during tests: ") + e.getMessage());
				return -1;
			}
			
			Logger.debug(TAG, String.format("saving test results to settings file"));
			{ JSONObject newSettings = new JSONObject();
				try {
					newSettings.put("apiVersionUsed", Build.VERSION.SDK_INT);
					newSettings.put("colorFormat", colorFormat);
					newSettings.put("encodeColorFormat", encodeColorFormat);
					newSettings.put("useHardwareEncoder", useHardwareEncoder);
					
					JSONArray settingsArray = new JSONArray();
					for (ResolutionSettings resSettings : resolutionSettings) {
						JSONObject resolutionSettingsEntry = new JSONObject();
						resolutionSettingsEntry.put("width", resSettings.width);
						resolutionSettingsEntry.put("height", resSettings.height);
						resolutionSettingsEntry.put("hasLinePadding", resSettings.hasLinePadding);
						resolutionSettingsEntry.put("linePaddingSize", resSettings.linePaddingSize);
						resolutionSettingsEntry.put("hasPlanePadding", resSettings.hasPlanePadding);
						settingsArray.put(resolutionSettingsEntry);
					}
					newSettings.put("perResolutionSettings", settingsArray);
					
					FileOutputStream out = new FileOutputStream(settingsFile);
					Logger.debug(TAG, String.format(
							"writing to file [%s] the following json \n%s\n",
							settingsFile.getAbsolutePath(),
							newSettings.toString(4))); // <-- indent 4 spaces
					out.write(newSettings.toString(4).getBytes());
					out.close();
				} catch (JSONException e) {
					Logger.debug(TAG, String.format("Failed creating json to save settings: ") + e.getMessage());
				} catch (Exception e) {
					Logger.debug(TAG, String.format("Failed creating settings file: ") + e.getMessage());
				}
			}
		} else {
			try {
				Logger.debug(TAG, String.format("Loading codec information from settings file"));
				FileInputStream in = new FileInputStream(settingsFile);
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				in.close();
				
				String settingsJson = new String(buffer);

				Logger.debug(TAG, String.format(
						"The following json was read from [%s]: \n%s\n",
						settingsFile.getAbsolutePath(),
						settingsJson));
				
				JSONObject settings = new JSONObject(settingsJson);
				int lastTestApi = settings.getInt("apiVersionUsed");
				// A file written under an older API level is deleted and the method calls itself,
				// which now takes the no-file branch and reruns the tests.
				if(lastTestApi < Build.VERSION.SDK_INT) {
					Logger.debug(TAG, String.format(
							"Settings file has an older api version (%d in file, %d current), redoing tests...",
							lastTestApi,
							Build.VERSION.SDK_INT));
					settingsFile.delete();
					return loadOrRunTests(removeSettings, cameraManager);
				}
				
				colorFormat = settings.getInt("colorFormat");
				useHardwareEncoder = settings.getInt("useHardwareEncoder");
				encodeColorFormat = settings.getInt("encodeColorFormat");
				resolutionSettings = new ArrayList<ResolutionSettings>();
				JSONArray resolutions = settings.getJSONArray("perResolutionSettings");
				for(int i = 0; i < resolutions.length(); i++) {
					JSONObject resolutionJson = resolutions.getJSONObject(i);
					ResolutionSettings resolution = new ResolutionSettings();
					resolution.width = resolutionJson.getInt("width");
					resolution.height = resolutionJson.getInt("height");
					resolution.hasLinePadding = resolutionJson.getBoolean("hasLinePadding");
					resolution.linePaddingSize = resolutionJson.getInt("linePaddingSize");
					resolution.hasPlanePadding = resolutionJson.getBoolean("hasPlanePadding");
					resolutionSettings.add(resolution);
				}
			} catch (Exception e) {
				Logger.debug(TAG, String.format("failed reading json with settings: ") + e.getMessage());
				// Any read or parse error, including a missing key, deletes the file so that the
				// next call runs the tests again.
				settingsFile.delete();
				return -1;
			}
		}
		
		return 0;
	}
	
	static int getColorFormat() {
		return colorFormat;
	}
	
	static int getUseHardwareEncoder() {
		return useHardwareEncoder;
	}
	
	static int getEncodeColorFormat() {
		return encodeColorFormat;
	}	
	
	/**
	 * Returns the shared entry itself, so callers that set its fields change the stored settings;
	 * returns null when no entry matches both width and height.
	 */
	static ResolutionSettings findResolution(int width, int height) {
		for (ResolutionSettings rs : resolutionSettings) {
			if(rs.width == width) {
				if(rs.height == height) {
					return rs;
				}
			}
		}
		return null;
	}

	static boolean needsLinePadding(int width, int height) {
		ResolutionSettings rs = findResolution(width, height);
		return (rs != null) && (rs.hasLinePadding);
	}
	
	/**
	 * Returns -1 both for an unknown resolution and for a known one with no matched padding size.
	 */
	static int getLinePaddingSize(int width, int height) {
		ResolutionSettings rs = findResolution(width, height);
		if(rs != null) {
			return rs.linePaddingSize;
		} else {
			return -1;
		}
	}
	
	static boolean needsPlanePadding(int width, int height) {
		ResolutionSettings rs = findResolution(width, height);
		return (rs != null) && (rs.hasPlanePadding);
	}
	
	// find an encoder for the given mime type
	private static MediaCodecInfo findEncoder(String encoderType) {
		// Codecs are walked in list order, skipping decoders; the first one whose supported types
		// match encoderType case-insensitively is returned, and null is returned when none
		// matches.
		int numCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		int i;
		
		for(i = 0; i < numCodecs; i++) {
			int x;
	
			codecInfo = MediaCodecList.getCodecInfoAt(i);
			if(!codecInfo.isEncoder()) {
				continue;
			}
	
			String[] types = codecInfo.getSupportedTypes();
			for(x = 0; x < types.length; x++) {
				if(types[x].equalsIgnoreCase(encoderType)) {
					// FOUND IT!
					return codecInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the first format in the codec's own list that isSupportedColorFormat accepts, or 0
	 * when none is accepted.
	 */
	private static int findColorFormat(MediaCodecInfo codecInfo, String mimeType) {
		MediaCodecInfo.CodecCapabilities cc = codecInfo.getCapabilitiesForType(mimeType);
		int i;

		for (i = 0; i < cc.colorFormats.length; i++) {
			int cf = cc.colorFormats[i];
			if (isSupportedColorFormat(cf)) {
				return cf;
			}
		}
		Logger.info(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
		return 0;
	}

	private static boolean isSupportedColorFormat(int colorFormat) {
		switch (colorFormat) {
		// these are the formats we know how to handle for now
		case CodecCapabilities.COLOR_FormatYUV420Planar:
		case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
		case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Stores the first supported color format of the first H.264 encoder, clears
	 * useHardwareEncoder unless that format is YUV420SemiPlanar on API 16 or later, and always
	 * returns 0.
	 */
	static int detectEncoderSettings() {
		String mimeType = "video/avc"; // H.264 Advanced Video Coding

		MediaCodecInfo codecInfo = findEncoder(mimeType);
		encodeColorFormat = findColorFormat(codecInfo, mimeType);
		
		if ((encodeColorFormat != CodecCapabilities.COLOR_FormatYUV420SemiPlanar) || (Build.VERSION.SDK_INT < 16)) {
			useHardwareEncoder = 0;
		}

		return 0;
	}
}
