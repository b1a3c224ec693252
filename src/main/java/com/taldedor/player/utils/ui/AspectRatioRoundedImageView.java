/*
 * Adds rounded corners to AspectRatioImageView: bitmap drawables given to setImageDrawable are
 * rewrapped with a fixed corner radius, and other drawables are shown unchanged.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class AspectRatioRoundedImageView extends AspectRatioImageView {

    private float cornerRadius;

    public AspectRatioRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadius(context, attrs, 0);
    }

    public AspectRatioRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRadius(context, attrs, defStyle);
    }

    private void initRadius(Context context, AttributeSet attrs, int defStyle) {
        // The radius is a fixed 6dp converted to pixels for this display, e.g. 12px at density 2.
        // attrs and defStyle are not read.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable can be rewrapped, because the rounded drawable is built from its
        // Bitmap. Any other drawable, or null, goes straight to the parent.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawableIn = (BitmapDrawable) drawable;
            Bitmap originBitmap = bitmapDrawableIn.getBitmap();
            RoundedBitmapDrawable roundCorner = RoundedBitmapDrawableFactory.create(this.getResources(), originBitmap);
            roundCorner.setCornerRadius(cornerRadius);
            super.setImageDrawable(roundCorner);
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
