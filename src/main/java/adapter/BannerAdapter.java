/*
 * Binds a list of BannerItem objects into RecyclerView rows. Each row shows a banner image loaded
 * by Glide, with a looping loading animation until the bitmap arrives. A click on a row goes
 * through openLink. Live-content links go to NetworkUtils.startOnlineRead, which uses
 * loadingCallback to show and hide the row's loading view. Any other link is launched as an
 * ACTION_VIEW intent. The first and last rows get 5dp of edge padding, mirrored when the rtl flag
 * is set.
 */
package adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BannerItem;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.Startable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BannerAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    /**
     * Raw list of BannerItem objects, cast on each bind; the constructor keeps the caller's
     * reference, so the owner's later changes are what the adapter reads.
     */
    private final ArrayList items;
    /**
     * When true, bindBanner swaps its edge padding so the 5dp goes on the opposite side.
     */
    private final boolean rtl;

    public BannerAdapter(Activity activity, ArrayList items, boolean rtl) {
        this.activity = activity;
        this.items = items;
        this.rtl = rtl;
    }

    /**
     * Does nothing for an empty link. The hosting activity's referrer extra, if present, is
     * carried over onto the new intent.
     */
    private void openLink(BannerItem item, BannerViewHolder holder, View v) {
        if (StringUtils.isEmpty(item.getLink())) {
            return;
        }
        Uri banner_link = Uri.parse(item.getLink());
        Intent intent = new Intent(Intent.ACTION_VIEW,
                banner_link);
        if (activity.getIntent().hasExtra("referrer")) {
            intent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
        }

        banner_link.toString();
        // Links to live content open in the online reader
        Pattern p = Pattern
                .compile(".*/(c(ontent)?|b(ook)?)/(view/id/)?(\\d+)/live.*");
        Matcher m = p.matcher(banner_link.toString());
        if (m.find()) {
            NetworkUtils.startOnlineRead(activity, Integer.parseInt(m.group(m
                    .groupCount())), loadingCallback(holder));
        } else {
            // Links containing the official host string, with any '*' removed, are restricted to
            // this app's own package so they resolve inside the app.
            if (item.getLink().contains(
                    activity.getString(
                            StringResourceIds.public_url_official_host).replace(
                            "*", ""))) {
                intent.setPackage(activity.getPackageName());
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent onlyBrowserIntent = new Intent(Intent.ACTION_VIEW,
                        banner_link);
                try {
                    activity.startActivity(onlyBrowserIntent);
                } catch (ActivityNotFoundException ignored) {
                }
                PlayerApp.logInfo("", anfe.getMessage());
            }
        }
    }

    /**
     * Builds the Startable handed to startOnlineRead. start shows the row's loading view and
     * starts its drawable, which must be an AnimationDrawable or the cast fails. stop only hides
     * the view.
     */
    Startable loadingCallback(final BannerViewHolder holder) {
        return new Startable() {
            @Override
            public void start() {
                holder.loading.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.loading.getDrawable())
                        .start();
            }

            @Override
            public void stop() {
                holder.loading.setVisibility(View.GONE);
            }
        };
    }

    public void bindBanner(final BannerViewHolder holder, int i) {
        final BannerItem item = (BannerItem) items.get(i);
        // Only the first and last rows get 5dp of outer padding; with a single item it gets 5 on
        // both sides.
        int left = (i == 0) ? 5 : 0, right = (i == items.size() - 1) ? 5 : 0;
        // Swaps the two values: the first of several rows, with left 5 and right 0, ends up with
        // left 0 and right 5.
        if (rtl) {
            int temp = left;
            left = left + (right - left);
            right = temp;
        }
        holder.itemView.setPadding(DisplayUtils.convertDpToPx(activity,left), 0,
                DisplayUtils.convertDpToPx(activity,right), 0);

        holder.itemView.setOnClickListener(v -> openLink(item, holder, v));

        // Each bind resets the cover to a centered loading animation, no background and a width of
        // screen width minus 10dp. A recycled holder may still carry the shadow, FIT_XY and
        // WRAP_CONTENT state set by onResourceReady.
        AnimationDrawable loadingAnimation = (AnimationDrawable) activity.getResources()
                .getDrawable(DrawableIds.loading_48);
        holder.cover.setScaleType(ImageView.ScaleType.CENTER);
        holder.cover.setBackground(null);
        holder.cover.setImageDrawable(loadingAnimation);
        holder.cover.getLayoutParams().width = DisplayUtils.getScreenWidth() - DisplayUtils.convertDpToPx(activity,10);
        loadingAnimation.start();

        // The bitmap goes into a custom ViewTarget, so the loading drawable is replaced only when
        // a result arrives. On failure the cover error drawable is shown, while this bind's scale
        // type and width stay in place.
        Glide.with(activity).load(item.getImageUrl()).asBitmap()
                .error(DrawableIds.cover).into(new ViewTarget<ImageView, Bitmap>(holder.cover) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                holder.cover.setBackgroundResource(DrawableIds.shadow_box);
                holder.cover.setImageBitmap(resource);
                holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.cover.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                holder.cover.setImageDrawable(errorDrawable);
            }
        });

        ArabicText.fixView(holder.itemView);
    }

    /**
     * Inner rather than static because it inflates through the adapter's activity. The row is
     * inflated with no parent, and both image views are looked up once per holder.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, loading;

        public BannerViewHolder() {
            super(LayoutInflater.from(activity).inflate(LayoutIds.row_banner_item, null));
            cover = (ImageView) itemView.findViewById(ViewIds.imgShopAdvertisement);
            loading = (ImageView) itemView.findViewById(ViewIds.imgLoading1);
        }
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ignores parent and viewType; every row uses the same holder type.
        return new BannerViewHolder();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindBanner((BannerViewHolder) holder, i);
    }
}
