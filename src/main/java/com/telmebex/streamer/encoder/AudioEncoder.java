/*
 * Encodes mono 16-bit PCM to AAC with MediaCodec and hands the packets to the native streaming
 * layer. initCodec must succeed first. encodeSamples, called by the producer, copies samples into
 * codec input buffers, while start() launches AudioWorker, which drains output on its own thread.
 * The first encoded buffer goes to setAudioProbeData and triggers onFirstAudioPacket; later ones
 * go to enqueuePacket with a millisecond timestamp while the streamer runs. stop() clears the
 * running flag that both sides poll, and awaitWorker then joins the worker and releases the codec.
 */
package com.telmebex.streamer.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.telmebex.logging.Logger;
import com.telmebex.streamer.FfmpegNdk;
import com.telmebex.streamer.RtmpStreamer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class AudioEncoder {

    private static final String TAG = "AudioEncoder";

    private MediaCodec codec;
    private int sampleRate;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private volatile boolean running;
    private Thread worker;

    /**
     * Millisecond time of the last enqueued packet, written on the worker thread.
     */
    private long lastTimestamp = 0;

    private RtmpStreamer streamer = null;
    /**
     * Counts enqueued packets; the probe buffer is not included.
     */
    private long packetCount = 0;

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public long getPacketCount() {
        return packetCount;
    }

    public AudioEncoder(RtmpStreamer streamer, int sampleRate) {
        this.streamer = streamer;
        this.sampleRate = sampleRate;
    }

    public void start() {
        packetCount = 0;
        running = true;
        worker = new Thread(new AudioWorker(), "MCS: audio");
        worker.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * Releasing only after the join keeps the codec alive while the worker may still be dequeuing
     * from it.
     */
    public void awaitWorker() throws InterruptedException {
        if (worker != null) {
            Logger.debug(TAG, "---start method joinAudioWorker-----");
            if (worker.isAlive()) {
                worker.join();
            }
            Logger.debug(TAG, "---end method joinAudioWorker-----");
        }
        releaseCodec();
    }

    public boolean initCodec() {
        try {
            codec = MediaCodec.createEncoderByType(
                    "audio/mp4a-latm");
            MediaFormat inputFormat = MediaFormat.createAudioFormat(
                    "audio/mp4a-latm", sampleRate, 1);
            inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
            inputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            int aacProfile = 2;
            inputFormat.setInteger("aac-profile", aacProfile);
            codec.configure(inputFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);

            codec.start();

            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Failed to init aac encoder");
            return false;
        }
    }

    /**
     * codec becomes null only when stop and release both succeed; the release message is logged
     * either way.
     */
    private void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
                codec = null;
            } catch (Exception e) {
                Logger.error(TAG, "failed to release audio encoder: " + e.getMessage());
            }
            Logger.info(TAG, "media codec objects released");
        }
    }

    /**
     * Index of the input buffer being filled, shared by dequeueInputCapacity and encodeSamples.
     */
    int inputIndex;

    /**
     * Reports an input buffer's capacity in 16-bit samples: it waits for a free buffer, halves its
     * byte count and queues the buffer back empty, so an 8192-byte buffer gives 4096. Returns 0
     * when no codec exists.
     */
    public int dequeueInputCapacity() throws Exception {
        if (codec == null) {
            return 0;
        }
        while ((inputIndex = codec.dequeueInputBuffer(1000)) < 0) {
            Thread.sleep(10);
        }

        inputBuffers[inputIndex].clear();
        int capacity = (inputBuffers[inputIndex].remaining() / 2);
        // hand the buffer back to the codec without data
        codec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
        return capacity;
    }

    int bufferPosition;

    int bufferRemaining;

    int chunkSize;

    int writeOffset;

    int spareCount;

    int waitCount;

    /**
     * Waits up to about 600 ms (six 100 ms sleeps) for running, then splits samples * 2 bytes over
     * as many input buffers as needed, all stamped with the same timestamp. For 3000 samples and
     * 4096-byte buffers the chunks are 4096 and 1904 bytes.
     */
    public void encodeSamples(ShortBuffer buffer, int samples, long timestamp) throws InterruptedException {
        waitCount = 0;
        while (!running) {
            Thread.sleep(100);
            waitCount++;
            if (waitCount > 5) {

                return;
            }
        }
        writeOffset = 0;
        int bytesLeft = samples * 2;

        while (running && bytesLeft > 0) {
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
            chunkSize = Math.min(bufferRemaining, bytesLeft);

            // The ShortBuffer is indexed in samples while the offsets are in bytes, hence the
            // halving; a writeOffset of 4096 bytes starts at sample 2048.
            buffer.position(writeOffset / 2);
            buffer.limit((writeOffset + chunkSize) / 2);
            inputBuffers[inputIndex].asShortBuffer().put(buffer);
            codec.queueInputBuffer(inputIndex, bufferPosition, chunkSize, timestamp, 0);
            writeOffset = writeOffset + chunkSize;
            bytesLeft -= chunkSize;
        }
    }

    private class AudioWorker implements Runnable {

        private boolean probeDone = false;

        @Override
        public void run() {
            try {
                Logger.info(TAG, String.format("AudioWorker: started"));
                MediaCodec.BufferInfo aBufferInfo = new MediaCodec.BufferInfo();
                while (running) {
                    int outputBufIndex = codec.dequeueOutputBuffer(aBufferInfo, 0);
                    // Any status except try-again, including buffers-changed, counts as output, so
                    // the loop polls again without sleeping.
                    boolean outputOccurred = outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER;

                    if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec.getOutputBuffers();

                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger.info(TAG, String.format("output format changed for audio"));

                    } else if (outputBufIndex < 0) {
                        if (outputOccurred) {
                            Logger.info(TAG, String.format("unexpected result for audio: %d", outputBufIndex));
                        }
                    } else {
                        // Restricts the buffer to the encoded bytes so remaining() is the packet
                        // size.
                        outputBuffers[outputBufIndex].position(aBufferInfo.offset);
                        outputBuffers[outputBufIndex].limit(aBufferInfo.offset + aBufferInfo.size);

                        // The first encoded buffer is used only as probe data and is never
                        // enqueued.
                        if (!this.probeDone) {
                            this.probeDone = true;
                            FfmpegNdk.setAudioProbeData(outputBuffers[outputBufIndex], aBufferInfo.offset, aBufferInfo.size, 128000);
                            if (streamer != null) {
                                streamer.onFirstAudioPacket();
                            }
                        } else {
                            if (streamer != null && streamer.isRunning()) {
                                // Microseconds to milliseconds: 1,024,000 µs becomes 1024.
                                lastTimestamp = aBufferInfo.presentationTimeUs / 1000;
                                FfmpegNdk.enqueuePacket(outputBuffers[outputBufIndex], outputBuffers[outputBufIndex].remaining(), 1, 0, lastTimestamp);
                                packetCount++;
                            }
                        }

                        // Every dequeued buffer is returned, forwarded or not, so the codec can
                        // reuse it.
                        codec.releaseOutputBuffer(outputBufIndex, false);
                    }

                    if (!outputOccurred) {
                        try {
                            Thread.sleep(10);

                        } catch (InterruptedException e) {
                            Logger.info(TAG, String.format("mediaCodecWorker interrupted: %s", e));
                            break;
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // Codec state or buffer errors end the worker, which lets awaitWorker's join
                // return.
                Logger.info(TAG, String.format("failure during buffer reading: %s", e));
                e.printStackTrace();
            } catch (BufferUnderflowException e) {
                Logger.info(TAG, String.format("buffer underflow while reading: %s", e));
                e.printStackTrace();
            } finally {
                Logger.info(TAG, String.format("AudioWorker: stopped"));
            }

            Logger.debug(TAG, "AudioWorker has finished");
        }
    }
}
