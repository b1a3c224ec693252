/*
 * Pages through the contents carrying one tag, built on ShopListActivity, whose views, adapter and
 * paging state it shares. It replaces the base request with listTagContents and parses pages with
 * parseContentList. The filter flag is set false before the base onCreate, because the base class
 * reads the intent and loads the first page inside that call. A missing title triggers a separate
 * tag lookup, and its name is put into the subtitle when that lookup returns.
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

public class ShopContentListTagActivity extends ShopListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate, which already loads page 0; FilterDialog reads the flag
		// to decide on advanced search.
		filterEnabled = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void readIntentExtras()
	{
		super.readIntentExtras();
		if (StringUtils.isEmpty(listTitle))
			loadTagName();
	}

	@Override
	protected void loadItems(final boolean reset)
	{
		if (reset)
		{
			allLoaded = false;
			pageIndex = 0;
			clearItems();
		}
		updateSubtitle();

		canLoadMore = false;
		// Only page 0 passes the activity as the loading indicator. The false canLoadMore blocks
		// further scroll-triggered loads until a callback restores it.
		ContentApi.listTagContents(pageIndex == 0 ? this : null, pageIndex, DEFAULT_PAGE_SIZE, getContentId(), getSearchText(), new ApiCallback()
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
				// Incremented even when parsing fails, so the following request moves past this
				// page.
				pageIndex++;
				canLoadMore = true;
				ArrayList responseItems;
				try
				{
					// The data value is a JSON array held as a string, parsed in a second step.
					responseItems = JsonParser.parseContentList(new JSONArray(response.getString("data")));
					addItems(responseItems);
				}
				catch (JSONException e)
				{
					PlayerApp.logError("SHOP_CONTENT_LIST_TAG_ACTIVITY", e.getMessage(), e.fillInStackTrace());
				}

				if (items == null || items.size() == 0)
					emptyLayout.setVisibility(View.VISIBLE);
				else
					emptyLayout.setVisibility(View.GONE);
			}
		});
	}

	private void loadTagName()
	{
		// Passes the stored contentId directly, so getContentId()'s "-1" fallback does not apply,
		// and passes no loading indicator.
		ContentApi.getTag(null, contentId, new ApiCallback()
		{
			@Override
			public void onError(int err, String message)
			{
				if (!NetworkUtils.isNetworkConnected())
					connectionLayout.setVisibility(View.VISIBLE);
				PlayerApp.logInfo("SHOP_CONTENT_LIST_TAG_ACTIVITY", message);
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
						// When name is absent this throws, and the return leaves the subtitle
						// untouched.
						listTitle = data.getString("name");
					}
					catch (JSONException e)
					{
						PlayerApp.logInfo("SHOP_CONTENT_LIST_TAG_ACTIVITY", e.getMessage());
						return;
					}
					updateSubtitle();
				}
			}
		});
	}
}
