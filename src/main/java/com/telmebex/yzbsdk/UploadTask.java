/*
 * Getters only, so a listener can read a task's state but cannot change it through this view.
 */
package com.telmebex.yzbsdk;

/**
 * State of one file upload as seen by an IYZBUpload.UploadListener.
 */
public interface UploadTask {
	String getTaskId();

	long getTotalSize();

	/**
	 * Bytes uploaded so far.
	 */
	long getCurrent();

	int getUploadProgress();

	int getPublishProgress();

	String getVid();

	String getThumbUrl();
}
