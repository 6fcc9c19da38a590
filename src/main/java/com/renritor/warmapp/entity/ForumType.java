/*
 * Holds a forum type's identity, text, image, post preview, alias, hotrank and status, all as
 * strings with no parsing, filled by setters after the no-arg constructor.
 */
package com.renritor.warmapp.entity;

public class ForumType {
	private String id;
	private String code;
	private String name;
	private String descr;
	private String image;
	/**
	 * Both accessors use the property name postTiele exactly as written; renaming them changes the
	 * bean property name that reflection-based mappers see.
	 */
	private String postTiele;
	private String latestContent;
	private String alias;
	private String hotrank;
	/**
	 * The status is free text; no allowed values are checked here.
	 */
	private String status;

	public ForumType() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPostTiele() {
		return postTiele;
	}

	public void setPostTiele(String postTiele) {
		this.postTiele = postTiele;
	}

	public String getLatestContent() {
		return latestContent;
	}

	public void setLatestContent(String latestContent) {
		this.latestContent = latestContent;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getHotrank() {
		return hotrank;
	}

	public void setHotrank(String hotrank) {
		this.hotrank = hotrank;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
