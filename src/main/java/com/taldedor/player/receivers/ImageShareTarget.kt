/*
 * Receives a file downloaded by Glide, decodes it at reduced resolution, rewrites it in place as
 * WebP at quality 70 and uploads it as a share attribution; load failures are ignored.
 */
package com.taldedor.player.receivers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import app.api.ContentApi
import app.numeric.NumericUtil
import app.util.FileUtils

import java.io.File
import java.io.FileOutputStream

class ImageShareTarget internal constructor(
    private val contentId: Long,
    private val referrer: String,
    private val text: String,
    private val packageName: String,
    private val context: Context
) :
    SimpleTarget<File>() {
    fun shareImage(
        resource: File?,
        glideAnimation: GlideAnimation<in File>
    ) {
        if (resource == null) return
        val options = BitmapFactory.Options()
        // The first pass fills in only the width and height, so the pixel count is known without
        // allocating the bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(resource.toString(), options)
        val imageSize = (options.outWidth * options.outHeight).toFloat()
        // The ratio of pixels to three million: a 4000 by 3000 image gives 4.0 before conversion,
        // and Android treats sample sizes below 1 as 1.
        options.inSampleSize = NumericUtil.floatToInt(imageSize / 3_000_000f)
        options.inJustDecodeBounds = false
        val image = BitmapFactory.decodeFile(resource.toString(), options)
        if (image == null) return
        // Reached only when decoding succeeded, so a file that cannot be decoded stays untouched;
        // otherwise it is replaced by the compressed bitmap.
        resource.delete()

        val fo = FileOutputStream(resource)
        image.compress(Bitmap.CompressFormat.WEBP, 70, fo)
        ContentApi.uploadAttribution(
            null,
            contentId,
            referrer,
            text,
            packageName,
            "image/webp",
            FileUtils.getUri(context, resource),
            NoOpImageShareCallback()
        )
    }

    override fun onResourceReady(
        resource: File?,
        glideAnimation: GlideAnimation<in File>
    ) {
        shareImage(resource, glideAnimation)
    }

    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
        // Do nothing
    }

}
