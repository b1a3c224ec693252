package com.taldedor.player;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Robolectric's legacy bitmaps copy only 4-byte pixels; ArabicText compares ALPHA_8 bitmaps on the
 * start path. This copies their alpha bytes too (registered by the tests' @Config).
 */
@Implements(Bitmap.class)
public class ShadowAlpha8Bitmap extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        // Every other config keeps Robolectric's own copy.
        if (getConfig() != Bitmap.Config.ALPHA_8) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        // ALPHA_8 has one byte per pixel, so the buffer is filled row by row with width × height
        // bytes; a 4×3 bitmap writes 12 bytes.
        ByteBuffer bytes = (ByteBuffer) dst;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                // Only each pixel's alpha channel is kept.
                bytes.put((byte) Color.alpha(getPixel(x, y)));
            }
        }
    }
}
