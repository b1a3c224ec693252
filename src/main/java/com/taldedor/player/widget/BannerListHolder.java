/*
 * Binds a banner-list band row: a title plus a horizontal RecyclerView filled by BannerAdapter,
 * reversed when the language is not English. App fonts are then applied to the row and the title.
 * When the section has no banners, both the list and the title are hidden.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.utils.StringUtils;

import adapter.BannerAdapter;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.BandItem;
import app.shop.BannerListSection;
import app.util.ArabicText;

import java.util.ArrayList;

public class BannerListHolder extends BandViewHolder {

	ArrayList items;

	public BannerListHolder(Activity activity, int bandStyleId) {
		super(View.inflate(activity, LayoutIds.row_shop_band_banner_list, null), activity, bandStyleId);
	}

	@Override
	public void bind(BandItem bandItem) {
		// The band item must be a BannerListSection, otherwise the cast throws ClassCastException.
		BannerListSection section = (BannerListSection) bandItem;
		this.items = section.getBanners();

		TextView txtTitle = (TextView) itemView.findViewById(ViewIds.txtTitle);
		if (StringUtils.isEmpty(section.getTitle()))
			txtTitle.setVisibility(View.GONE);

		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(section.getTitle());

		RecyclerView grid = (RecyclerView) itemView.findViewById(ViewIds.lstContents);

		// Visibility of both grid and title is set on each branch, so a recycled row never keeps
		// the previous band's state.
		if (items != null && items.size() > 0) {
			grid.setVisibility(View.VISIBLE);
			txtTitle.setVisibility(View.VISIBLE);

			// The reverse flag is passed on to the adapter, so both lay out right to left
			// together.
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, !AppPreferences.getInstance().isEnglish());

			grid.setHasFixedSize(false);
			grid.setLayoutManager(layoutManager);
			grid.setAdapter(new BannerAdapter(activity, items, layoutManager.getReverseLayout()));

			ArabicText.fixViewTree(itemView, "IRANSansMobile.ttf");
			ArabicText.fixViewTree(txtTitle, "IRANYekanMobileMedium.ttf");
		} else {
			grid.setVisibility(View.GONE);
			txtTitle.setVisibility(View.GONE);
		}
	}

	public static RecyclerView.RecycledViewPool sharedRecycledPool = new RecyclerView.RecycledViewPool();
}
