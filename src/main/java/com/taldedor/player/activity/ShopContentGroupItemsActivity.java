/*
 * Shows the items of one content group as a paged list. It reuses the list views, adapter and
 * paging flags of ShopListActivity and replaces only the request it sends. The filter option is
 * switched off before the base onCreate runs, because that base method reads the intent extras and
 * requests the first page at once. When the intent carries no title, a separate request fetches
 * the group name. That request may finish before or after the first page, and it then refreshes
 * the subtitle.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.view.View;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.model.parse.JsonParser;
import app.util.NetworkUtils;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentGroupItemsActivity extends ShopListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must be set before super.onCreate, which starts loading straight away; the flag later
		// decides whether FilterDialog offers advanced search.
		filterEnabled = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void readIntentExtras()
	{
		super.readIntentExtras();
		if (StringUtils.isEmpty(listTitle))
			loadGroupName();
	}

	@Override
	protected void loadItems(final boolean reset)
	{
		// A reset empties the adapter and restarts at page 0. Unlike the base version, emptyLayout
		// is not hidden here; only the callbacks change it.
		if (reset)
		{
			allLoaded = false;
			pageIndex = 0;
			clearItems();
		}
		updateSubtitle();

		canLoadMore = false;
		// The activity goes in as the loading indicator only for page 0. canLoadMore stays false
		// until a callback runs, so the scroll listener cannot send a second request meanwhile.
		ContentApi.listGroupContents(pageIndex == 0 ? this : null, getContentId(), pageIndex, DEFAULT_PAGE_SIZE, getSearchText(), new ApiCallback()
		{
			@Override
			public void onError(int err, String message)
			{
				if (!NetworkUtils.isNetworkConnected())
					connectionLayout.setVisibility(View.VISIBLE);
				PlayerApp.showShortToast(message);
				canLoadMore = true;
				if (items == null || items.size() == 0)
					emptyLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				// The page counter advances even when parsing below fails, so a malformed page is
				// skipped rather than retried.
				pageIndex++;
				canLoadMore = true;
				ArrayList responseItems;
				try
				{
					// The data value is a string holding a JSON array, so it is parsed in a second
					// step, and parseGroupItems builds the items.
					responseItems = JsonParser.parseGroupItems(new JSONArray(response.getString("data")));
					addItems(responseItems);
				}
				catch (JSONException e)
				{
					PlayerApp.logError("SHOP_CONTENT_GROUP_ITEMS_ACTIVITY", e.getMessage(), e.fillInStackTrace());
				}

				if (items == null || items.size() == 0)
					emptyLayout.setVisibility(View.VISIBLE);
				else
					emptyLayout.setVisibility(View.GONE);
			}
		});
	}

	private void loadGroupName()
	{
		ContentApi.getContentGroup(null, String.valueOf(getContentId()), new ApiCallback()
		{
			@Override
			public void onError(int err, String message)
			{
				if (!NetworkUtils.isNetworkConnected())
					connectionLayout.setVisibility(View.VISIBLE);
				PlayerApp.logInfo("SHOP_CONTENT_GROUP_ITEMS_ACTIVITY", message);
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				if (response.has("data"))
				{
					JSONObject data;
					try
					{
						data = new JSONObject(response.getString("data"));
						// If name is missing this throws, and the return skips updateSubtitle, so
						// listTitle keeps its old value.
						listTitle = data.getString("name");
					}
					catch (JSONException e)
					{
						PlayerApp.logInfo("SHOP_CONTENT_GROUP_ITEMS_ACTIVITY", e.getMessage());
						return;
					}
					updateSubtitle();
				}
			}
		});
	}
}
