/*
 * Public mutable fields and no accessors.
 */
package com.telmebex.streamer.data;

/**
 * One camera frame waiting to be encoded. data is allocated once with the given size and reused.
 */
public class DataPacket {

	public byte[] data;
	public long timestamp;
	public boolean frontCamera;

	public DataPacket(int size, long timestamp, boolean frontCamera) {
		// A negative size throws NegativeArraySizeException; new buffers start zero-filled.
		this.data = new byte[size];
		this.timestamp = timestamp;
		this.frontCamera = frontCamera;
	}
}
