/*
 * Stateless, lazily created singleton that forwards streamer notices by index to SessionManager's
 * singleton. getInstance is synchronized, so concurrent first calls still create only one
 * instance.
 */
package com.telmebex.streamer;

/**
 * Lets a streamer tell the session table that it is finished. Streamers are created and looked up
 * through SessionManager, whose ids are the streamer indexes.
 */
public class StreamerRegistry {

	private static StreamerRegistry instance;

	private StreamerRegistry() {
	}

	public static synchronized StreamerRegistry getInstance() {
		if (instance == null) {
			instance = new StreamerRegistry();
		}
		return instance;
	}

	/**
	 * Called after the streamer reached STATE_STOPPED; its session is closed.
	 */
	public void onStreamerStopped(int index) {
		SessionManager.getInstance().closeSession(index);
	}

	/**
	 * Removes the session, where onStreamerStopped only closes it.
	 */
	public void removeStreamer(int index) {
		SessionManager.getInstance().removeSession(index);
	}
}
