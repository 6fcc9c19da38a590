/*
 * Holds two bounded first-in-first-out hand-off queues behind one lazily created shared instance:
 * up to 100 stream packets and up to 5 frames. Producers offer items, and offers are accepted only
 * while setEnabled(true) is in effect. Consumers poll items out. When an offer lands on an empty
 * queue, that queue's listener gets onReady, so the consumer is woken once per batch rather than
 * once per item. onReady is called without a null check, so each listener is expected to be set
 * before the first enabled offer.
 */
package com.telmebex.streamer.queue;

import com.telmebex.streamer.data.StreamFrame;
import com.telmebex.streamer.data.StreamPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueueManager {
	private static final String TAG = "QueueManager";
	private static QueueManager instance;
	private QueueListener bufferListener;
	private QueueListener frameListener;
	/**
	 * Both flags start false, so every offer is rejected until setEnabled(true) is called.
	 */
	private AtomicBoolean packetsEnabled = new AtomicBoolean(false); 
	private AtomicBoolean framesEnabled = new AtomicBoolean(false); 
	
	private BlockingQueue<StreamPacket> packets;
	private BlockingQueue<StreamFrame> frames;
	
	private QueueManager() { 
		// Bounded queue: once it is full, offer returns false and the packet is dropped instead of
		// blocking the producer.
		packets = new LinkedBlockingQueue<StreamPacket>(100);
		frames = new LinkedBlockingQueue<StreamFrame>(5);
	}
	
	public static QueueManager getInstance() {
		if (instance == null) { 
			instance = new QueueManager(); 
		}	
		return instance;
	}
	
	public void setEnabled(boolean enable) {
		packetsEnabled.set(enable);
		framesEnabled.set(enable);
	}
	
	public void setListener(QueueListener listener) {
		this.bufferListener = listener; 
	}
	
	public void setFrameListener(QueueListener listener) {
		this.frameListener = listener; 
	}
	
	/**
	 * Returns false if offers are disabled or the queue is full. On an empty queue the packet is
	 * queued before onReady fires, so the consumer's first poll finds it.
	 */
	public boolean offerPacket(StreamPacket packet) { 
		if (packetsEnabled.get()) {
			// notify the listener only when the queue goes from empty to non-empty
			if (packets.isEmpty()) {
				packets.offer(packet);
				bufferListener.onReady();
				return true;
			}
			
			return packets.offer(packet);
		}
		
		return false;
	}
	
	public boolean offerFrame(StreamFrame frame) { 
		if (framesEnabled.get()) {
			if(frames.isEmpty()) { 
				frames.offer(frame);
				frameListener.onReady();
				return true;
			} 
			
			return frames.offer(frame);
		}
			
		return false;
	}
	
	/**
	 * Non-blocking: returns null when nothing is waiting.
	 */
	public StreamPacket pollPacket() { 
		return packets.poll();
	}
	
	public StreamFrame pollFrame() { 
		return frames.poll();
	}
	
	/**
	 * After clearing, the next accepted offer sees an empty queue and fires onReady again.
	 */
	public void clearFrames() { 
		frames.clear();
	}
	
	public void clearPackets() { 
		packets.clear();
	}
		
	public interface QueueListener {
		void onReady();
		void onFlush();
		void onDrain();
	}
}
