/*
 * Four single-method callbacks. Info and error get two int codes and return a boolean, while
 * prepared and completion carry no data.
 */
package com.telmebex.yzbsdk;

/**
 * Listeners of VideoPlayerController.
 */
public interface PlayerListeners {

	interface PreparedCallback {
		void onPrepared();
	}

	interface CompletionCallback {
		void onCompletion();
	}

	interface InfoCallback {
		boolean onInfo(int what, int extra);
	}

	interface ErrorCallback {
		boolean onError(int what, int extra);
	}
}
