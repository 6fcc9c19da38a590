/*
 * Handles each reply from the publish-status poll and copies the result onto the owning
 * FileUploadTask through the poller's task. Status 3 stores the vid and thumbnail, sets progress
 * to 100 and ends publishing. Status 2 or 0 ends it as failure 10002, and any other value reports
 * that publishing is still under way. A transport failure ends it with 10001 and an error reply
 * with 10004.
 */
package com.telmebex.upload;

import com.telmebex.apihelper.MyRequestCallBack;
import com.telmebex.apihelper.bean.PublishInfoEntity;
import com.telmebex.util.Logger;

class PublishCallback extends MyRequestCallBack
{
    final StatusPollTask poller;

    PublishCallback(StatusPollTask poller)
    {
        this.poller = poller;
    }

    @Override
    public void onSuccess(Object entity)
    {
        handlePublishInfo((PublishInfoEntity) entity);
    }

    public void handlePublishInfo(PublishInfoEntity entity)
    {
        // The done and failure branches call notifiers that stop the poll timer, while the
        // publishing branch leaves it running for the next poll.
        int status = entity.getStatus();
        if (status == 3)
        {
            poller.task.vid = entity.getVid();
            poller.task.thumbUrl = entity.getThumb_url();
            poller.task.publishProgress = 100;
            poller.task.publishStatus = 2;
            poller.task.notifyPublishDone();
        }
        else if (status == 2 || status == 0)
        {
            poller.task.publishStatus = 1;
            poller.task.notifyPublishFailed(10002);
        }
        else
        {
            poller.task.publishStatus = 0;
            poller.task.notifyPublishing();
        }
    }

    @Override
    public void onFailure(String arg1)
    {
        poller.task.notifyPublishFailed(10001);
    }

    @Override
    public void onError(String arg1)
    {
        super.onError(arg1);
        Logger.error(FileUploadTask.TAG, "publish error: " + arg1);
        poller.task.notifyPublishFailed(10004);
    }
}
