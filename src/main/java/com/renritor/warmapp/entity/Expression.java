/*
 * Describes one emoticon: a display name, the text code inserted for it and a drawable resource
 * id.
 */
package com.renritor.warmapp.entity;

public class Expression {
	private String name;
	// text inserted for it, e.g. "[大笑]"
	private String code;
	// drawable resource id
	private int drawable;

	public Expression() {
	}

	/**
	 * Performs no checks; a drawable of 0, the int default, is not a valid Android resource id.
	 */
	public Expression(String name, String code, int drawable) {
		this.name = name;
		this.code = code;
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}
}
