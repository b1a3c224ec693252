/*
 * Holds one search result read by Gson. Each @SerializedName ties a JSON key to a field, so field
 * names can differ from the keys, as with content_type_id landing in formatId and subtitle in
 * subTitle. The members are plain get/set pairs with no checks, and a missing key leaves the Java
 * default (null, 0 or 0.0).
 */
package com.taldedor.player.data_access.structure;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class SearchModel {
	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;
	@SerializedName("subtitle")
	private String subTitle;
	@SerializedName("entity_type")
	private String entityType;
	@SerializedName("user_id")
	private long userId;
	@SerializedName("avatar_url")
	private String avatar_url;
	@SerializedName("chat_id")
	private String ChatId;
	@SerializedName("price")
	private double price;
	@SerializedName("discount_percent")
	private double discountPercent;

	@SerializedName("state")
	private int state;

	@SerializedName("content_type_id")
	private int formatId;

	public String getAvatar() {
		return avatar_url;
	}

	public String getChatId() {
		return ChatId;
	}

	public double getDiscountPercent() {
		return discountPercent;
	}

	public String getEntityType() {
		return entityType;
	}

	public int getFormatId() {
		return formatId;
	}

	public String getId() {
		return id;
	}

	public double getPrice() {
		return price;
	}

	public int getState() {
		return state;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public long getUserId() {
		return userId;
	}

	/**
	 * The accessors are named avatar, while the field and its JSON key use avatar_url.
	 */
	public void setAvatar(String avatar) {
		this.avatar_url = avatar;
	}

	public void setChatId(String chatId) {
		ChatId = chatId;
	}

	/**
	 * Takes a float, which is widened into the double field.
	 */
	public void setDiscountPercent(float discountPercent) {
		this.discountPercent = discountPercent;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setFormatId(int formatId) {
		this.formatId = formatId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
