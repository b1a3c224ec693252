/*
 * Band row that is only a vertical gap: a LinearLayout holding one empty child whose height comes
 * from the section.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import app.shop.BandItem;
import app.shop.PlaceholderSection;
import app.util.DisplayUtils;

public class SpacerHolder extends BandViewHolder {
	public SpacerHolder(Activity activity, int bandStyleId) {
		super(new LinearLayout(activity), activity, bandStyleId);

		((LinearLayout) itemView).addView(new View(activity));
	}

	@Override
	public void bind(BandItem bandItem) {
		PlaceholderSection section = (PlaceholderSection) bandItem;
		// The section index is read as a height in dp and converted to pixels; on a density-2
		// screen, 16 gives 32 px.
		int height = DisplayUtils.convertDpToPx(activity, section.getIndex());

		((LinearLayout) itemView).getChildAt(0).getLayoutParams().height = height;
	}
}
