/*
 * Uploads a file in fixed-size chunks on a background thread, then tracks the server-side publish
 * that follows. The constructor opens the file and gives the session to the ChunkSink. start()
 * launches ChunkUploader, which reads each chunk by offset, hashes it, sends it and reports
 * progress. After the last chunk, completeUpload asks the server to close the session, and
 * UploadCallback then sets taskId and starts the publish poll timer. Package-private fields are
 * written by UploadCallback and PublishCallback, and listener calls come from the reader thread
 * and from these callbacks.
 */
package com.telmebex.upload;

import android.content.Context;

import com.telmebex.apihelper.ApiHelper;
import com.telmebex.util.FileHelper;
import com.telmebex.util.Logger;
import com.telmebex.yzbsdk.IYZBUpload;
import com.telmebex.yzbsdk.UploadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Timer;

public class FileUploadTask implements UploadTask
{
    /**
     * This tag is shared with UploadCallback and PublishCallback for their log lines.
     */
    static final String TAG = ChunkUploader.class.getSimpleName();

    private static final int STATE_IDLE = 0;
    private static final int STATE_UPLOADING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_FAILED = 3;

    Context context;
    private String serverUrl;
    private String sessionId;
    private File file;
    private RandomAccessFile fileAccess;
    private long fileSize;
    private int blockSize;
    /**
     * These fields and the publish fields below are package-private because UploadCallback and
     * PublishCallback write them directly.
     */
    String taskId;
    String vid;
    String thumbUrl;
    String uploadUrl;
    String uploadToken;

    /**
     * uploading only feeds isUploading and the listener state; the chunk loop is governed by
     * running, which only cancel() clears.
     */
    private boolean uploading = false;
    private IYZBUpload.UploadListener listener;
    private Thread readThread;
    private long uploadedBytes;

    int publishProgress = 0;
    /**
     * Stays -1 until polling reports a status; PublishCallback then sets 0 while publishing, 1 on
     * failure and 2 when done.
     */
    int publishStatus = -1;

    private ChunkSink uploader = new HttpChunkUploader();
    private Timer timer = null;
    /**
     * volatile because cancel() clears it from another thread while the reader thread keeps
     * checking it between chunks.
     */
    private volatile boolean running = false;

