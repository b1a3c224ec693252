/*
 * Binds a banner band row to a single image view. A non-empty link makes the image clickable and
 * tints it while pressed, and a click either starts online reading or opens the link. The image is
 * fetched by Glide as a bitmap and turned into a nine-patch drawable on an AsyncTask. The result
 * goes into a small static cache keyed by image URL that every holder shares. A shared Handler
 * empties that cache 15 seconds after the most recent cache hit or insertion.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BandItem;
import app.shop.BannerItem2;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.Startable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

public class AdvertisementBannerHolder extends BandViewHolder {

	/**
	 * Density scale against 320 dpi that is passed to the nine-patch builder; a 480 dpi screen
	 * gives 1.5 and a 160 dpi screen gives 0.5.
	 */
	static float scaleFactor = DisplayUtils.getDensityDpi() / 320.0F;

	/**
	 * Built with a size of 5, so with LruCache's default per-entry size it keeps the five most
	 * recently used drawables, keyed by image URL.
	 */
	static LruCache bannerCache = new LruCache(5);
	static Handler handler = new Handler();
	/**
	 * Throws away every cached drawable. Each use removes and reposts this task, so it only runs
	 * after 15 seconds with no banner activity.
	 */
	static Runnable clearCacheTask = () -> evictCache();

	private View.OnTouchListener touchListener = (view, event) -> onBannerTouch(view, event);

	public AdvertisementBannerHolder(Activity activity, int bandStyleId) {
		super(View.inflate(activity, LayoutIds.row_shop_band_banner, null), activity, bandStyleId);
	}

	/**
	 * On a cache hit the nine-patch is shown at once. On a miss a spinning placeholder is shown
	 * while Glide fetches the bitmap and loadNinePatch builds and applies the drawable.
	 */
	private void bindBanner(String linkUrl, String url, View convertView, Activity activity) {
		final ImageView banner = (ImageView) convertView.findViewById(ViewIds.imgShopAdvertisement);

		// Listeners are cleared on the else branch so that a recycled row does not keep the
		// previous banner's link.
		if (!StringUtils.isEmpty(linkUrl)) {
			banner.setOnClickListener(createClickListener(linkUrl, activity));
			banner.setOnTouchListener(touchListener);
		} else {
			banner.setOnClickListener(null);
			banner.setOnTouchListener(null);
		}

		final NinePatchDrawable drawable = (NinePatchDrawable) bannerCache.get(url);
		if (drawable != null) {
			// Cancels any Glide load still bound to this view, so a late bitmap cannot replace the
			// cached drawable.
			Glide.clear(banner);
			banner.setBackgroundResource(DrawableIds.shadow_box);
			banner.setScaleType(ImageView.ScaleType.FIT_XY);
			banner.setImageDrawable(drawable);

			handler.removeCallbacks(clearCacheTask);
			handler.postDelayed(clearCacheTask, 15000);
		} else {
			// Placeholder state: centered animation with no shadow, which is swapped for FIT_XY
			// and the shadow box once the drawable arrives.
			AnimationDrawable loadingAnimation = (AnimationDrawable) activity.getResources().getDrawable(DrawableIds.loading_48);
			banner.setScaleType(ImageView.ScaleType.CENTER);
			banner.setAdjustViewBounds(false);
			banner.setBackground(null);
			banner.setImageDrawable(loadingAnimation);
			loadingAnimation.start();

			// Glide delivers a raw Object through this untyped target, and asBitmap guarantees it
			// is a Bitmap, so the cast in the bridge method holds.
			ViewTarget target = new ViewTarget(banner) {

				@Override
				public void onResourceReady(Object o, GlideAnimation glideAnimation) {
					onResourceReady((Bitmap) o, glideAnimation);
				}

				public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
					loadNinePatch(activity, bitmap, banner, url);
				}
			};

			Glide.with(activity)
					.load(url)
					.asBitmap()
					.into(target);
		}
	}

	/**
	 * Captures the view's tag before the background work, so applyDrawable can compare it once the
	 * work finishes. The nine-patch is built and cached off the main thread, and onPostExecute
	 * applies it on the main thread.
	 */
	private void loadNinePatch(Context context, Bitmap bitmap, ImageView imageView, String url) {
		final Object tag = imageView.getTag();

		new AsyncTask<Void, Void, NinePatchDrawable>() {

			@Override
			protected NinePatchDrawable doInBackground(Void... params) {
				return buildDrawable(params);
			}

			@Override
			protected void onPostExecute(NinePatchDrawable drawable) {
				applyDrawable(drawable);
			}

			protected NinePatchDrawable buildDrawable(Void... params) {
				NinePatchDrawable ninePatchDrawable = NinePatchChunk.create9PatchDrawable(context, bitmap, "", scaleFactor);
				// The drawable is cached before it is shown, so the next bind of the same URL
				// takes the fast path even if this view was recycled.
				bannerCache.put(url, ninePatchDrawable);

				handler.removeCallbacks(clearCacheTask);
				handler.postDelayed(clearCacheTask, 15000);

				return ninePatchDrawable;
			}

			protected void applyDrawable(NinePatchDrawable drawable) {
				// the view may have been recycled for another banner meanwhile
				if (tag == imageView.getTag()) {
					imageView.setBackgroundResource(DrawableIds.shadow_box);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageDrawable(drawable);
				}
			}

		}.execute();

	}

	/**
	 * The link is checked for the online-reading path form first. A link to the app's own official
	 * host is kept inside this app, and any other link goes to whatever app handles it.
	 */
	private View.OnClickListener createClickListener(final String linkUrl, final Activity activity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(linkUrl))
					return;

				final Uri uri = Uri.parse(linkUrl);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Carries the calling screen's referrer extra on to the opened page.
				if (activity.getIntent().hasExtra("referrer"))
					intent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));

				// Matches a path such as /b/42/live or /content/view/id/42/live. The pattern has
				// five groups and the digits are the last one, so groupCount() picks 42 out.
				Matcher m = Pattern.compile(".*/(c(ontent)?|b(ook)?)/(view/id/)?(\\d+)/live.*").matcher(uri.toString());
				boolean onlineRead = m.find();
				if (onlineRead) {
					NetworkUtils.startOnlineRead(activity, Integer.parseInt(m.group(m.groupCount())), createLoadingIndicator(itemView));
				} else {
					// The configured host string has its asterisks removed before the substring
					// test, and a match pins the intent to this app's package.
					if (linkUrl.contains(activity.getString(StringResourceIds.public_url_official_host).replace("*", "")))
						intent.setPackage(activity.getPackageName());

					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent page = new Intent(Intent.ACTION_VIEW, uri);
						try {
							activity.startActivity(page);
						} catch (ActivityNotFoundException ignored) {
						}

						PlayerApp.logInfo("", e.getMessage());
					}
				}
			}
		};
	}

	/**
	 * Darkens the image with a translucent black overlay on press and clears it on release or
	 * cancel. It always returns false so the click listener still receives the tap.
	 */
	private static boolean onBannerTouch(View view, MotionEvent event) {
		if (view != null && view instanceof ImageView) {
			final ImageView imageView = (ImageView) view;
			if (imageView.getDrawable() == null)
				return false;

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: {
					imageView.getDrawable().setColorFilter(0x22000000, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					imageView.getDrawable().clearColorFilter();
					imageView.invalidate();
					break;
				}
			}
		}

		return false;
	}

	private static void evictCache() {
		bannerCache.evictAll();
	}

	@Override
	public void bind(BandItem bandItem) {
		// The band item must be a BannerItem2, otherwise the cast throws ClassCastException.
		BannerItem2 banner = (BannerItem2) bandItem;

		bindBanner(banner.getLinkUrl(), banner.getImageUrl(), itemView, activity);
	}

	/**
	 * Finds imgLoading once, when the indicator is built. start shows it and runs its background
	 * animation, and stop only hides it.
	 */
	Startable createLoadingIndicator(View v) {
		return new Startable() {
			ImageView loadingImage;

			{
				loadingImage = (ImageView) v.findViewById(ViewIds.imgLoading);
			}

			@Override
			public void start() {
				loadingImage.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadingImage.getBackground()).start();
			}

			@Override
			public void stop() {
				loadingImage.setVisibility(View.GONE);
			}
		};
	}
}
