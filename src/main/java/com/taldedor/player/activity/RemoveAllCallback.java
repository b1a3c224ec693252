/*
 * Handles the reply to removing every unit of one item, reaching the activity and the item through
 * RemoveAllClickListener's fields. Success reloads the basket and reports CartRemoveItem for that
 * single item with the invoice and the last entered discount code. Failure shows the message in a
 * notice.
 */
package com.taldedor.player.activity;

import app.util.AnalyticsHelper;

import java.util.Collections;

import org.json.JSONObject;

import app.api.ApiCallback;

/** Refreshes the basket after an item was removed completely and reports it */
class RemoveAllCallback implements ApiCallback {
	final RemoveAllClickListener clickListener;

	RemoveAllCallback(RemoveAllClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onError(int errorCode, String message) {
		clickListener.basket.showNotice(message);
	}

	@Override
	public void onSuccess(JSONObject message) {
		clickListener.basket.refreshBasket();
		AnalyticsHelper.reportECommerce(clickListener.basket, AnalyticsHelper.EventType.CartRemoveItem, null,
				Collections.singletonList(clickListener.item), clickListener.basket.invoiceId, clickListener.basket.enteredDiscountCode);
	}
}
