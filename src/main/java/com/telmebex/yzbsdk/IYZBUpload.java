/*
 * InitListener reports the outcome of opening an upload session. UploadListener follows one task
 * through uploading and then publishing; each stage ends in done or failed, and uploading can also
 * end in cancelled.
 */
package com.telmebex.yzbsdk;

/**
 * Listeners of YZBUpload.
 */
public interface IYZBUpload {

	interface InitListener {
		/**
		 * sid is the upload session id.
		 */
		void onSuccess(String sid);

		/**
		 * code is one of the YzbErrorManager codes.
		 */
		void onFiled(int code);
	}

	interface UploadListener {
		void onUploading(UploadTask task);

		void onUploadFailed(UploadTask task, int error);

		void onUploadDone(UploadTask task);

		void onUploadCancelled(UploadTask task);

		void onPublishing(UploadTask task);

		void onPublishFailed(UploadTask task, int error);

		void onPublishDone(UploadTask task);
	}
}
