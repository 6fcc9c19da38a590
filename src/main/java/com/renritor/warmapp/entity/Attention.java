package com.renritor.warmapp.entity;

public class Attention {
	/**
	 * The id is kept as a String, unlike the numeric ids of ChoiceItem or DreamItem, so compare it
	 * with equals rather than ==.
	 */
	private String id;
	private String userName;
	private String alias;
	private String photo;
	private String des;

	public Attention() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
