/*
 * Handles the reply to a discount code typed into the activity's field: success reloads the basket
 * so the new prices and code show, and failure shows the message in a notice.
 */
package com.taldedor.player.activity;

import org.json.JSONObject;

import app.api.ApiCallback;

class ApplyDiscountCallback implements ApiCallback {
    final BasketActivity basket;

    ApplyDiscountCallback(BasketActivity act) {
        this.basket = act;
    }

    @Override
    public void onSuccess(JSONObject message) {
        basket.refreshBasket();
    }

    @Override
    public void onError(int errorCode, String message) {
        basket.showNotice(message);
    }
}
