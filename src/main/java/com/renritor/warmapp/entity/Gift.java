/*
 * Serves two uses: a purchasable gift with id, name, price and picker selection, and a received
 * gift built by the four-argument constructor with image, title, sender and sender photo.
 */
package com.renritor.warmapp.entity;

public class Gift {
	private int id;
	private String giftName;
	// price in nuanxinbi
	private int price;
	private String img;
	private String title;
	private String creator;
	private String creatorPhoto;
	// selection state in the gift picker
	private boolean isSelected;

	public Gift() {
	}

	/**
	 * A gift received in the live room: image, title, and who sent it.
	 */
	public Gift(String img, String title, String creator, String creatorPhoto) {
		this.img = img;
		this.title = title;
		this.creator = creator;
		this.creatorPhoto = creatorPhoto;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorPhoto() {
		return creatorPhoto;
	}

	public void setCreatorPhoto(String creatorPhoto) {
		this.creatorPhoto = creatorPhoto;
	}

	/**
	 * The accessors are named getIsSelected and setIsSelected, so bean tools see the property as
	 * isSelected rather than selected.
	 */
	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
