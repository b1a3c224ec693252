/*
 * Each click sends one add-to-basket request for one row's item on the activity's current invoice.
 * The activity's loading image shows while it runs, and AddItemCallback handles the reply.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.shop.BasketItem;

import app.api.ContentApi;

/** Adds one more of the item to the basket */
class AddItemClickListener implements View.OnClickListener {
	final BasketActivity basket;
	final BasketItem item;

	AddItemClickListener(BasketActivity act, BasketItem item) {
		this.basket = act;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		String referrer = basket.getIntent().getStringExtra("referrer");
		long productId = basket.getIntent().getLongExtra("productId", 0);
		// The launching intent's referrer applies only to the product the basket was opened for:
		// with extra productId 42, a click on product 42 sends it and a click on product 7 sends
		// null.
		if (productId != item.getProductId()) referrer = null;

		ContentApi.addToBasketWithReferrer(basket.createLoadingIndicator(), basket.invoiceId, item.getProductId(), referrer, new AddItemCallback(this));
	}
}