    public FileUploadTask(File file, String sessionId, String serverUrl, int blockSize,
                    Context context)
    {
        this.file = file;
        // The size is captured once for progress, while getChunkCount reads file.length() again on
        // every call.
        this.fileSize = file.length();
        this.sessionId = sessionId;
        this.serverUrl = serverUrl;
        this.blockSize = blockSize;
        this.context = context;
        try
        {
            // If opening fails, fileAccess stays null; the reader thread then reports failure
            // 10001 as soon as it starts.
            fileAccess = new RandomAccessFile(file, "r");
            fileAccess.seek(0);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        uploader.setSession(sessionId, serverUrl);
    }

    public void setUploadListener(IYZBUpload.UploadListener l)
    {
        this.listener = l;
    }

    public void setPublishParams(String url, String token)
    {
        this.uploadUrl = url;
        this.uploadToken = token;
    }

    public void start()
    {
        startUpload();
    }

    public void pause()
    {
        uploading = false;
    }

    /**
     * The caller blocks in joinReadThread until the current chunk finishes and the loop sees
     * running cleared; only then is cancellation reported.
     */
    public void cancel()
    {
        uploading = false;
        running = false;
        joinReadThread();
        notifyUploadCancelled();
    }

    public boolean isUploading()
    {
        return uploading;
    }

    public int getTaskStatus(String taskId)
    {
        if (taskId.equals(this.taskId))
        {
            return publishStatus;
        }
        return -1;
    }

    private void joinReadThread()
    {
        try
        {
            if (readThread != null && readThread.isAlive())
            {
                Logger.info(TAG, "stop upload: joining mReadThread");
                readThread.join();
                readThread = null;
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each start resets uploadedBytes and begins again from chunk 0; nothing resumes from an
     * earlier position.
     */
    private void startUpload()
    {
        uploadedBytes = 0;
        notifyUploading();
        running = true;
        readThread = new Thread(new ChunkUploader());
        readThread.start();
    }

    public class ChunkUploader implements Runnable
    {
        @Override
        public void run()
        {
            int count = getChunkCount();
            if (fileAccess == null)
            {
                Logger.error(TAG, "file cannot be opened, just notify failed");
                notifyUploadFailed(10001);
                return;
            }
            int i = 0;
            // i advances only after a non-final chunk succeeds; the last chunk triggers
            // completeUpload, and a rejected chunk reports failure, and either one ends the loop.
            while (running && i < count)
            {
                Chunk chunk = readChunk(i);
                if (chunk == null)
                {
                    // retry the same chunk after a short pause
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    continue;
                }
                Logger.debug(TAG, "upload file: " + chunk.getName());
                if (!uploader.uploadChunk(chunk))
                {
                    Logger.error(TAG, "upload failed, just notify failed");
                    notifyUploadFailed(10001);
                    // The rejected chunk's bytes are saved as badhash in the app cache directory
                    // before the loop stops.
                    FileHelper.writeBytes(chunk.getData(), new File(context.getCacheDir(), "badhash").getPath());
                    break;
                }
                else
                {
                    // The actual chunk length is added, so the short last chunk brings the total
                    // to exactly the file size.
                    uploadedBytes += chunk.getData().length;
                    notifyUploading();
                    if (i == count - 1)
                    {
                        completeUpload();
                        break;
                    }
                }
                i++;
            }
        }
    }

    /**
     * Example: with blockSize 1024 and a 2500-byte file, chunks start at 0, 1024 and 2048, and the
     * last read returns 452 bytes, so buf is trimmed to 452.
     */
    private Chunk readChunk(int i)
    {
        Chunk c = new Chunk();
        byte[] buf = new byte[blockSize];
        // Multiplying as long keeps offsets past 2 GB from overflowing int.
        long offset = (long) ((long) i * (long) blockSize);
        try
        {
            fileAccess.seek(offset);
            int n = fileAccess.read(buf);
            if (n != blockSize)
            {
                buf = Arrays.copyOf(buf, n);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        c.setData(buf);
        c.setIndex(i);
        // The name is the file name plus the index, for example clip.mp4.2.
        c.setName(file.getName() + "." + i);
        // The hash is taken from the trimmed buffer, so it covers exactly the bytes sent as len.
        String hash = FileHelper.hashBytes(buf);
        c.setHash(hash);
        return c;
    }

    /**
     * Only the first call schedules; later calls do nothing until stopTimer clears timer.
     * StatusPollTask first runs after PUBLISH_POLL_TIMEOUT seconds and then repeats at that
     * interval.
     */
    final void startPublishTimer()
    {
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(new StatusPollTask(this), Constant.PUBLISH_POLL_TIMEOUT * 1000,
                            Constant.PUBLISH_POLL_TIMEOUT * 1000);
        }
    }

    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

    }

    private void notifyUploading()
    {
        if (listener != null)
        {
            listener.onUploading(this);
        }
    }

    /**
     * Failure and both publish end states stop the poll timer, so no more status requests are
     * scheduled.
     */
    final void notifyUploadFailed(int error)
    {
        stopTimer();
        if (listener != null)
        {
            listener.onUploadFailed(this, error);
        }
    }

    final void notifyUploadDone()
    {
        pause();
        uploading = false;
        if (listener != null)
        {
            listener.onUploadDone(this);
        }
    }

    private void notifyUploadCancelled()
    {
        if (listener != null)
        {
            listener.onUploadCancelled(this);
        }
    }

    /**
     * Sets uploading back to true, so isUploading stays true while the server is still publishing.
     */
    final void notifyPublishing()
    {
        uploading = true;
        if (listener != null)
        {
            listener.onPublishing(this);
        }
    }

    final void notifyPublishFailed(int error)
    {
        stopTimer();
        if (listener != null)
        {
            listener.onPublishFailed(this, error);
        }
    }

    final void notifyPublishDone()
    {
        stopTimer();
        if (listener != null)
        {
            listener.onPublishDone(this);
        }
    }

    /**
     * Gives the sink the total chunk count, then asks the server to finish the session with a hash
     * of the whole file; UploadCallback handles the reply.
     */
    private void completeUpload()
    {
        uploader.onProgress(file.getName(), getChunkCount());
        ApiHelper.getInstance(context).uploadComplete(serverUrl, sessionId, FileHelper.hashFile(file),
                        new UploadCallback(this));
    }

    protected int getChunkCount()
    {
        long fileLen = file.length();
        // This is the ceiling of length divided by blockSize: 2500 bytes with blockSize 1024 gives
        // 2 + 1 = 3 chunks, while 2048 gives exactly 2.
        int blocks = (int) (fileLen / blockSize + (fileLen % blockSize == 0 ? 0 : 1));
        return blocks;
    }

    @Override
    public String getTaskId()
    {
        return taskId;
    }

    @Override
    public long getTotalSize()
    {
        return fileSize;
    }

    @Override
    public long getCurrent()
    {
        return uploadedBytes;
    }

    @Override
    public int getUploadProgress()
    {
        // Integer percentage: 1024 of 2500 bytes gives 102400 / 2500 = 40.
        return (int) (uploadedBytes * 100 / fileSize);
    }

    @Override
    public int getPublishProgress()
    {
        return publishProgress;
    }

    @Override
    public String getVid()
    {
        return vid;
    }

    @Override
    public String getThumbUrl()
    {
        return thumbUrl;
    }
}
