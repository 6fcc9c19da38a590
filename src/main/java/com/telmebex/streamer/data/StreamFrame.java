package com.telmebex.streamer.data;

/**
 * Element type of QueueManager's frame queue. No code reads its contents yet.
 */
public class StreamFrame {
}
