/*
 * Glide bitmap transformation that turns any image into a round avatar. It takes the largest
 * centred square of the source, gets a square bitmap from Glide's pool or allocates a new one, and
 * paints a circle filled from the source through a bitmap shader. outWidth and outHeight are not
 * read, so the result's side is the source's shorter edge. getId gives Glide a fixed key for the
 * transformation when it caches results.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the avatar to a centred square and cuts it round.
 */
public class AvatarTransform extends BitmapTransformation {

    public AvatarTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The side is the shorter edge and the offsets centre it: a 300x200 source gives size 200,
        // left 50, top 0, so the middle 200x200 of the picture is kept.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int left = (toTransform.getWidth() - size) / 2;
        int top = (toTransform.getHeight() - size) / 2;

        // Glide's pool supplies a bitmap of this size and config when it holds one; otherwise a
        // new one is allocated below.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The shader is shifted so the centre square of the source lands on the circle.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // For an already square source both offsets are 0, and the shader is used without a
        // matrix.
        if (left != 0 || top != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);

        // The circle is centred at (radius, radius) and touches all four edges; size 200 gives
        // centre (100, 100) and radius 100.
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Every instance returns the same string, so Glide treats all of them as one
        // transformation in its cache key.
        return "com.taldedor.player.utils.ui.AvatarTransform";
    }
}
