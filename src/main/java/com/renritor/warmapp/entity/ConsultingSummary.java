/*
 * Plain bean holding one consulting summary's text together with a user name, a name and the
 * creation time, all as strings.
 */
package com.renritor.warmapp.entity;

public class ConsultingSummary {
	private String userName;
	private String name;
	/**
	 * The creation time is the raw string received; nothing here parses or checks it.
	 */
	private String createTime;
	private String summary;

	public ConsultingSummary() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
