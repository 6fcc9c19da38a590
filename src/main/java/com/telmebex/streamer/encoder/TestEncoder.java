/*
 * Runs a short trial H.264 encode with MediaCodec and passes each encoded buffer to the native
 * test packet queue. The constructor creates, configures and starts the codec for the given size
 * and colour format. encodeFrames appends one synthetic frame, queues every frame with padding and
 * blocks until an output buffer appears after each, then releases the codec and removes the
 * synthetic frame. Release ends the codec, so one instance serves a single encodeFrames call.
 */
package com.telmebex.streamer.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.telmebex.streamer.EncoderTester;
import com.telmebex.streamer.FfmpegNdk;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

public class TestEncoder {

    private static final String TAG = "TestEncoder";

    private MediaCodec codec;
    private int width;
    private int height;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    public TestEncoder( int width, int height, int colorFormat) {
        try {
            codec = MediaCodec.createEncoderByType(
                    "video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.width = width;
        this.height = height;

        MediaFormat inputFormat = MediaFormat.createVideoFormat(
                "video/avc", width, height);
        inputFormat.setInteger(MediaFormat.KEY_BIT_RATE,1000 * 1000);
        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        codec.configure(inputFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);

        codec.start();

        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
    }

    /**
     * Pads the frame via EncoderTester.addPadding, then polls for an input buffer with 10 ms
     * pauses; the whole padded frame goes into one buffer.
     */
    private void queueFrame(byte[] data, long presentationTimeUs) {
        byte[] ret = EncoderTester.addPadding(data, width, height);
        int inputBufferId;
        while (true) {
            inputBufferId = codec.dequeueInputBuffer(1000);
            if (inputBufferId >= 0) {
                break;
            }
            if (inputBufferId < 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        inputBuffers[inputBufferId].clear();
        inputBuffers[inputBufferId].put(ret);

        codec.queueInputBuffer(inputBufferId, 0, ret.length, presentationTimeUs, 0);
    }

    /**
     * Busy-polls without sleeping, skipping status codes, until exactly one encoded buffer has
     * been sent.
     */
    private void drainOutput() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean done = false;

        while (done == false) {
            int outputBufferId = codec.dequeueOutputBuffer(info, 0);
            if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                continue;
            }
            if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
                continue;
            }
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue;
            }
            if (outputBufferId < 0) {
                continue;
            }

            outputBuffers[outputBufferId].position(info.offset);
            outputBuffers[outputBufferId].limit(info.size);

            FfmpegNdk.enqueueTestPacket(outputBuffers[outputBufferId], outputBuffers[outputBufferId].remaining(), 0, info.flags);

            codec.releaseOutputBuffer(outputBufferId, false);
            done = true;
        }
    }

    /**
     * The caller's list must be mutable, since it grows by one frame and shrinks again. Timestamps
     * step by 4000 µs (0, 4000, 8000, ...), and the first frame drains twice, so N caller frames
     * wait for N + 2 output buffers.
     */
    public void encodeFrames(List<byte[]>frames) {

        addRandomFrame(frames);

        int timestampUs = 0;
        boolean headerFetched = false;

        for (byte[] frame : frames) {

            queueFrame(frame, timestampUs);
            timestampUs += 4000;

            if (!headerFetched) {
                headerFetched = true;
                drainOutput();
            }

            drainOutput();
        }

        release();
        frames.remove(frames.size() - 1);
    }

    private void release() {
        codec.stop();
        codec.release();
    }

    /**
     * Builds a frame of width * height * 3 / 2 bytes (115200 for 320 x 240), with random values in
     * the first 4096 bytes and zeros after them.
     */
    private void addRandomFrame(List<byte[]> src) {
        byte[] ret = new byte[width * height * 3 / 2];
        Random random = new Random();
        for (int i = 0; i < ret.length; ++i) {
            if (i < 4 * 1024) {
                ret[i] = (byte) random.nextInt();
            } else {
                ret[i] = 0;
            }
        }
        src.add(ret);
    }
}
