/*
 * Image view that sizes itself to its drawable's aspect ratio and stretches the image into that
 * box with FIT_XY. Its measuring matches AspectRatioImageView except that a positive layout width
 * is used as is rather than read from the measure spec.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CropCenterImageView extends AppCompatImageView {

    public CropCenterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public CropCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // A drawable with no intrinsic height has no ratio to keep, so default measuring is used.
        if (d != null && d.getIntrinsicHeight() > 0) {
            int widthLayout = getLayoutParams().width;
            int heightLayout = getLayoutParams().height;
            // Layout values are kept when neither dimension is derived
            int width = widthLayout;
            int height = heightLayout;
            // Height follows width when height wraps content or width is a fixed size under 10000.
            // E.g. layout width 300 and a 600x400 drawable give height 300*400/600 = 200. If that
            // exceeds getMaxHeight, the height is capped and the width recomputed from it.
            if (heightLayout == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    (widthLayout > 0 && widthLayout < 10000)) {

                width = widthLayout > 0 ? widthLayout : MeasureSpec.getSize(widthMeasureSpec);
                if (width > 0) {
                    height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                }
                if (height > getMaxHeight()) {
                    height = getMaxHeight();
                    width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                }
            } else if (widthLayout == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    (heightLayout > 0 && heightLayout < 10000)) {
                height = heightLayout > 0 ? heightLayout : MeasureSpec.getSize(heightMeasureSpec);
                if (height > 0) {
                    width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                }
                if (width > getMaxWidth()) {
                    width = getMaxWidth();
                    height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                }
            }
            // A negative layout value left in place, such as MATCH_PARENT, or a zero size falls
            // back to normal measuring.
            if (width > 0 && height > 0) {
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
