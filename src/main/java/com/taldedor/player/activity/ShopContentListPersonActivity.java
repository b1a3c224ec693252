/*
 * Shows the contents linked to one person as a paged list on top of ShopListActivity, keeping the
 * base views, adapter and paging state. It sends listPersonContents in place of the base request
 * and parses each page with parseContentList. Advanced filtering is disabled before the base
 * onCreate, because that method reads the intent and loads page 0 itself. If the intent gives no
 * title, the person's name is requested separately and put into the subtitle once it arrives.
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

public class ShopContentListPersonActivity extends ShopListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned ahead of super.onCreate because the base onCreate loads the first page;
		// FilterDialog later reads this flag.
		filterEnabled = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void readIntentExtras()
	{
		super.readIntentExtras();
		if (StringUtils.isEmpty(listTitle))
			loadPersonName();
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
		// The page index comes before the id here, unlike the group request. Only page 0 passes
		// the activity as the loading indicator, and canLoadMore is false until either callback
		// runs.
		ContentApi.listPersonContents(pageIndex == 0 ? this : null, pageIndex, DEFAULT_PAGE_SIZE, getContentId(), getSearchText(), new ApiCallback()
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
				// The counter moves on even if the JSON below fails to parse, so the next scroll
				// asks for the following page.
				pageIndex++;
				canLoadMore = true;
				ArrayList responseItems;
				try
				{
					// The data field holds a JSON array serialized as a string, hence the separate
					// JSONArray parse.
					responseItems = JsonParser.parseContentList(new JSONArray(response.getString("data")));
					addItems(responseItems);
				}
				catch (JSONException e)
				{
					PlayerApp.logError("SHOP_CONTENT_LIST_PERSON_ACTIVITY", e.getMessage(), e.fillInStackTrace());
				}

				if (items == null || items.size() == 0)
					emptyLayout.setVisibility(View.VISIBLE);
				else
					emptyLayout.setVisibility(View.GONE);
			}
		});
	}

	private void loadPersonName()
	{
		// Uses the raw contentId field, not getContentId(), so the "-1" fallback is not applied.
		// The null indicator means no loading animation is shown for this request.
		ContentApi.getPerson(null, contentId, new ApiCallback()
		{
			@Override
			public void onError(int err, String message)
			{
				if (!NetworkUtils.isNetworkConnected())
					showConnectionError();
				PlayerApp.logInfo("SHOP_CONTENT_LIST_PERSON_ACTIVITY", message);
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
						// On a missing name the catch returns before updateSubtitle, leaving the
						// title unchanged.
						listTitle = data.getString("name");
					}
					catch (JSONException e)
					{
						PlayerApp.logInfo("SHOP_CONTENT_LIST_PERSON_ACTIVITY", e.getMessage());
						return;
					}
					updateSubtitle();
				}
			}
		});
	}
}
