/*
 * Plain mutable holder of a playback reply, filled and read through bean-style accessors.
 */
package com.telmebex.apihelper.bean;

/**
 * retinfo of video/watchstart and video/livestop. horizontal is 1 for a landscape video.
 */
public class VideoEntity {

	/**
	 * Defaults to 0, so a reply that never set it reads as not landscape.
	 */
	private int horizontal;
	private int watchid;
	private String play_url;

	public int getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(int horizontal) {
		this.horizontal = horizontal;
	}

	public int getWatchid() {
		return watchid;
	}

	public void setWatchid(int watchid) {
		this.watchid = watchid;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}
}
