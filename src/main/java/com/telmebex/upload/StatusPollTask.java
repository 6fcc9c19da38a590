/*
 * run reads the task's fields afresh on each tick and passes a new PublishCallback holding this
 * timer task, which is how the reply can stop further polling.
 */
package com.telmebex.upload;

import com.telmebex.apihelper.ApiHelper;

import java.util.TimerTask;

/**
 * Publish timer of a finished upload: each run asks the server for the publish status of the
 * task; PublishCallback updates the task and stops the timer once publishing ended.
 */
class StatusPollTask extends TimerTask
{
    /**
     * Read here, never changed.
     */
    final FileUploadTask task;

    StatusPollTask(FileUploadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        // uploadUrl and uploadToken hold the app key and secret (setPublishParams)
        ApiHelper.getInstance(task.context).getPublishStatus(task.uploadUrl, task.uploadToken, task.taskId,
                        new PublishCallback(this));
    }
}
