package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.BandItem;
import app.shop.BannerItem2;

/**
 * Advertisement band without an image: the page at the banner's link is shown in a web view.
 */
public class AdViewHolder extends BandViewHolder {

	public AdViewHolder(Activity activity, int bandStyleId) {
		super(View.inflate(activity, LayoutIds.row_shop_band_webview, null), activity, bandStyleId);
	}

	@Override
	public void bind(BandItem bandItem) {
		// This holder must only be bound to BannerItem2 items; any other type throws
		// ClassCastException.
		BannerItem2 banner = (BannerItem2) bandItem;

		WebView webView = (WebView) itemView.findViewById(ViewIds.wvShopAdvertisement);
		// The page loads again on every bind, including when a row is reused.
		webView.loadUrl(banner.getLinkUrl());
	}
}
