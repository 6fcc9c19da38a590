/*
 * Holds a result code and a list of TXVideoFile entries; nothing here checks the code or whether
 * fileSet is null.
 */
package com.renritor.warmapp.entity.httpEntity;

import java.util.List;

/**
 * Reply of the VOD DescribeVodInfo call.
 */
public class TXVideoInfo {
	private int code;
	private List<TXVideoFile> fileSet;

	public TXVideoInfo() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<TXVideoFile> getFileSet() {
		return fileSet;
	}

	public void setFileSet(List<TXVideoFile> fileSet) {
		this.fileSet = fileSet;
	}
}
