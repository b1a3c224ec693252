/*
 * Shows a scrolling, paged list of shop contents and acts as the base for the group, person,
 * subject and tag lists. Creation and every new intent follow the same order: bind views, reset
 * state, read intent extras, then load page 0. Each page comes back through the activity's own
 * ApiCallback methods and goes into addItems. addItems builds the adapter and scroll listener on
 * the first page, appends on later pages, and ends paging on an empty page. Paging is driven by
 * pageIndex, canLoadMore and allLoaded. The subtitle combines the search keyword, the selected
 * filters from the shared SearchFilterManager and the list title.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.dialog.FilterDialog;
import app.model.parse.JsonParser;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import items.SearchFilterManager;
import app.shop.ContentType;
import app.shop.ShopFilter;
import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.Startable;

import adapter.ShopContentAdapter;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends AvaaActivity implements Startable, ApiCallback
{
	/**
	 * Number of items asked for in each page request.
	 */
	protected final static int DEFAULT_PAGE_SIZE = 20;
	public ImageView loadingImage;
	protected ShopContentAdapter adapter;
	protected RecyclerView contentList;
	/**
	 * Null until the first non-empty page arrives; the same list is given to the adapter, and
	 * clearItems sets it back to null.
	 */
	protected ArrayList items;
	protected LinearLayout connectionLayout;
	protected LinearLayout emptyLayout;
	protected String listTitle = "";
	private ColorButtonLayout refreshButton;
	/**
	 * Number of pages received so far, which is also the index of the next page to request.
	 */
	protected int pageIndex;
	/**
	 * Set once a page comes back empty; from then on the scroll listener stops requesting.
	 */
	protected boolean allLoaded = false;
	/**
	 * False while a request is in flight; the callbacks set it back to true.
	 */
	protected boolean canLoadMore = true;
	protected String query = "";
	protected TextView searchText;
	ImageView showSearchButton;
	protected boolean hasFilters = false;
	protected boolean filterEnabled = true;
	private int subjectIndex;
	private LinearLayoutManager layoutManager;
	protected TextView emptyText;
	private ImageView backButton;
	/**
	 * Stays "-1" unless the intent carries an id extra.
	 */
	protected String contentId = "-1";
	private String requestParams = "";
	protected ContentType contentType;
	protected int tabIndex;
	/**
	 * Query from the first launch intent, kept so that later intents can add to it.
	 */
	private String initialQuery = null;
	private String searchKeyword = "";
	private boolean searchMyContent = false;

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Views are bound again and state reset before the new extras are read, so nothing from
		// the previous intent survives except initialQuery.
		super.onNewIntent(intent);
		setIntent(intent);
		bindViews();
		resetState();
		readIntentExtras();
		// Both parts must be non-empty to combine: initialQuery "a=1" and a new query "b=2" give
		// "a=1&b=2". If either part is empty, query stays as read from the new intent.
		if (!StringUtils.isEmpty(initialQuery) && !StringUtils.isEmpty(query))
			query = initialQuery + "&" + query;
		loadItems(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews, and bindViews before resetState, which writes
		// to searchText and showSearchButton.
		setContentView(LayoutIds.act_shop_list);
		bindViews();
		if (AppPreferences.getInstance().isRightToLeft())
			backButton.setRotation(180);
		resetState();
		// Captured only here, so onNewIntent keeps prefixing queries with the first launch's
		// value.
		initialQuery = getIntent().getStringExtra("query");
		readIntentExtras();
		// loadItems relies on contentType, which resetState sets to Unknown and readIntentExtras
		// may replace.
		loadItems(true);
	}

	@Override
	public void start()
	{
		// The image's background must be an AnimationDrawable, or the cast below throws.
		loadingImage.setVisibility(View.VISIBLE);
		((AnimationDrawable) loadingImage.getBackground()).start();
	}

	@Override
	public void stop()
	{
		loadingImage.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(JSONObject response)
	{
		// The counter advances before parsing, so a page that fails to parse is not requested
		// again.
		pageIndex++;
		canLoadMore = true;

		try
		{
			// Unlike the subclasses, which parse a string, this path reads data directly as a JSON
			// array.
			JSONArray array = response.getJSONArray("data");
			addItems(JsonParser.parseContentList(array));
		}
		catch (JSONException e)
		{
			PlayerApp.logError("SHOP_LIST_ACTIVITY", e.getMessage(), e.fillInStackTrace());
		}

		if (items == null || items.size() == 0)
			emptyLayout.setVisibility(View.VISIBLE);
		else
			emptyLayout.setVisibility(View.GONE);
	}

	@Override
	public void onError(int err, String message)
	{
		if (!NetworkUtils.isNetworkConnected())
			connectionLayout.setVisibility(View.VISIBLE);
		PlayerApp.showShortToast(message);
		canLoadMore = true;
		if (items == null || items.size() == 0)
			emptyLayout.setVisibility(View.VISIBLE);
		// A 401 opens LoginActivity after the toast and the empty-state update.
		if (err == 401)
			startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts; on RESULT_OK the returned query replaces the current one and
		// the list reloads from page 0.
		if (resultCode == RESULT_OK)
		{
			query = data.getStringExtra("query");
			loadItems(true);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// SearchFilterManager is a shared instance, so its selections are cleared when leaving the
		// list.
		SearchFilterManager.getInstance().resetAll();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == refreshButton)
		{
			if (NetworkUtils.isNetworkConnected())
			{
				connectionLayout.setVisibility(View.GONE);
				// canLoadMore is false while a request is pending, so this does not start a second
				// load over one in flight.
				if (canLoadMore)
					loadItems(true);
			}
			else
				connectionLayout.setVisibility(View.VISIBLE);
		}
		else if (v == showSearchButton)
		{
			final FilterDialog filterDialog = new FilterDialog(ShopListActivity.this);
			if (filterEnabled)
				filterDialog.setAdvanceSearchVisible(filterEnabled);
			filterDialog.setRequestId(tabIndex);
			filterDialog.setLaunchIntent(getIntent());
			filterDialog.setSearchText(searchKeyword);
			filterDialog.show();
		}
	}

	private void bindViews()
	{
		loadingImage = findViewById(ViewIds.imgLazyLoading);
		contentList = findViewById(ViewIds.lstContents);
		searchText = findViewById(ViewIds.txtSearchText);
		connectionLayout = findViewById(ViewIds.lytConnection);
		filterIcon = findViewById(ViewIds.imgFilterIcon);
		refreshButton = findViewById(ViewIds.btnRefresh);
		showSearchButton = findViewById(ViewIds.btnShowSearch);
		backButton = findViewById(ViewIds.btnBack);
		emptyLayout = findViewById(ViewIds.lytEmpty);
		emptyText = findViewById(ViewIds.txtEmpty);
		// Only the refresh button gets this listener here.
		refreshButton.setOnClickListener(this);
		ArabicText.fixActivityWithFont(this, "IRANYekanMobileMedium.ttf");
	}

	protected void addItems(ArrayList responseItems)
	{
		// An empty page ends paging: the adapter's footer is hidden and announced as removed at
		// index items.size(), just past the last item, and the scroll listener is dropped.
		if(responseItems.size() == 0)
		{
			allLoaded = true;
			if(adapter!= null)
			{
				adapter.hideFooter = true;
				adapter.notifyItemRemoved(items.size());
			}
			contentList.clearOnScrollListeners();
		}
		else if (items == null)
		{
			items = responseItems;
			adapter = new ShopContentAdapter(this, responseItems, false, Objects.equals(getIntent().getStringExtra("content_list_title"), getString(StringResourceIds.cloud_library_lbl)));
			layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
			contentList.setHasFixedSize(false);
			contentList.setLayoutManager(layoutManager);
			contentList.setAdapter(adapter);
			contentList.clearOnScrollListeners();
			contentList.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
					int totalItemCount = layoutManager.getItemCount();
					int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					// Loads the next page once the last position is visible. With 20 items,
					// reaching position 19 requests page pageIndex, provided no request is pending
					// and paging has not ended.
					if (canLoadMore && totalItemCount - 1 == lastVisibleItem && !allLoaded)
						loadItems(false);
				}
			});
		}
		else
		{
			// Later pages are appended to the shared list. With 20 items and 20 new ones, the
			// adapter hears of 20 inserts starting at position 20.
			int startIndex = items.size();
			items.addAll(responseItems);
			adapter.notifyItemRangeInserted(startIndex, responseItems.size());
		}
	}
	public void clearItems()
	{
		// Dropping both list and adapter makes the next addItems rebuild them and reattach the
		// scroll listener.
		items = null;
		contentList.setAdapter(adapter = null);
	}

	protected void loadItems(boolean isFirstLoad)
	{
		// A first load restarts at page 0 and clears the list and the end-of-list flag.
		if(isFirstLoad)
		{
			allLoaded = false;
			pageIndex = 0;
			clearItems();
		}
		emptyLayout.setVisibility(View.GONE);
		updateSubtitle();
		// Blocks scroll-triggered loads until onSuccess or onError sets it back to true.
		canLoadMore = false;

		// The activity goes in twice: as the loading indicator only for page 0, and always as the
		// callback. contentType must not be null here, since its ordinal is sent.
		if(searchMyContent)
			ContentApi.listMyContent(pageIndex == 0 ? this : null, pageIndex, DEFAULT_PAGE_SIZE, requestParams, searchKeyword, query, subjectIndex, contentType.ordinal(), this);
		else
			ContentApi.listContents(pageIndex == 0 ? this : null, pageIndex, DEFAULT_PAGE_SIZE, requestParams, searchKeyword, query, subjectIndex, contentType.ordinal(), this);
	}

	protected void updateSubtitle()
	{
		String subtitle = buildSubtitle();
		// With neither keyword nor subtitle the search text is blanked and hidden, and its click
		// handler is replaced with one that does nothing.
		if (searchKeyword.length() <= 0 && subtitle.length() <= 0)
		{
			showSearchButton.setImageResource(DrawableIds.ic_magnifying_glass_gery);
			searchText.setVisibility(View.INVISIBLE);
			searchText.setText("");
			searchText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

				}
			});
		}
		else
		{
			hasFilters = true;
			searchText.setVisibility(View.VISIBLE);
			// This local shadows the field, so the view is reached through this.searchText.
			// Keyword "x" with subtitle "Poetry" gives "(x - Poetry)"; a keyword alone gives
			// "(x)".
			String searchText = "";
			searchText += searchKeyword.length() > 0 ? searchKeyword : "";
			searchText += searchKeyword.length() > 0 && subtitle.length() > 0 ? " - " : "";
			searchText += subtitle.length() > 0 ? subtitle : "";
			this.searchText.setText("(" + searchText + ")");
			this.searchText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			this.searchText.setSingleLine(true);
			this.searchText.setMarqueeRepeatLimit(5);
			// The TextView must be selected for the marquee to scroll.
			this.searchText.setSelected(true);
			this.searchText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					final FilterDialog filterDialog = new FilterDialog(ShopListActivity.this);
					filterDialog.setAdvanceSearchVisible(filterEnabled);
					filterDialog.setRequestId(tabIndex);
					filterDialog.show();
					filterDialog.setLaunchIntent(getIntent());
					filterDialog.setSearchText(searchKeyword);
				}
			});
		}
	}

	protected void resetState()
	{
		// Requires bindViews first, because it writes to searchText and showSearchButton.
		subjectIndex = 0;
		contentType = ContentType.Unknown;
		query = "";
		hasFilters = false;
		searchKeyword = "";
		searchText.setText("");
		showSearchButton.setImageResource(DrawableIds.ic_magnifying_glass_gery);
		listTitle = "";
	}

	protected String buildSubtitle()
	{
		String ret = "";
		// Every filter that has a non-empty default label and a selected index above 0 adds " -
		// label".
		for(ShopFilter filter : (ArrayList<ShopFilter>) SearchFilterManager.getInstance().getItems())
		{
			if (filter.getDefaultLabel() != null && !"".equals(filter.getDefaultLabel()))
			{
				if(filter.getSelectedIndex() > 0)
					ret += " - " + filter.getDefaultLabel();
			}
		}
		// Only filters set hasFilters; the list title does not.
		if(ret.length() > 0)
			hasFilters = true;


		if(!listTitle.equals(""))
			ret += " - " + listTitle;
		// substring(2) removes the first " -" but leaves a space. Filter "A" with title "T" builds
		// " - A - T", which returns " A - T". An empty build returns "".
		return ret.length() > 3 ? ret.substring(2) : "";
	}

	protected String getContentId()
	{
		// A null id, for example from an id extra whose value is null, becomes "-1".
		return contentId == null ? "-1" : contentId;
	}

	protected ImageView filterIcon;

	protected void readIntentExtras()
	{
		// Each field is overwritten only when its extra is present, so missing extras keep the
		// values from resetState. searchMyContent is the exception and is always read, defaulting
		// to false.
		if (getIntent().hasExtra("id"))
			contentId = getIntent().getStringExtra("id");
		if (getIntent().hasExtra("query"))
			query = getIntent().getStringExtra("query");
		if (getIntent().hasExtra("content_list_title"))
			listTitle = getIntent().getStringExtra("content_list_title");
		if (getIntent().hasExtra("content_list_request_params"))
			requestParams = getIntent().getStringExtra("content_list_request_params");
		if (getIntent().hasExtra("subject_index"))
			subjectIndex = getIntent().getIntExtra("subject_index", 0);
		if (getIntent().hasExtra("search_text"))
			searchKeyword = getIntent().getStringExtra("search_text");
		if (getIntent().hasExtra("content_type"))
			contentType = (ContentType) getIntent().getSerializableExtra("content_type");
		if (getIntent().hasExtra("tab_index"))
			tabIndex = getIntent().getIntExtra("tab_index", 0);
		searchMyContent = getIntent().getBooleanExtra("searchMyContent", false);
	}

	public String getSearchText()
	{
		// Reads the current intent on each call rather than searchKeyword.
		if (getIntent().hasExtra("search_text"))
			return getIntent().getStringExtra("search_text");
		return "";
	}
}
