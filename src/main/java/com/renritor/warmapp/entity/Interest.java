/*
 * Serializable description of an interest with code, name, image, news and descr strings;
 * DreamService embeds it, so it must stay Serializable for DreamService to serialize.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

/**
 * Neither equals nor hashCode is overridden, so two instances with the same code are not equal.
 */
public class Interest implements Serializable {
	private static final long serialVersionUID = 7467340036127398920L;

	private String code;
	private String name;
	private String image;
	private String news;
	private String descr;

	public Interest() {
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
}
