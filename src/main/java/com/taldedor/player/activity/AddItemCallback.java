/*
 * Handles the server's reply to an add-to-basket request that AddItemClickListener sends. It
 * reaches the activity and the item through that listener's fields. Success reloads the basket and
 * sends a CartAddItem event. Failure shows the server message in a notice.
 */
package com.taldedor.player.activity;

import app.util.AnalyticsHelper;

import java.util.Collections;

import org.json.JSONObject;

import app.api.ApiCallback;

/** Refreshes the basket after an item was added and reports it */
class AddItemCallback implements ApiCallback {
	final AddItemClickListener clickListener;

	AddItemCallback(AddItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onSuccess(JSONObject message) {
		clickListener.basket.refreshBasket();
		// The count goes up on the listener's own item object, which is the one sent in the event
		// below; refreshBasket builds new BasketItem objects for the rows.
		clickListener.item.addCount(1);
		AnalyticsHelper.reportECommerce(clickListener.basket, AnalyticsHelper.EventType.CartAddItem, null,
				Collections.singletonList(clickListener.item), clickListener.basket.invoiceId, clickListener.basket.enteredDiscountCode);
	}

	@Override
	public void onError(int errorCode, String message) {
		clickListener.basket.showNotice(message);
	}
}
