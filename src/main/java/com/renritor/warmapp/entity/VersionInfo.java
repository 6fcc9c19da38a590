/*
 * Serializable holder for app version details: numeric latest and unsupported version values, a
 * code, a display name, an update description and a download link, each set and read directly.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	
	private static final long serialVersionUID = 5528163419036433470L;
	/**
	 * Both numeric versions are primitive ints, so an unset value reads as 0 rather than null.
	 */
	private int latestVersion;
	private int nosupportVersion;
	private String code;
	/**
	 * The display name is kept apart from latestVersion and is not derived from it.
	 */
	private String latestVersionName;
	private String updateDesc;
	private String downloadUrl;
	
	public int getLatestVersion() {
		return latestVersion;
	}
	public void setLatestVersion(int latestVersion) {
		this.latestVersion = latestVersion;
	}
	public int getNosupportVersion() {
		return nosupportVersion;
	}
	public void setNosupportVersion(int nosupportVersion) {
		this.nosupportVersion = nosupportVersion;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getLatestVersionName() {
		return latestVersionName;
	}
	public void setLatestVersionName(String latestVersionName) {
		this.latestVersionName = latestVersionName;
	}
	public String getUpdateDesc() {
		return updateDesc;
	}
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	
}
