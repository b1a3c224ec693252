/*
 * Forwards every click on the view it is attached to into the activity's toggleDescription, which
 * swaps the short and full descriptions.
 */
package com.taldedor.player.activity;

import android.view.View;

class DescriptionToggleListener implements View.OnClickListener {
    final ShopContentDetailActivity activity;

    DescriptionToggleListener(final ShopContentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleDescription();
    }
}
