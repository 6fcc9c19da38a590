/*
 * Builds both frames anew on every getFrames call through EncoderTester's static helpers. Nothing
 * is cached, so each call allocates two full 640x480 frames and callers may modify them freely.
 */
package com.telmebex.streamer;

import java.util.ArrayList;
import java.util.List;

/**
 * The two 640x480 frames of the color format test: the first all blue in planar YUV layout, the
 * second all blue in NV12 layout. Blue is 127, so a frame read in the other layout gives U and V
 * sums of about half, the middle band testColorFormat looks for.
 */
final class ColorFrameSource extends EncoderTester.FrameSource {

	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;
	private static final int BLUE = 127;

	@Override
	public List<byte[]> getFrames() {
		List<byte[]> frames = new ArrayList<byte[]>();
		frames.add(EncoderTester.createBlueYuvFrame(WIDTH, HEIGHT, BLUE));
		frames.add(EncoderTester.createBlueNv12Frame(WIDTH, HEIGHT, BLUE));
		return frames;
	}
}
