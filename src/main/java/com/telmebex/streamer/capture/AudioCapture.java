/*
 * Records mono 16-bit PCM from the microphone and hands each block to an AudioEncoder, stamped
 * with a time derived from the number of samples read. Callers use the shared instance from
 * getInstance and call init, then startRecording, then readLoop on a worker thread. readLoop runs
 * until another thread calls stopReading; release then stops and frees the recorder. One samples
 * array, wrapped once by buffer, is refilled on every read, so its contents change after each
 * encodeSamples call.
 */
package com.telmebex.streamer.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telmebex.streamer.encoder.AudioEncoder;

import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

//音频采集类
public class AudioCapture {
	private static AudioCapture instance = null;
	private AudioRecord recorder = null;
	//bufferSize样本大小 readCount样本个数 sampleRate采样频率
	private int bufferSize,readCount,sampleRate;
	//音频样本缓冲
	private short[] samples;
	private ShortBuffer buffer;
	private AtomicBoolean recording = new AtomicBoolean(false);
	//是否静音
	private AtomicBoolean muted = new AtomicBoolean(false);
	//音频pts(持续时间)
	private AtomicLong timestampUs = new AtomicLong();
	private long startTimeUs;
	
	private AudioCapture() {}
	//单例
	public static AudioCapture getInstance() {
		if (instance == null) {
			instance = new AudioCapture();
		}
		
		return instance;
	}
	
	public void init(int sr) {
		bufferSize = AudioRecord.getMinBufferSize(sr, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,sr,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSize);
		samples = new short[bufferSize];
		buffer = ShortBuffer.wrap(samples);
		sampleRate = sr;
	}
	
	//开始录制
	public void startRecording() {
		recorder.startRecording();
		startTimeUs = System.currentTimeMillis() * 1000;
	}
	
	//获取音频数据
	public void readLoop(AudioEncoder encoder) {
		//初始化AtomicBoolean 为true
		recording.set(true);
		long totalSamplesRead = 0;
		try {
			while (recording.get()) {
				// read blocks for data; zero or negative results are skipped, so the timestamp
				// does not advance for them.
				readCount = recorder.read(samples, 0, bufferSize);
				if (readCount > 0) {
					totalSamplesRead += readCount;
					// Time comes from the sample count, not the clock: at 44100 Hz, after 88200
					// samples this gives 2,000,000 µs.
					timestampUs.set(1000000L * totalSamplesRead / sampleRate);
					
					// Only the readCount samples just read are zeroed, and timestamps keep
					// advancing while muted.
					if (muted.get()) {
						for (int i = 0; i < readCount; i++) {
							samples[i] = 0;
						}
					}
					encoder.encodeSamples(buffer, readCount, timestampUs.get());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void stopReading() {
		// The loop sees the flag only after the current blocking read returns.
		recording.set(false);
	}

	public void release() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

}
