/*
 * Plain mutable holder of a publish status reply, filled and read through bean-style accessors.
 */
package com.telmebex.apihelper.bean;

/**
 * retinfo of upload/getpublishstatus. status 3 means published, 0 and 2 mean failed, anything
 * else still publishing (see PublishCallback).
 */
public class PublishInfoEntity {

	/**
	 * Defaults to 0 when it is never set, and the status rule above counts 0 as failed.
	 */
	private int status;
	private String vid;
	private String thumb_url;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
}
