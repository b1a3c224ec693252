/*
 * Receives the server's reply to a favorite change: a failure shows the message as a short toast,
 * and a success changes nothing, so the activity's local state stays as set.
 */
package com.taldedor.player.activity;

import com.taldedor.player.PlayerApp;

import app.api.ApiCallback;

import org.json.JSONObject;

class FavoriteCallback implements ApiCallback {
    final ShopContentDetailActivity activity;

    FavoriteCallback(final ShopContentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode, String message) {
        PlayerApp.showShortToast(message);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {}
}
