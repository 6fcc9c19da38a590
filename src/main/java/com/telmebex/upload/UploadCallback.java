/*
 * Receives the server's reply to the upload-complete request for a FileUploadTask. A non-empty
 * reply is parsed for taskid, upload done is reported and publish polling starts. An empty reply,
 * an error or a failure reports upload failure, with 10004 or 10001.
 */
package com.telmebex.upload;

import android.text.TextUtils;

import com.telmebex.apihelper.JsonParserUtil;
import com.telmebex.apihelper.MyRequestCallBack;
import com.telmebex.util.Logger;

import org.json.JSONObject;

class UploadCallback extends MyRequestCallBack
{
    final FileUploadTask uploader;

    UploadCallback(FileUploadTask uploader)
    {
        this.uploader = uploader;
    }

    @Override
    public void onSuccess(Object result)
    {
        handleUploadInfo((String) result);
    }

    public void handleUploadInfo(String result)
    {
        String jsonResult = "";
        JSONObject response = null;
        // Any non-empty reply counts as success; taskid is read from a JSON object held as a
        // string inside the result info.
        if (!TextUtils.isEmpty(result))
        {
            response = JsonParserUtil.getJsonObject(result);
            jsonResult = JsonParserUtil.getResultInfo(response);
            JSONObject jsonRe = JsonParserUtil.getJsonObject(jsonResult);
            uploader.taskId = JsonParserUtil.getString(jsonRe, "taskid");
            // Done is reported before the timer starts, so listeners see onUploadDone ahead of any
            // publish callback.
            uploader.notifyUploadDone();
            uploader.startPublishTimer();
        }
        else
        {
            uploader.notifyUploadFailed(10004);
        }
    }

    @Override
    public void onError(String arg1)
    {
        super.onError(arg1);
        Logger.error(FileUploadTask.TAG, "upload failed: " + arg1);
        uploader.notifyUploadFailed(10001);
    }

    @Override
    public void onFailure(String arg1)
    {
        uploader.notifyUploadFailed(10001);
    }
}
