/*
 * Lists the user's recently visited content one page at a time, reusing the ShopListActivity list,
 * paging and empty-state views with its own title. Each loadItems call requests one page of 20
 * items filtered by kind=last_visited. The callback appends the parsed items and also records each
 * one through FavoriteDao, keyed by the user id.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.view.View;

import com.taldedor.player.PlayerApp;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.dao.FavoriteDao;
import app.shop.ShopListItem;
import app.shop.StorageEntry;
import app.model.parse.JsonParser;
import app.res.StringResourceIds;
import app.util.NetworkUtils;
import app.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentViewedActivity extends ShopListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title extra is placed in the intent before super.onCreate runs, so the base class
        // already finds it there.
        getIntent().putExtra("content_list_title", getString(StringResourceIds.cloud_library_lbl));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadItems(boolean isClear) {


        // A clear restarts paging from the first page and empties the list.
        if (isClear) {
            allLoaded = false;
            pageIndex = 0;
            this.clearItems();
        }
        // Set to false so no further page loads while this request is pending; both callbacks set
        // it back to true.
        canLoadMore = false;
        updateSubtitle();
        // Only the first page passes this activity to the call. Later pages pass null.
        ContentApi.listMyContent(pageIndex == 0 ? this : null, pageIndex, 20, "kind=last_visited", getSearchText(), query, 0, 0L, new ApiCallback() {

            @Override
            public void onError(int id, String msg) {
                if (!NetworkUtils.isNetworkConnected()) {
                    connectionLayout.setVisibility(View.VISIBLE);
                }
                PlayerApp.showShortToast(msg);
                canLoadMore = true;


                if (items == null || items.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject respJson) {
                // The page counter moves forward before parsing, so a page whose JSON fails to
                // parse is not requested again.
                pageIndex++;
                canLoadMore = true;
                try {
                    ArrayList<ShopListItem> list = JsonParser.parseShopItems(new JSONArray(respJson.getString("data")));
                    FavoriteDao favoriteDao = new FavoriteDao();

                    String username = UserSession.getUserId();
                    // Each item is stored with path set to the user id, kind 1, and size holding
                    // the item id.
                    for (ShopListItem item : list) {
                        StorageEntry entry = new StorageEntry();
                        entry.path = username;
                        entry.kind = 1;
                        entry.size = item.getId();

                        favoriteDao.insertFavorite(entry);
                    }
                    addItems(list);

                } catch (JSONException e) {
                    PlayerApp.logError("RECENT_VIEWED_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                }

                // The empty view is shown only when nothing has loaded after this page; otherwise
                // it is hidden.
                if (items == null || items.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
                else
                    emptyLayout.setVisibility(View.GONE);
            }
        });
    }

}
