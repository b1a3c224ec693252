/*
 * Hides the image viewer's loading layout when a Glide load fails and when it finishes. Both
 * callbacks return false, so Glide still sets the loaded or error drawable on the target.
 */
package com.taldedor.player.activity;

import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<String, GlideDrawable> {
    final ImageViewerActivity activity;

    ImageLoadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        activity.loadingLayout.setVisibility(View.GONE);
        // Returning false lets Glide show the error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        activity.loadingLayout.setVisibility(View.GONE);
        return false;
    }
}
