/*
 * Contract that FileUploadTask sends through; an implementation decides how the session details
 * are used and how each block is delivered.
 */
package com.telmebex.upload;

/**
 * Where FileUploadTask sends its blocks.
 */
public interface ChunkSink
{
    void setSession(String sessionId, String baseUrl);

    /**
     * Returns false when the block was not accepted; the upload then fails.
     */
    boolean uploadChunk(Chunk chunk);

    /**
     * Called once all blocks are sent, with the file name and the number of blocks.
     */
    void onProgress(String name, long size);
}
