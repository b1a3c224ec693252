/*
 * Feeds a RecyclerView with compact shop cards, one per ShopListItem. Each card shows name,
 * discounted price, struck-out original price, cover, and off, free and format badges. The first
 * and last cards get a 5 dp outer edge, mirrored when rtl is set. A card whose id is 0 shows a
 * fixed go-to-shop image instead of badges and cover shadow. Tapping a content item opens live
 * content online or its detail screen, and any other item opens its group listing.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.ContentType;
import app.shop.ShopListItem;
import app.shop.ShopProduct;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.Startable;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.activity.ShopContentGroupItemsActivity;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ShopItemAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final ArrayList items;
    private final boolean rtl;

    public ShopItemAdapter(Activity activity, ArrayList items, boolean rtl) {
        this.activity = activity;
        this.items = items;
        this.rtl = rtl;
    }

    /**
     * The live type is checked only inside the content-item branch, so a live item that is not a
     * content item opens the group listing.
     */
    private void onItemClick(final ShopListItem item, final ShopItemViewHolder holder, View view) {
        if (item.isContentItem()) {
            if (item.getTypeId() == ContentType.Live.ordinal()) {
                NetworkUtils.startOnlineRead(activity, item.getId(), createLoadingCallback(holder));
            } else {
                Intent detailIntent = new Intent(activity, ShopContentDetailActivity.class);

                if (activity.getIntent().hasExtra("referrer"))
                    detailIntent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
                detailIntent.putExtra("contentId", item.getId());
                activity.startActivity(detailIntent);
            }
        } else {
            Intent intent = new Intent(activity, ShopContentGroupItemsActivity.class);
            intent.putExtra("id", String.valueOf(item.getId()));
            intent.putExtra("content_list_title", item.getName());
            activity.startActivity(intent);
        }
    }

    /**
     * The animation here is the ImageView's drawable rather than its background, and it must be an
     * AnimationDrawable or the cast fails. stop only hides the view.
     */
    Startable createLoadingCallback(final ShopItemViewHolder holder) {
        return new Startable() {
            @Override
            public void start() {
                holder.loadingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.loadingView.getDrawable()).start();
            }

            @Override
            public void stop() {
                holder.loadingView.setVisibility(View.GONE);
            }
        };
    }

    public void bindItem(final ShopItemViewHolder holder, int index) {
        final ShopListItem item = (ShopListItem) items.get(index);
        final ShopProduct shopProduct = new ShopProduct();
        // Only the first row gets a left edge and only the last gets a right edge, so a one-item
        // list gets both.
        int paddingLeft = (index == 0 ? 5 : 0);
        int paddingRight = (index == (items.size() - 1) ? 5 : 0);

        // Swap the edge paddings for right-to-left lists
        if (rtl) {
            // For example, the first of three rows goes from left 5, right 0 to left 0, right 5.
            // With a single item, both stay 5.
            int tmp = paddingLeft;
            paddingLeft = paddingRight - tmp + tmp;
            paddingRight = tmp;
        }
        // Padding is set on every bind, so recycled holders lose edges from their old positions.
        holder.itemView.setPadding(DisplayUtils.convertDpToPx(activity, paddingLeft), 0,
                DisplayUtils.convertDpToPx(activity, paddingRight), 0);
        holder.itemView.setOnClickListener(view -> onItemClick(item, holder, view));
        holder.name.setText(item.getName());

        // An empty discounted-price text hides the price view.
        if (!StringUtils.isEmpty(item.getDiscountedPriceText())) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(item.getDiscountedPriceText());
        } else {
            holder.price.setVisibility(View.GONE);
        }

        // The struck-out offPrice shows the formatted minimum price only when the maximum discount
        // percentage is above 0. Otherwise the view is hidden.
        if (item.getDiscountMaxPercent() > 0) {
            holder.offPrice.setText(ArabicText.formatPrice(item.getMinPrice(), false));
            holder.offPrice.setPaintFlags(holder.offPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.offPrice.setVisibility(View.VISIBLE);
        } else {
            holder.offPrice.setVisibility(View.GONE);
        }
        // Id 0 shows the go_to_shop image with no badges and no cover background.
        if (item.getId() == 0) {
            Glide.with(activity).load(DrawableIds.go_to_shop).asBitmap().into(holder.cover);
            // Clears the shadow background a recycled row might carry.
            holder.cover.setBackgroundResource(0);
            holder.offLabel.setVisibility(View.GONE);
            holder.freeLabel.setVisibility(View.GONE);
            holder.audioLabel.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load(item.getCoverLink()).asBitmap().placeholder(DrawableIds.cover).
                    error(DrawableIds.cover).into(holder.cover);
            if (item.isContentItem()) {
                holder.cover.setBackgroundResource(DrawableIds.shadow_box_fill);
            } else {
                holder.cover.setBackgroundResource(DrawableIds.group_shadow);
            }
            if (item.hasDiscount()) {
                holder.offLabel.setVisibility(View.VISIBLE);
            } else {
                holder.offLabel.setVisibility(View.GONE);
            }
            if (item.isFree())
                holder.freeLabel.setVisibility(View.VISIBLE);
            else
                holder.freeLabel.setVisibility(View.GONE);
            if (item.hasFormatBit(item.getProductFormats()))
                holder.audioLabel.setVisibility(View.VISIBLE);
            else
                holder.audioLabel.setVisibility(View.GONE);
        }

        // Runs after all texts are set, so the fix covers the whole card.
        ArabicText.fixView(holder.itemView);
    }

    @Override
    public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent and viewType are unused because every row uses the same layout.
        return new ShopItemViewHolder();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ShopItemViewHolder) holder, position);
    }

    /**
     * Inner class, so the constructor can reach the adapter's activity for inflation.
     */
    public class ShopItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;
        public TextView offPrice;
        public ImageView cover;
        public ImageView offLabel;
        public ImageView freeLabel;
        public ImageView audioLabel;
        public ImageView loadingView;

        public ShopItemViewHolder() {
            // Inflated with no parent, so the layout root's XML layout parameters are not applied
            // at this point.
            super(LayoutInflater.from(activity).inflate(LayoutIds.row_shop_item, null));
            this.name = itemView.findViewById(ViewIds.txtName);
            this.price = itemView.findViewById(ViewIds.txtPrice);
            this.offPrice = itemView.findViewById(ViewIds.txtOffPrice);
            this.cover = itemView.findViewById(ViewIds.imgCover);
            this.offLabel = itemView.findViewById(ViewIds.imgOffLabel);
            this.freeLabel = itemView.findViewById(ViewIds.imgFreeLabel);
            this.audioLabel = itemView.findViewById(ViewIds.imgAudioLabel);
            this.loadingView = itemView.findViewById(ViewIds.imgLoading);
        }
    }
}
