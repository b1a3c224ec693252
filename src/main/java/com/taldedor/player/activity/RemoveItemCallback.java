/*
 * Handles the reply to a remove-one request from RemoveItemClickListener, reaching the activity
 * and the item through that listener's fields. Success reloads the basket and reports
 * CartRemoveItem for that item with the invoice and the last entered discount code. Failure shows
 * the server message in a notice.
 */
package com.taldedor.player.activity;

import app.util.AnalyticsHelper;

import java.util.Collections;

import org.json.JSONObject;

import app.api.ApiCallback;

/** Refreshes the basket after an item was removed and reports it */
class RemoveItemCallback implements ApiCallback {
	final RemoveItemClickListener clickListener;

	RemoveItemCallback(RemoveItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onSuccess(JSONObject message) {
		clickListener.basket.refreshBasket();
		clickListener.item.addCount(1);
		AnalyticsHelper.reportECommerce(clickListener.basket, AnalyticsHelper.EventType.CartRemoveItem, null,
				Collections.singletonList(clickListener.item), clickListener.basket.invoiceId, clickListener.basket.enteredDiscountCode);
	}

	@Override
	public void onError(int errorCode, String message) {
		clickListener.basket.showNotice(message);
	}
}
