/*
 * Bean for a video file and its playSet. After playSet is filled, initVideoMap indexes the entries
 * by definition so that getMap can look up a URL by a definition string.
 */
package com.renritor.warmapp.entity.httpEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A VOD file (an element of TXVideoInfo.fileSet), and also the reply of DescribeVodPlayUrls,
 * which carries the playSet.
 */
public class TXVideoFile {
	private int code;
	private String fileId;
	private String imageUrl;
	private int status;
	private List<TXVideoDetail> playSet;

	public TXVideoFile() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<TXVideoDetail> getPlaySet() {
		return playSet;
	}

	public void setPlaySet(List<TXVideoDetail> playSet) {
		this.playSet = playSet;
	}

	/**
	 * Null until initVideoMap runs, and it is not rebuilt by setPlaySet, so a new playSet needs
	 * another initVideoMap call.
	 */
	private Map<String, TXVideoDetail> map;

	public Map<String, TXVideoDetail> getMap() {
		return map;
	}

	/**
	 * Builds the map of play URLs keyed by definition ("0", "10", "20" ...) from playSet.
	 */
	public void initVideoMap() {
		map = new HashMap<String, TXVideoDetail>();
		// A null playSet leaves an empty map rather than null.
		if (playSet != null) {
			for (TXVideoDetail detail : playSet) {
				// Duplicate definitions overwrite, so the last one wins: definitions 10, 20, 10
				// leave keys "10" and "20", with the second 10 entry under "10".
				map.put(String.valueOf(detail.getDefinition()), detail);
			}
		}
	}
}
