package com.telmebex.streamer.data;

/**
 * Element type of QueueManager's packet queue. No code reads its contents yet.
 */
public class StreamPacket {
}
