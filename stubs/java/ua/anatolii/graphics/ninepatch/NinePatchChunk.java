/*
 * Stand-in for ua.anatolii.graphics.ninepatch.NinePatchChunk, the NinePatchChunk library by
 * Anatolii (github.com/Anatolii/NinePatchChunk), which no Maven repository serves. Only the call
 * the app makes is here. It does not read the 1-pixel guide border of a raw .9.png: a bitmap that
 * carries a compiled nine-patch chunk keeps it, and any other bitmap gets a chunk that stretches
 * the whole image. The drawable shows the bitmap at its size times the scale factor.
 */
package ua.anatolii.graphics.ninepatch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {

	/** Res_png_9patch colour value for a region that is not a single colour. */
	private static final int NO_COLOR = 0x00000001;

	public static NinePatchDrawable create9PatchDrawable(Context context, Bitmap bitmap, String srcName, float scale) {
		byte[] chunk = bitmap.getNinePatchChunk();
		if (!NinePatch.isNinePatchChunk(chunk))
			chunk = createStretchAllChunk(bitmap.getWidth(), bitmap.getHeight());

		Resources res = context.getResources();
		// The drawable scales the bitmap from its density to the screen density, so this density
		// gives the requested factor.
		bitmap.setDensity(Math.round(res.getDisplayMetrics().densityDpi / scale));
		return new NinePatchDrawable(res, bitmap, chunk, new Rect(), srcName);
	}

	/**
	 * Serialized Res_png_9patch with one stretchable region over the whole bitmap: the four
	 * counts, the div and colour offsets (set again when the chunk is read), zero padding, then
	 * the x divs, y divs and colours.
	 */
	private static byte[] createStretchAllChunk(int width, int height) {
		ByteBuffer buffer = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) 2);
		buffer.put((byte) 2);
		buffer.put((byte) 9);
		buffer.putInt(0).putInt(0);
		buffer.putInt(0).putInt(0).putInt(0).putInt(0);
		buffer.putInt(0);
		buffer.putInt(0).putInt(width);
		buffer.putInt(0).putInt(height);
		for (int i = 0; i < 9; i++)
			buffer.putInt(NO_COLOR);
		return buffer.array();
	}
}
