/*
 * Shop band row for a SingleSection. bind fills the title and subtitle, loads the cover with
 * Glide, sets the font across the row, and sets a click that opens ShopContentDetailActivity for
 * the product. The constructor inflates the row layout and passes the band style up to
 * BandViewHolder.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.bumptech.glide.Glide;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.BandItem;
import app.shop.ShopProduct;
import app.shop.SingleSection;
import app.util.ArabicText;

/**
 * Band showing one product: cover, title and subtitle; a tap opens the product's details.
 */
public class SingleViewHolder extends BandViewHolder {

	public SingleViewHolder(Activity activity, int bandStyleId) {
		super(View.inflate(activity, LayoutIds.row_shop_band_single, null), activity, bandStyleId);
	}

	private void openContent(ShopProduct product) {
		Intent detailIntent = new Intent(activity, ShopContentDetailActivity.class);
		// The current activity's referrer extra is passed on only when it is present, so the
		// detail screen gets the same referrer.
		if (activity.getIntent().hasExtra("referrer"))
			detailIntent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
		detailIntent.putExtra("contentId", product.getId());
		activity.startActivity(detailIntent);
	}

	@Override
	public void bind(BandItem bandItem) {
		// The band item must be a SingleSection; any other type fails here with a
		// ClassCastException.
		final ShopProduct product = ((SingleSection) bandItem).getContent();

		((TextView) itemView.findViewById(ViewIds.txtTitle)).setText(product.getTitle());
		((TextView) itemView.findViewById(ViewIds.txtSubtitle)).setText(product.getSubtitle());

		ImageView cover = (ImageView) itemView.findViewById(ViewIds.imgCover);
		// The same cover drawable is shown while the image loads and when loading fails.
		Glide.with(activity).load(product.getCoverLink()).asBitmap().placeholder(DrawableIds.cover)
				.error(DrawableIds.cover).into(cover);

		// The listener is replaced on every bind, so a recycled row opens the product it now
		// shows.
		itemView.setOnClickListener(v -> openContent(product));

		// The font is applied after the texts are set, over the whole row's view tree.
		ArabicText.fixViewTree(itemView, "IRANSansMobile.ttf");
	}
}
