/*
 * Supplies one size*3/2 test frame whose luma is 0 and whose first 2048 chroma bytes are 127, for
 * the plane padding test.
 */
package com.telmebex.streamer;

import java.util.ArrayList;
import java.util.List;

final class PlaneFrameSource extends EncoderTester.FrameSource {

	final int size;
	
	PlaneFrameSource(int size) {
		this.size = size;
	}
	
	@Override
	public List<byte[]> getFrames() {
        List<byte[]> frames = new ArrayList<byte[]>();
		byte[] outFrame = new byte[size * 3 / 2];
		
		// For a size of 230400, bytes 230400 to 232447 get 127.
		for(int i = 0; i < size * 3 / 2; i++) {
			if(i < size) {
				outFrame[i] = 0;
			} else if(i < size + 2048) {
				outFrame[i] = (byte) 127;				
			} else {
				outFrame[i] = 0;					
			}
		}
		frames.add(outFrame);
		return frames;
	}
}
