/*
 * Holds one user's point balance together with the username, alias and provider name, on top of
 * whatever BaseInstance supplies. The point value is a boxed Double, so it stays null after the
 * no-argument constructor until it is set.
 */
package com.renritor.warmapp.entity.httpEntity;

import com.renritor.warmapp.entity.BaseInstance;

import java.io.Serializable;

public class UserNuanPoint extends BaseInstance implements Serializable {
	private String username;
	private Double nuanPoint;
	private String providerName;
	private String userAlias;

	public UserNuanPoint() {
	}

	/**
	 * The primitive double is autoboxed, so a record built here always has a non-null point value;
	 * the username and provider name are left null.
	 */
	public UserNuanPoint(String userAlias, double nuanPoint) {
		this.userAlias = userAlias;
		this.nuanPoint = nuanPoint;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Double getNuanPoint() {
		return nuanPoint;
	}

	public void setNuanPoint(Double nuanPoint) {
		this.nuanPoint = nuanPoint;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

}
