/*
 * Lazily created singleton registry that maps integer ids to RtmpStreamer sessions. Ids come from
 * a counter starting at 0, and sessions leave the map through closeSession, removeSession or
 * closeAll.
 */
package com.telmebex.streamer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionManager {
	
	 private static SessionManager instance;
	 private Map<Integer,RtmpStreamer> sessions;
	 private int nextId;
	 
	 private SessionManager() {
		 this.sessions = new HashMap<Integer, RtmpStreamer>();
		 this.nextId = 0;
	}
	 
	 
	 public static SessionManager getInstance() {
		 if (instance == null)
			 instance = new SessionManager();
		 return instance;
	 }
	 
	 /**
	  * Drops the singleton without stopping its sessions; the next getInstance starts with an
	  * empty map and ids from 0.
	  */
	 public static void reset() {
		 if (instance != null)
			 instance = null;
	 }
	 
	 public RtmpStreamer getSession(int id) {
		 if (sessions.containsKey(id))
			 return sessions.get(id);
		 else
			 return null;
	 }
	 
	 public void closeAll() {
		 int id;
		 // Removing through the iterator lets each session be stopped and dropped during the walk.
		 for(Iterator<Integer> it = sessions.keySet().iterator(); it.hasNext();) {
			 id = it.next();
			 sessions.get(id).stopStreaming();
			 it.remove();
		 }
	 }

	private int generateId() {
		return (int) (1+(10000*Math.random()));
	}
	 
	public RtmpStreamer createSession() {
		RtmpStreamer streamer = new RtmpStreamer();	
		streamer.setStreamerIndex(nextId);
		sessions.put(nextId, streamer);
		nextId++;
		return streamer;
	} 

	/**
	 * Removes only a stopped session; a running or unknown id returns false and leaves the map
	 * unchanged.
	 */
	public boolean closeSession (int id) {
		if (sessions.containsKey(id)) {
			if(sessions.get(id).isStopped()) {
				sessions.remove(id);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// removes the session without checking whether it has stopped
	public boolean removeSession (int id) {
		if (sessions.containsKey(id)) {
			sessions.remove(id);
			return true;
		} else {
			return false;
		}
	}
}
