/*
 * Plain bean holding an announcement's text and the link it points to, both strings, filled by
 * setters after the no-arg constructor.
 */
package com.renritor.warmapp.entity;

public class Announcement {
	private String content;
	private String toUrl;

	public Announcement() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToUrl() {
		return toUrl;
	}

	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}
}
