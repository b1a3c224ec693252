/*
 * Shows the user's favorite items as a paged shop list built on ShopListActivity's paging state
 * and views. Each page of 20 is requested with the "kind=favorites" filter, and every returned
 * item is written to FavoriteDao as an entry for the current user before being appended to the
 * list. The title extra is put into the intent before the parent's onCreate, so the parent can
 * read it.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.dao.FavoriteDao;
import app.model.parse.JsonParser;
import app.res.StringResourceIds;
import app.shop.StorageEntry;
import app.shop.ShopListItem;
import app.util.NetworkUtils;
import app.util.UserSession;

import com.taldedor.player.PlayerApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends ShopListActivity {

    @Override
    protected void loadItems(final boolean refresh) {
        // A refresh starts again from page 0 with the loaded flag reset and the list cleared.
        if (refresh) {
            allLoaded = false;
            pageIndex = 0;
            clearItems();
        }

        // Blocks further loads while this request is running; both the error and success callbacks
        // allow loading again.
        canLoadMore = false;
        updateSubtitle();

        // Only the first page passes this activity as the first argument; later pages pass null.
        ContentApi.listMyContent(
                pageIndex == 0 ? this : null,
                pageIndex,
                20,
                "kind=favorites",
                getSearchText(),
                query, 0, 0L, new ApiCallback() {
                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        // The connection layout appears only when the device is offline. The empty
                        // layout appears only when nothing has been loaded. Status 401 opens the
                        // login screen.
                        if (!NetworkUtils.isNetworkConnected()) {
                            connectionLayout.setVisibility(View.VISIBLE);
                        }
                        PlayerApp.showShortToast(errorMessage);
                        canLoadMore = true;
                        if (items == null || items.size() == 0 )
                            emptyLayout.setVisibility(View.VISIBLE);
                        if(statusCode == 401){
                            Intent intent = new Intent(FavoriteActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The page index advances before parsing, so the next request asks for the
                        // following page even if this page failed to parse.
                        pageIndex++;
                        canLoadMore = true;
                        try {
                            ArrayList<ShopListItem> tempList = JsonParser.parseShopItems(new JSONArray(response.getString("data")));
                            FavoriteDao dao = new FavoriteDao();
                            String userId = UserSession.getUserId();
                            for (ShopListItem item : tempList) {
                                // Each item is stored with path set to the user id, kind set to 1,
                                // and size set to the item id.
                                StorageEntry favorite = new StorageEntry();
                                favorite.path = userId;
                                favorite.kind = 1;
                                favorite.size = item.getId();
                                dao.insertFavorite(favorite);
                            }
                            addItems(tempList);
                        } catch (JSONException e) {
                            PlayerApp.logError("FAVORITE_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                        }
                        // Chooses the empty layout's visibility from the list contents after this
                        // page was added.
                        if (items == null || items.size() == 0 )
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which reads this title extra.
        getIntent().putExtra("content_list_title", getString(StringResourceIds.player_lbl_my_bookmark));
        super.onCreate(savedInstanceState);
    }
}
