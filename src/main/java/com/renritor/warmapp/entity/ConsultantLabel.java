/*
 * Holds a label's text and color as plain strings. It is Serializable so it can be passed in
 * intents, and the empty constructor allows filling it through setters.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class ConsultantLabel implements Serializable {
	private String mText;
	private String mColor;
	
	public ConsultantLabel(String text, String color) {
		mText = text;
		mColor = color;
	}
	
	public ConsultantLabel() {}
	
	public void setText(String text) {
		mText = text;
	}
	
	public void setColor(String color) {
		mColor = color;
	}
	
	public String getText() {
		return mText;
	}
	
	public String getColor() {
		return mColor;
	}
}
