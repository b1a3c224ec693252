package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws a drawable resource into a bitmap, so drawables BitmapFactory cannot decode (adaptive
 * icons, vectors) become bitmaps too.
 */
public abstract class ResourceBitmapUtils {

    /**
     * The bitmap has the drawable's own size; null when the resource is not a drawable with a size.
     */
    public static Bitmap loadResourceBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Drawables without a size, such as plain colours, report -1. createBitmap would reject
        // that, so null is returned instead.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable starts with empty bounds, so without this call it would draw nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
