/*
 * Serializable bean for an expert consultant: account username, display name, photo, description
 * and an int expertLevel. It has plain accessors and no logic.
 */
package com.renritor.warmapp.entity.httpEntity;

import java.io.Serializable;

public class ConsultantExpert implements Serializable {
	private static final long serialVersionUID = 1985270317441361164L;

	private String username;
	private String name;
	private String photo;
	private String descr;
	/**
	 * No range is imposed, and an unset level reads 0.
	 */
	private int expertLevel;

	public ConsultantExpert() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public int getExpertLevel() {
		return expertLevel;
	}

	public void setExpertLevel(int expertLevel) {
		this.expertLevel = expertLevel;
	}
}
