/*
 * ChunkSink that sends nothing and reports every chunk as uploaded, so the upload loop goes
 * straight to completion.
 */
package com.telmebex.upload;

public class NoopChunkSink implements ChunkSink
{
    @Override
    public void setSession(String sessionId, String baseUrl)
    {

    }

    @Override
    public boolean uploadChunk(Chunk chunk)
    {
        return true;
    }

    @Override
    public void onProgress(String mediaId, long totalSize)
    {

    }
}
