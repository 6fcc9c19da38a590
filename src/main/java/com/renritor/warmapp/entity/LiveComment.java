/*
 * One chat line in a live room, with a creator, alias, content, a type, a commentType and the
 * creation time.
 */
package com.renritor.warmapp.entity;

public class LiveComment {
	private String creator;
	private String alias;
	private String content;
	/**
	 * The type and commentType fields are separate; the four-argument constructor fills only
	 * commentType.
	 */
	private String type;
	// "system" for system lines
	private String commentType;
	private String createTime;

	public LiveComment() {
	}

	/**
	 * Sets everything except type and createTime, which stay null until their setters run.
	 */
	public LiveComment(String creator, String alias, String content, String commentType) {
		this.creator = creator;
		this.alias = alias;
		this.content = content;
		this.commentType = commentType;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
