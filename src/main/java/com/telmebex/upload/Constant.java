package com.telmebex.upload;

/**
 * Upload settings.
 */
public class Constant
{
    /**
     * Seconds between two publish status queries (and before the first).
     */
    public static final int PUBLISH_POLL_TIMEOUT = 5;

    /**
     * Socket read timeout of the chunk upload, in milliseconds.
     */
    public static final int SO_TIMEOUT = 30000;

    /**
     * Block size used until the upload server's max_block_size replaces it.
     */
    public static final int DEFAULT_BLOCK_SIZE = 1024 * 1024;
}
