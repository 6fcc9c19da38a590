/*
 * Serializable description of one item with id, title, descr, image, content, a detail URL, type
 * code and name, share links, a sharable flag and collectId, all as strings. The fixed
 * serialVersionUID keeps earlier serialized instances readable while the fields stay compatible.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class RelaxItem implements Serializable {
	private static final long serialVersionUID = 6120370452158981287L;

	private String id;
	private String title;
	private String descr;
	private String image;
	private String content;
	/**
	 * The detailUrl, shareUrl and shareUrlModel fields are three separate links; none is built
	 * from another here.
	 */
	private String detailUrl;
	/**
	 * The type and typeName fields are set independently, so nothing here stops them from
	 * disagreeing.
	 */
	private String type;
	private String typeName;
	private String shareUrl;
	private String shareUrlModel;
	/**
	 * The sharable flag is a String, not a boolean; compare its value rather than assuming a
	 * format.
	 */
	private String sharable;
	/**
	 * A string that stays null until set.
	 */
	private String collectId;

	public RelaxItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareUrlModel() {
		return shareUrlModel;
	}

	public void setShareUrlModel(String shareUrlModel) {
		this.shareUrlModel = shareUrlModel;
	}

	public String getSharable() {
		return sharable;
	}

	public void setSharable(String sharable) {
		this.sharable = sharable;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
}
