/*
 * Each click sends one request to remove the item's full count of its product from the current
 * invoice, while the loading image shows; RemoveAllCallback handles the reply.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.shop.BasketItem;

import app.api.ContentApi;

class RemoveAllClickListener implements View.OnClickListener {
	final BasketActivity basket;
	final BasketItem item;

	RemoveAllClickListener(BasketActivity act, BasketItem item) {
		this.basket = act;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		ContentApi.removeFromBasket(basket.createLoadingIndicator(), basket.invoiceId, item.getProductId(), item.getCount(), new RemoveAllCallback(this));
	}
}
