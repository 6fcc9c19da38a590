/*
 * One item of a dream, linked by dreamId and ordered by mastSeq and subSeq, with a type, title,
 * content and result. DreamService holds a list of these, so it is Serializable with a fixed
 * version as well.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class DreamItem implements Serializable {
	private static final long serialVersionUID = -5051356206428385870L;

	private int id;
	private int dreamId;
	private String type;
	/**
	 * Integer rather than int, so a missing sequence stays null instead of 0; unboxing a null into
	 * an int throws NullPointerException.
	 */
	private Integer mastSeq;
	private Integer subSeq;
	private String title;
	private String content;
	private String result;

	public DreamItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDreamId() {
		return dreamId;
	}

	public void setDreamId(int dreamId) {
		this.dreamId = dreamId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getMastSeq() {
		return mastSeq;
	}

	public void setMastSeq(Integer mastSeq) {
		this.mastSeq = mastSeq;
	}

	public Integer getSubSeq() {
		return subSeq;
	}

	public void setSubSeq(Integer subSeq) {
		this.subSeq = subSeq;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
