/*
 * Lists orders in pages of five, fetched through the content API's listSellGroups call and
 * appended to one list behind a lazily created adapter. onCreate starts a forced first load.
 * Scrolling to the end of a list whose size is a multiple of five asks for the next page. The
 * scroll handler and the request callbacks share pageIndex, endReached and canLoad. canLoad blocks
 * overlapping requests, and an empty page sets endReached so scrolling stops loading. A 401 error
 * opens the login activity.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import adapter.OrderAdapter;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.Order;
import app.util.ArabicText;
import app.util.Startable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends AvaaActivity implements AbsListView.OnScrollListener {
	
	/**
	 * Backing list handed to the adapter, so rows added here appear after notifyDataSetChanged.
	 */
	private List orders = new ArrayList(); 
	private TextView titleView;
	private ImageView loadingView;
	private TextView emptyView;
	private ListView listView;
	OrderAdapter adapter;
	/**
	 * Zero-based page number sent to the API; advanced only in the success callback.
	 */
	protected int pageIndex;
	protected boolean endReached = false;
	/**
	 * False while a request is in flight; both callbacks set it back to true.
	 */
	protected boolean canLoad = true;
	
	private void initViews() {
		titleView = (TextView) findViewById(ViewIds.txtTitle);
		ImageView homeButton = (ImageView) findViewById(ViewIds.btnHome);
		ImageView btnBack = (ImageView) findViewById(ViewIds.btnBack);

		if (AppPreferences.getInstance().isRightToLeft())
			btnBack.setRotation(180);

		loadingView = (ImageView) findViewById(ViewIds.imgProductLoading);

		homeButton.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		emptyView = (TextView) findViewById(ViewIds.txtEmpty);
		listView = (ListView) findViewById(ViewIds.lstOrders);

		// A zero cache color hint is transparent, so the list's background shows while scrolling.
		listView.setCacheColorHint(0);
		// ListView shows this view while the adapter is null or empty, which covers the time
		// before the first page arrives.
		listView.setEmptyView(emptyView);
		
		listView.setOnScrollListener(this);
	}

	private Startable createLoadingCallback() {
		return new Startable() {
			@Override
			public void start() {
				// The background must be an AnimationDrawable, or this cast throws.
				loadingView.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadingView.getBackground()).start();
			}

			@Override
			public void stop() {
				loadingView.setVisibility(View.GONE);
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.act_orders);

		initViews();

		ArabicText.fixActivity(this);
		ArabicText.fixViewTree(titleView,
				"IRANYekanMobileMedium.ttf");
		loadOrders(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page when the last row of a full page becomes visible.
		if (visibleItemCount > 0
				&& (firstVisibleItem + visibleItemCount) >= totalItemCount
				&& totalItemCount % 5 == 0) {
			// Example: with 10 rows and rows 6 to 9 visible, 6 + 4 >= 10 and 10 % 5 == 0, so the
			// next page is requested. With 12 rows the last page was short, so nothing is
			// requested. A final page of exactly five still triggers one more request, which comes
			// back empty and sets endReached.
			if (!endReached && canLoad) {
				loadOrders(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void clearOrders() { orders.clear();}
	
	/**
	 * Creates the adapter on the first non-empty load and only notifies it after that.
	 */
	protected void updateAdapter() {
		if (orders != null && orders.size() > 0) {
			if (adapter == null) {
				adapter = new OrderAdapter(this, LayoutIds.row_order, orders);
				listView.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A forced load restarts from page 0 with an empty list and clears endReached, so paging works
	 * again.
	 */
	protected void loadOrders(boolean forceLoad) {
		if(forceLoad) {
			endReached = false;
			pageIndex = 0;
			clearOrders();
		}
		// Set before the request so that scroll events during the call do not start a second one.
		canLoad = false;
		ContentApi.listSellGroups(createLoadingCallback(),pageIndex,5,
				new ApiCallback() {
					@Override
					public void onSuccess(JSONObject msg) {
						// Advanced even when the page is empty. Paging stops anyway because
						// endReached is set.
						++pageIndex;
						canLoad = true;
						try {
							JSONArray data = msg.getJSONArray("data");
							if(data.length() == 0)
								endReached = true;
							else {
								JSONObject row;
								for(int i=0;i<data.length();i++) {
									row = data.getJSONObject(i);
									Order order = Order.fromJson(row);
									orders.add(order);
								}
								updateAdapter();
							}
						} catch (JSONException e) {
							PlayerApp.logError("AVA_ACTIVITY", e.getMessage(),
									e.fillInStackTrace());
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						PlayerApp.showShortToast(msg);
						canLoad = true;
						// On 401 the login activity opens over this screen; this activity stays on
						// the stack.
						if (errorCode == 401) {
							Intent intent = new Intent(OrderActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
	}
}
