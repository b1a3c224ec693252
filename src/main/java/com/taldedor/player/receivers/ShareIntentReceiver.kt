/*
 * Handles the broadcast sent after the user picks a share target, reporting which app was chosen:
 * images are first fetched through Glide and handed to ImageShareTarget, while other types are
 * reported directly, with the shared URI attached only when its size fits the limit.
 */
package com.taldedor.player.receivers

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.bumptech.glide.Glide

import app.api.ContentApi
import app.util.FileUtils

class ShareIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val bundle = intent?.extras
        val componentName = (if (intent == null || bundle == null) null else bundle.get(Intent.EXTRA_CHOSEN_COMPONENT)) as ComponentName?
        val packageName = componentName?.packageName
        // A missing intent, extras, chosen component, text, MIME type or referrer ends handling
        // silently; a missing content id defaults to 0.
        if (packageName == null || intent == null) return
        val title = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return
        val mimeType = intent.type ?: return
        val contentId = intent.getLongExtra("contentId", 0)
        val referrer = intent.getStringExtra("referrer") ?: return
        val imageUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
        val size: Long = if (imageUri == null) 0 else FileUtils.getFileSize(context, imageUri)

        if (mimeType.startsWith("image")) {
            Glide.with(context).load(imageUri).downloadOnly(
                ImageShareTarget(
                    contentId,
                    referrer,
                    title,
                    packageName,
                    context
                )
            )
        } else {
            // The URI is sent only for sizes from 1 to 10,000,000; an unknown or zero size, or one
            // of 12,000,000, sends null instead.
            ContentApi.uploadAttribution(
                null,
                contentId,
                referrer,
                title,
                packageName,
                mimeType,
                if (size <= 0 || size > 10_000_000) null else imageUri,
                NoOpShareCallback()
            )
        }
    }
}
