/*
 * Binds a product list band row: a header that opens ShopListActivity with the band's title and
 * request parameters, and a horizontal RecyclerView filled by ShopItemAdapter. The section's items
 * are held in a field between bind and bindHeader. Every row's RecyclerView uses one static view
 * pool, so item views are reused across rows. Rows with no items hide their content container.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.activity.ShopListActivity;

import adapter.ShopItemAdapter;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.BandItem;
import app.shop.ListSection;
import app.util.ArabicText;

import java.util.ArrayList;

import items.SearchFilterManager;

public class BandListHolder extends BandViewHolder {

	/**
	 * Set by bind and read by bindHeader, so bind must assign it before it calls bindHeader.
	 */
	ArrayList items;

	public BandListHolder(Activity activity, int bandStyleId) {
		super(View.inflate(activity, LayoutIds.row_shop_band_list, null), activity, bandStyleId);
	}

	/**
	 * Builds the list screen from the title and request parameter tags on the tapped header,
	 * passes on any referrer, and clears the shared search filter items first.
	 */
	private static void openShopList(Activity activity, View clickedView) {
		String title = (String) clickedView.getTag(ViewIds.list_header_title_tag_key);
		String contentRequestParams = (String) clickedView.getTag(ViewIds.list_header_request_params_tag_key);

		Intent lshopListIntent = new Intent(activity, ShopListActivity.class);
		lshopListIntent.putExtra("content_list_title", title);
		lshopListIntent.putExtra("content_list_request_params", contentRequestParams);
		if (activity.getIntent().hasExtra("referrer"))
			lshopListIntent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));

		SearchFilterManager.getInstance().setItems(null);

		activity.startActivity(lshopListIntent);
	}

	private View bindHeader(String requestParams, String title, View convertView, Activity activity) {
		ColorButtonLayout header = (ColorButtonLayout) convertView.findViewById(ViewIds.lytHeaderContents);
		header.setTag(ViewIds.list_header_title_tag_key, title);
		header.setTag(ViewIds.list_header_request_params_tag_key, requestParams);
		header.setOnClickListener(createHeaderClickListener(activity));
		header.setNormalBackgroundResource(normalBackgroundResId);
		header.setPressedBackgroundResource(pressedBackgroundResId);

		TextView txtTitle = (TextView) convertView.findViewById(ViewIds.txtGridTitle);
		txtTitle.setText(title);

		RecyclerView grid = (RecyclerView) convertView.findViewById(ViewIds.lstContents);
		grid.setTag(requestParams);

		// Reversed when the language is not English, giving right-to-left order, and the adapter
		// gets the same flag.
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, !AppPreferences.getInstance().isEnglish());

		grid.setHasFixedSize(false);
		grid.setLayoutManager(layoutManager);

		// A shared pool lets item views scrolled out of one band row be reused in another without
		// inflating them again.
		grid.setRecycledViewPool(sharedRecycledPool);
		grid.setAdapter(new ShopItemAdapter(activity, items, layoutManager.getReverseLayout()));

		ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");
		ArabicText.fixViewTree(txtTitle, "IRANYekanMobileMedium.ttf");
		return convertView;
	}

	private View.OnClickListener createHeaderClickListener(final Activity activity) {
		return (v) -> openShopList(activity, v);
	}

	@Override
	public void bind(BandItem bandItem) {
		ListSection section = (ListSection) bandItem;

		// Null or empty items hide the item container, and bindHeader is skipped.
		items = section.getItems();
		if (items != null && items.size() > 0) {
			itemView.findViewById(ViewIds.lytItemParent).setVisibility(View.VISIBLE);
			bindHeader(section.getRequestParams(), bandItem.getTitle(), itemView, (FragmentActivity) activity);
		} else
			itemView.findViewById(ViewIds.lytItemParent).setVisibility(View.GONE);
	}

	/**
	 * Static, so a single pool serves every BandListHolder for the life of the process.
	 */
	public static RecyclerView.RecycledViewPool sharedRecycledPool = new RecyclerView.RecycledViewPool();
}
