/*
 * Turns raw frames into H.264 packets for the native streaming layer, either through MediaCodec or
 * through the native encoder, as useMediaCodec chooses. In both modes encodeFrame scales and
 * rotates the input into scaledFrame at the size given by setSize, which must be set before start
 * because initEncoder reads it. With MediaCodec, the caller feeds input while VideoWorker drains
 * output on its own thread. The two share the codec through the bitrateChanged monitor, so a
 * bitrate change requested by setBitrate is applied by the next encodeFrame while the worker
 * waits. The native path encodes synchronously and enqueues each packet itself.
 */
package com.telmebex.streamer.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.telmebex.logging.Logger;
import com.telmebex.streamer.FfmpegNdk;
import com.telmebex.streamer.RtmpStreamer;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEncoder {

    private static final String TAG = "VideoEncoder";
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video

    /**
     * One-time flags for the native path; start does not reset them.
     */
    private boolean probeSent = false;
    private boolean headerFetched = false;

    private MediaCodec codec;
    private MediaFormat format;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private boolean useMediaCodec = false;

    private int width;
    private int height;
    private int bitrate;

    private volatile boolean running;
    private Thread worker;

    private RtmpStreamer streamer = null;

    private long frameCount = 0;

    /**
     * Receives the SPS and PPS from getSPSandPPS; setSize sizes it like a whole frame.
     */
    private byte[] headerBuffer;
    private int headerLength;

    int waitCount = 0;

    public long getFrameCount() {
        return frameCount;
    }

    private int sourceWidth;
    private int sourceHeight;
    private int alternateWidth;
    private int alternateHeight;
    private int frameRate;
    private int bitrateKbps;
    private int iFrameInterval;

    private byte[] scaledFrame;

    /**
     * Serves both as the pending-reconfiguration flag and as the monitor that serialises codec
     * access between the encoding thread and VideoWorker.
     */
    private AtomicBoolean bitrateChanged;

    private int colorFormat;

    /**
     * FIFO of input times for the native path: each frame appends its time and each successful
     * encode takes the oldest. With inputs at 0 and 40 ms, if the first call returns no data and
     * the second does, that packet is stamped 0 and 40 stays queued.
     */
    private ArrayList<Long> timestamps;
    private long firstTimestamp;
    private long lastTimestamp;

    public VideoEncoder(RtmpStreamer streamer, int sourceWidth, int sourceHeight, int alternateWidth, int alternateHeight, int frameRate, int bitrateKbps, int iFrameInterval, boolean useMediaCodec, int colorFormat) {
        this.streamer = streamer;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.alternateWidth = alternateWidth;
        this.alternateHeight = alternateHeight;
        this.frameRate = frameRate;
        this.bitrateKbps = bitrateKbps;
        this.iFrameInterval = iFrameInterval;
        bitrateChanged = new AtomicBoolean(false);
        this.useMediaCodec = useMediaCodec;
        this.colorFormat = colorFormat;

        timestamps = new ArrayList<Long>();
        firstTimestamp = 0;
        lastTimestamp = 0;
    }

    /**
     * A frame at this size needs width * height * 3 / 2 bytes, 460800 for 640 x 480. scaledFrame
     * receives the scaled input and, in the native path, the encoded output.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        scaledFrame = new byte[this.width * this.height * 3 / 2];

        headerBuffer = new byte[this.width * this.height * 3 / 2];
    }

    /**
     * bitrate is in kbit/s. With MediaCodec only the flag is set, and the codec is rebuilt at the
     * next encodeFrame; the native encoder is updated at once.
     */
    public void setBitrate(int bitrate, int framerate) {
        this.bitrate = bitrate;
        bitrateChanged.set(true);
        Logger.info("BitrateDebug", "Setting new bitrate" + bitrate + ", fps = " + framerate);

        if (!useMediaCodec) {
            FfmpegNdk.updateVideoBitrate(bitrate, framerate);
        }
    }

    /**
     * Stopping and reconfiguring makes the old buffer arrays invalid, so both are fetched again
     * before the worker resumes; flush discards frames queued before it.
     */
    private void reconfigureEncoder() {

        // The worker drains output under the same lock, so the codec is never stopped under it.
        // Clears the flag inside the lock before notifying, so the woken worker's loop sees false
        // and resumes.
        synchronized (bitrateChanged) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
            codec.flush();
            codec.stop();
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            bitrateChanged.set(false);
            bitrateChanged.notify();
        }

    }

    /**
     * The codec or native encoder is built before running turns true, and a worker exists only in
     * MediaCodec mode.
     */
    public void start() {
        frameCount = 0;
        initEncoder();
        running = true;
        if (useMediaCodec) {
            worker = new Thread(new VideoWorker(), "MCS: video");
            worker.start();
        }
    }

    /**
     * The notify, made under the monitor, wakes a worker that is waiting on bitrateChanged.
     */
    public void stop() {
        running = false;

        synchronized (bitrateChanged) {
            bitrateChanged.notify();
        }

    }

    /**
     * Call after stop: the join returns once the worker sees running false, and only then is the
     * codec released and the frame buffers dropped.
     */
    public void finish() throws InterruptedException {
        
        if (useMediaCodec) {
            if (worker.isAlive()) {
                worker.join();
            }
            releaseCodec();
        }

        if (scaledFrame != null) {
            scaledFrame = null;
        }

        if (headerBuffer != null) {
            headerBuffer = null;
        }

        if (timestamps != null) {
            timestamps.clear();
            timestamps = null;
        }
    }

    public void setAlternateSize(int width, int height) {
        alternateWidth = width;
        alternateHeight = height;
    }

    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    /**
     * bitrateKbps becomes bit/s for MediaCodec, so 500 gives 500000; the native encoder takes kbps
     * directly, and a negative result is only logged.
     */
    private void initEncoder() {
        if (useMediaCodec) {
            try {
                codec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }

            format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrateKbps * 1000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } else {
            int result = FfmpegNdk.initH264Encoder(width, height, bitrateKbps, frameRate, iFrameInterval);
            if (result < 0) {
                Logger.info("StreamDebug", "Init encoder failed");
            }
        }
    }

    private void releaseCodec() {
        if (codec != null) {
            codec.flush();
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    /**
     * Each poll-and-handle step runs under bitrateChanged and first waits while a reconfiguration
     * is pending, so the worker never touches the codec while it is rebuilt.
     */
    private class VideoWorker implements Runnable {
        private boolean probeDone = false;

        @Override
        public void run() {
            Thread.currentThread().setName("VideoWorker");
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (running) {
                    boolean outputOccurred;
                    synchronized (bitrateChanged) {
                        if (bitrateChanged.get()) {
                            while (bitrateChanged.get()) {
                                try {
                                    bitrateChanged.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        int outputBufferId = codec.dequeueOutputBuffer(info, 0);
                        outputOccurred = outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER;

                        if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                        } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // a format change needs no action here
                        } else if (outputBufferId >= 0) {
                            outputBuffers[outputBufferId].position(info.offset);
                            outputBuffers[outputBufferId].limit(info.size);

                            // The first encoded buffer goes only to setVideoProbeData with the
                            // bitrate and size, and is not enqueued.
                            if (!probeDone) {
                                probeDone = true;
                                FfmpegNdk.setVideoProbeData(outputBuffers[outputBufferId], info.offset, info.size, bitrateKbps, width, height);
                                if (streamer != null) {
                                    streamer.onFirstVideoPacket();
                                }
                            } else {
                                if (streamer != null && streamer.isRunning()) {
                                    // Timestamps go out in milliseconds and the codec flags are
                                    // passed unchanged; the native counter, not frameCount, counts
                                    // these frames.
                                    FfmpegNdk.enqueuePacket(outputBuffers[outputBufferId], outputBuffers[outputBufferId].remaining(), 0, info.flags, info.presentationTimeUs / 1000);
                                    FfmpegNdk.incFrameCounter();
                                }
                            }

                            codec.releaseOutputBuffer(outputBufferId, false);
                        }
                    }

                    // Sleeps only when the codec had nothing; an interrupt ends the worker.
                    if (!outputOccurred) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            } catch (IllegalStateException ec) {
                // codec failures end the worker silently
            } catch (BufferUnderflowException be) {
                // codec failures end the worker silently
            }
        }
    }

    /**
     * Applies a pending bitrate change on the calling thread before feeding, then waits up to
     * about 600 ms for running.
     */
    private void encodeMediaCodecFrame(byte[] frame, long presentationTimeUs, boolean front) throws InterruptedException {
        if (bitrateChanged.get()) {
            reconfigureEncoder();
        }

        waitCount = 0;
        while (!running) {
            Thread.sleep(100);
            waitCount++;
            if (waitCount > 5) {
                return;
            }
        }

        // Front frames are read at the alternate size and all others at the source size, both
        // scaled into scaledFrame at width x height; a non-positive result skips the frame.
        if (frame != null) {
            int ret = 0;
            if (front) {
                ret = FfmpegNdk.scaleAndRotateFrameOnly(frame, alternateWidth, alternateHeight, 1, scaledFrame,
                        width, height, 1, 0);
            } else {
                ret = FfmpegNdk.scaleAndRotateFrameOnly(frame, sourceWidth, sourceHeight, 1, scaledFrame,
                        width, height, 1, 1);
            }
            if (ret <= 0) {
                Logger.info("ScaleDebug", "raw video data resize failed");
                return;
            }
        }

        // without a new frame the previously scaled frame is encoded again
        bytesRemaining = scaledFrame.length;

        while (running && bytesRemaining > 0) {
            // set up input buffer
            while ((inputIndex = codec.dequeueInputBuffer(1000)) < 0) {
                if (!running) {
                    return;
                }
                Thread.sleep(100);
            }

            inputBuffers[inputIndex].clear();
            bufferPosition = inputBuffers[inputIndex].position();
            bufferRemaining = inputBuffers[inputIndex].remaining();
            chunkSize = Math.min(bufferRemaining, bytesRemaining);

            // A frame is never split: an input buffer smaller than the whole frame is returned
            // empty, and another is tried after 10 ms.
            if (chunkSize < bytesRemaining) {
                codec.queueInputBuffer(inputIndex, bufferPosition, 0, 0, 0);
                Thread.sleep(10);
                continue;
            } else {
                // chunkSize equals bytesRemaining here, so one queued buffer ends the loop.
                inputBuffers[inputIndex].put(scaledFrame, 0, scaledFrame.length);
                codec.queueInputBuffer(inputIndex, bufferPosition, chunkSize, presentationTimeUs, 0);
                bytesRemaining -= chunkSize;
            }
        }
    }

    /**
     * Native path: the first call fetches SPS/PPS and sends them as probe data. Each frame is then
     * scaled and encoded in one native call, which returns the packet length in scaledFrame.
     */
    private void encodeSoftwareFrame(byte[] frame, long presentationTimeUs, boolean front) throws InterruptedException {
        waitCount = 0;
        while (!running) {
            Thread.sleep(100);
            waitCount++;
            if (waitCount > 5) {
                return;
            }
        }

        if (!headerFetched) {
            headerLength = FfmpegNdk.getSPSandPPS(headerBuffer);
            headerFetched = true;
        }

        if (!probeSent) {
            probeSent = true;
            FfmpegNdk.setVideoProbeDataRawBuffer(headerBuffer, 0, headerLength, bitrateKbps, width, height);
            if (streamer != null) {
                streamer.onFirstVideoPacket();
            }
        }

        if (frame != null) {

            if (firstTimestamp == 0) {
                firstTimestamp = presentationTimeUs;
            }
            timestamps.add(presentationTimeUs);

            int ret = 0;
            int needRotation = 0;

            // Only whether rotation is nonzero is passed, not the angle.
            if (rotation == 0) {
                needRotation = 0;
            } else {
                needRotation = 1;
            }

            if (front) {
                ret = FfmpegNdk.scaleAndRotateFrame(frame, alternateWidth, alternateHeight, needRotation,
                        scaledFrame, width, height, 0, 0, presentationTimeUs);
            } else {
                ret = FfmpegNdk.scaleAndRotateFrame(frame, sourceWidth, sourceHeight, needRotation,
                        scaledFrame, width, height, 0, 1, presentationTimeUs);
            }

            if (ret > 0) {
                boolean keyframe = false;
                // Keyframe detection looks only at the fifth byte of the encoded output.
                if (scaledFrame[4] == 0x65) {
                    keyframe = true;
                }

                if (timestamps.size() > 0) {
                    lastTimestamp = timestamps.get(0);
                    timestamps.remove(0);
                }

                if (streamer != null && streamer.isRunning()) {

                    // frameCount counts only frames enqueued while the streamer runs.
                    FfmpegNdk.enqueuePacketRawBuffer(scaledFrame, ret, 0, keyframe ? 1 : 0, lastTimestamp);
                    frameCount++;
                }
            } else {
                Logger.error("StreamDebug", "raw video data resize failed");
            }
        }
    }

    /**
     * With MediaCodec a null frame re-encodes the last scaled frame, while the native path only
     * does its one-time header and probe work.
     */
    public void encodeFrame(byte[] frame, long presentationTimeUs, boolean front) throws InterruptedException {
        if (useMediaCodec) {
            encodeMediaCodecFrame(frame, presentationTimeUs, front);
        } else {
            encodeSoftwareFrame(frame, presentationTimeUs, front);
        }
    }

    /**
     * Read only by the native path.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private int rotation;

    /**
     * Per-call state of encodeMediaCodecFrame, kept as fields.
     */
    int inputIndex;
    int bufferPosition;
    int bufferRemaining;
    int chunkSize;
    int bytesRemaining;
}
