/*
 * Shows the image from the "url" extra full screen in a zoomable view. startLoading starts the
 * loading animation, shows the loading layout and the static pending drawable, and schedules
 * loadImage 1000 ms later. loadImage uses that drawable as placeholder and error image and then
 * clears it. ImageLoadListener hides the loading layout once the load ends.
 */
package com.taldedor.player.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.widget.ZoomClass;
import com.bumptech.glide.Glide;

public class ImageViewerActivity extends AvaaActivity {

    /**
     * Set from outside before this screen starts; it is shown until the real image arrives and is
     * cleared once the load has begun.
     */
    public static Drawable pendingDrawable;
    private ZoomClass imageView;
    private View loadingIcon;
    /**
     * Package-private so ImageLoadListener can hide it.
     */
    View loadingLayout;
    private String imageUrl;

    private void loadImage() {
        // Back within the delay has already destroyed the screen, and Glide refuses to load for it.
        if (isDestroyed())
            return;
        Glide
            .with(this)
            .load(imageUrl)
            .listener(new ImageLoadListener(this))
            .placeholder(pendingDrawable)
            .error(pendingDrawable)
            .into(imageView);
        // Cleared so a later viewer does not show this image as its placeholder.
        pendingDrawable = null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.act_full_screen_image);

        imageView = (ZoomClass) findViewById(ViewIds.touchImageView);
        loadingIcon = findViewById(ViewIds.imgLoading);
        loadingLayout = findViewById(ViewIds.lytLoading);
        imageUrl = getIntent().getStringExtra("url");
        if (AppPreferences.getInstance().isRightToLeft()) {
            findViewById(ViewIds.btnBack).setRotation(180.0F);
        }

        startLoading();
        findViewById(ViewIds.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void startLoading() {
        ((AnimationDrawable) loadingIcon.getBackground()).start();
        loadingLayout.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(pendingDrawable);
        // The load starts 1000 ms after the pending drawable is shown.
        imageView.postDelayed(() -> loadImage(), 1000);
    }
}
