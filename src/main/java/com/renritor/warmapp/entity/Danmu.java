/*
 * Holds one on-screen comment with its sender's bitmap, alias and text; the three-argument
 * constructor fills all fields at once.
 */
package com.renritor.warmapp.entity;

import android.graphics.Bitmap;

public class Danmu {
	// sender photo
	private Bitmap bitmap;
	private String alias;
	private String content;

	public Danmu() {
	}

	/**
	 * Stores the Bitmap reference itself, not a copy, so recycling it elsewhere affects this item
	 * too.
	 */
	public Danmu(Bitmap bitmap, String alias, String content) {
		this.bitmap = bitmap;
		this.alias = alias;
		this.content = content;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
