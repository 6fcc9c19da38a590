/*
 * Holds one forum post or reply as received: identifiers, type, title and content, author details,
 * part code, name and colour, timestamps, reply and praise counts, hotrank, havePraise and share
 * link. Nearly every field is a String, so numbers and flags arrive unparsed. Only replyCount and
 * praiseCount are numeric, and they differ in nullability.
 */
package com.renritor.warmapp.entity;

public class ForumDetail {
	/**
	 * The id, postId and instanceId fields are three separate string identifiers; none is derived
	 * from another here.
	 */
	private String id;
	private String postId;
	private String instanceId;
	private String type;
	private String title;
	private String content;
	private String createUser;
	private String createUserAlias;
	private String createUserPhoto;
	private String partCode;
	private String partName;
	/**
	 * The colour is kept as a raw string, with no format check.
	 */
	private String partColor;
	private String createTime;
	private String updateTime;
	/**
	 * An Integer, so a reply count absent from the data stays null; auto-unboxing it into an int
	 * throws NullPointerException.
	 */
	private Integer replyCount;
	private String hotrank;
	/**
	 * The praise flag is a String, not a boolean, so compare its value rather than testing it for
	 * truth.
	 */
	private String havePraise;
	/**
	 * A primitive int, so an absent praise count reads as 0 and cannot be told apart from zero
	 * praises.
	 */
	private int praiseCount;
	private String shareUrl;

	public ForumDetail() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateUserAlias() {
		return createUserAlias;
	}

	public void setCreateUserAlias(String createUserAlias) {
		this.createUserAlias = createUserAlias;
	}

	public String getCreateUserPhoto() {
		return createUserPhoto;
	}

	public void setCreateUserPhoto(String createUserPhoto) {
		this.createUserPhoto = createUserPhoto;
	}

	public String getPartCode() {
		return partCode;
	}

	public void setPartCode(String partCode) {
		this.partCode = partCode;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getPartColor() {
		return partColor;
	}

	public void setPartColor(String partColor) {
		this.partColor = partColor;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	public String getHotrank() {
		return hotrank;
	}

	public void setHotrank(String hotrank) {
		this.hotrank = hotrank;
	}

	public String getHavePraise() {
		return havePraise;
	}

	public void setHavePraise(String havePraise) {
		this.havePraise = havePraise;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
