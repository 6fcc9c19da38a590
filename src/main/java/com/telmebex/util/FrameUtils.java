/*
 * Two pure array transforms: each returns a new, larger array, or the input itself when nothing
 * changes, and never modifies the input frame.
 */
package com.telmebex.util;

/**
 * Reshapes a YUV 4:2:0 frame (w*h luma bytes, then w*h/2 chroma bytes) to the layout an encoder
 * with padding expects. See EncoderTester for how the paddings are detected.
 */
public class FrameUtils {

	/**
	 * Chroma planes of padded encoders start on this boundary.
	 */
	private static final int PLANE_ALIGNMENT = 2048;

	/**
	 * Treats the frame as rows of w bytes (h luma rows, then h/2 chroma rows) and follows each
	 * row with padding zero bytes, so a row is w + padding bytes long in the result.
	 */
	public static byte[] addLinePadding(byte[] frame, int w, int h, int padding) {
		if (padding <= 0) {
			return frame;
		}
		// For 640x480, 460800 / 640 = 720 rows (480 luma, 240 chroma); with padding 16 the result
		// is 720 * 656 = 472320 bytes.
		int rows = frame.length / w;
		byte[] out = new byte[rows * (w + padding)];
		for (int row = 0; row < rows; row++) {
			System.arraycopy(frame, row * w, out, row * (w + padding), w);
		}
		return out;
	}

	/**
	 * Moves the chroma data so it starts at the next multiple of 2048 after the luma plane. The
	 * luma plane is the first two thirds of the frame; the gap is filled with zeros.
	 */
	public static byte[] addPlanePadding(byte[] frame) {
		int lumaSize = frame.length * 2 / 3;
		int chromaSize = frame.length - lumaSize;
		// Rounds up to a multiple of 2048: a 176x144 frame has 25344 luma bytes, so its chroma
		// moves to 13 * 2048 = 26624.
		int chromaStart = (lumaSize + PLANE_ALIGNMENT - 1) / PLANE_ALIGNMENT * PLANE_ALIGNMENT;
		// Already aligned, as with 640x480, where 307200 = 150 * 2048; the input array is
		// returned, not copied.
		if (chromaStart == lumaSize) {
			return frame;
		}
		byte[] out = new byte[chromaStart + chromaSize];
		System.arraycopy(frame, 0, out, 0, lumaSize);
		System.arraycopy(frame, lumaSize, out, chromaStart, chromaSize);
		return out;
	}
}
