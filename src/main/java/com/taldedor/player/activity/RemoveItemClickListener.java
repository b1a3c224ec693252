package com.taldedor.player.activity;

import android.view.View;

import app.shop.BasketItem;

import app.api.ContentApi;

/** Removes one of the item from the basket */
class RemoveItemClickListener implements View.OnClickListener {
	final BasketActivity basket;
	final BasketItem item;

	RemoveItemClickListener(BasketActivity act, BasketItem item) {
		this.basket = act;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Takes one of the item's product off the current invoice.
		ContentApi.removeOneFromBasket(basket.createLoadingIndicator(), basket.invoiceId, item.getProductId(), new RemoveItemCallback(this));
	}
}
