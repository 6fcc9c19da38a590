/*
 * Carries a single captcha picture string for display, with no answer or expiry.
 */
package com.renritor.warmapp.entity;

public class ImageVerifyCode {
	// the captcha picture, Base64
	private String image;

	public ImageVerifyCode() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
