/*
 * Serializable description of one audio item with id, title, descr, summary, image, content and
 * share link, plus a play flag. The fixed serialVersionUID keeps serialized instances readable
 * while the fields stay compatible.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class Decompression implements Serializable {
	private static final long serialVersionUID = 4485093405577451962L;

	/**
	 * A long id that stays 0 until set.
	 */
	private long id;
	private String title;
	private String descr;
	private String summary;
	private String image;
	// audio path or URL
	private String content;
	private String shareUrl;
	// true while this item is the one being played (list display only)
	private boolean play;

	public Decompression() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
