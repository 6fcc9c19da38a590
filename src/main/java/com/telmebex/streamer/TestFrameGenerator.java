/*
 * Static-only helper; its private constructor prevents instances.
 */
package com.telmebex.streamer;

/**
 * Test image for the line padding test.
 */
final class TestFrameGenerator {

	private TestFrameGenerator() {
	}

	/**
	 * A w x h YUV 4:2:0 frame whose luma is a horizontal ramp from 0 to 255 across each line, so
	 * reading it with a wrong line stride shifts the ramp and shows up as a large difference.
	 * Chroma is neutral 128.
	 */
	static byte[] scaleToFrame(int w, int h) {
		int frameSize = w * h;
		byte[] frame = new byte[frameSize * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Math.max keeps w == 1 from dividing by zero. For w = 640, x = 320 gives 81600 /
				// 639 = 127 and x = 639 gives 255.
				frame[y * w + x] = (byte) (x * 255 / Math.max(1, w - 1));
			}
		}
		for (int i = frameSize; i < frame.length; i++) {
			frame[i] = (byte) 128;
		}
		return frame;
	}
}
