/*
 * Plain mutable holder of two strings, set and read through bean-style accessors; fields that are
 * never set stay null.
 */
package com.telmebex.apihelper.bean;

/**
 * retinfo of video/livestart: the RTMP push URL and the video id.
 */
public class LiveInfoEntity {

	private String live_url;
	private String vid;

	public String getLive_url() {
		return live_url;
	}

	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}
