/*
 * Binds a person band row: a titled header plus a horizontal RecyclerView backed by ShopAdapter.
 * The header keeps its title and request parameters as view tags, and a tap on it reads them back
 * to open ShopListActivity with those values and any referrer. Rows with no persons hide their
 * content container instead.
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

import adapter.ShopAdapter;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.BandItem;
import app.shop.PersonSection;
import app.util.ArabicText;

import java.util.ArrayList;

import items.SearchFilterManager;

public class BandGridHolder extends BandViewHolder {

	public BandGridHolder(Activity activity, int bandStyleId) {
		super(View.inflate(activity, LayoutIds.row_shop_band_list, null), activity, bandStyleId);
	}

	private View.OnClickListener createHeaderClickListener(final Activity activity) {
		return (v) -> openShopList(activity, v);
	}

	private void setupList(RecyclerView list, ArrayList items, Activity activity) {
		// The reverse-layout flag is set when the language is not English, so items run right to
		// left. The same flag is handed to the adapter so it can lay out to match.
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, !AppPreferences.getInstance().isEnglish());

		list.setHasFixedSize(false);
		list.setLayoutManager(layoutManager);
		list.setAdapter(new ShopAdapter(activity, items, layoutManager.getReverseLayout()));
	}

	/**
	 * Reads the two tags that bindGrid stored on the header, so it relies on bindGrid having run
	 * for this view.
	 */
	private static void openShopList(Activity activity, View clickedView) {
		String title = (String) clickedView.getTag(ViewIds.list_header_title_tag_key);
		String contentRequestParams = (String) clickedView.getTag(ViewIds.list_header_request_params_tag_key);

		Intent lshopListIntent = new Intent(activity, ShopListActivity.class);
		lshopListIntent.putExtra("content_list_title", title);
		lshopListIntent.putExtra("content_list_request_params", contentRequestParams);
		if (activity.getIntent().hasExtra("referrer"))
			lshopListIntent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));

		// Clears the shared search filter items before the list screen starts, so it opens without
		// earlier filter state.
		SearchFilterManager.getInstance().setItems(null);

		activity.startActivity(lshopListIntent);
	}

	private View bindGrid(String requestParams, ArrayList items, String title, View convertView, Activity activity) {
		ColorButtonLayout header = (ColorButtonLayout) convertView.findViewById(ViewIds.lytHeaderContents);
		// The header keeps its tags across recycling, and each bind overwrites them, so a tap
		// always opens the band that is currently bound.
		header.setTag(ViewIds.list_header_title_tag_key, title);
		header.setTag(ViewIds.list_header_request_params_tag_key, requestParams);
		header.setOnClickListener(createHeaderClickListener(activity));
		header.setNormalBackgroundResource(normalBackgroundResId);
		header.setPressedBackgroundResource(pressedBackgroundResId);

		TextView txtTitle = (TextView) convertView.findViewById(ViewIds.txtGridTitle);
		txtTitle.setText(title);

		RecyclerView personList = (RecyclerView) convertView.findViewById(ViewIds.lstContents);
		personList.setTag(requestParams);

		setupList(personList, items, activity);

		// Order matters here: the body font goes over the whole tree first, then the title gets
		// its own font, which would be lost if the calls were swapped.
		ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");
		ArabicText.fixViewTree(txtTitle, "IRANYekanMobileMedium.ttf");
		return convertView;
	}

	@Override
	public void bind(BandItem bandItem) {
		PersonSection section = (PersonSection) bandItem;

		ArrayList items = section.getPersons();
		// A null or empty person list hides the whole item container rather than showing an empty
		// header.
		if (items != null && items.size() > 0) {
			itemView.findViewById(ViewIds.lytItemParent).setVisibility(View.VISIBLE);
			bindGrid(section.getRequestParams(), items, bandItem.getTitle(), itemView, (FragmentActivity) activity);
		} else {
			itemView.findViewById(ViewIds.lytItemParent).setVisibility(View.GONE);
		}
	}
}
