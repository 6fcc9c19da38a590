/*
 * Serializable bean of account and profile values. Every field is a string with a matching getter
 * and setter, and none of them is validated or converted here.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -2260465781128374615L;

	private String username;
	private String password;
	private String sex;
	/**
	 * Kept as a string, so no numeric range is enforced; a value such as "abc" is stored
	 * unchanged.
	 */
	private String age;
	private String model;
	private String descr;

	public UserInfo() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
}
