/*
 * Holds one play URL with its int definition, which TXVideoFile.initVideoMap turns into the map's
 * string key.
 */
package com.renritor.warmapp.entity.httpEntity;

/**
 * One play URL of a VOD file.
 */
public class TXVideoDetail {
	private String url;
	private int definition;

	public TXVideoDetail() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDefinition() {
		return definition;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}
}
