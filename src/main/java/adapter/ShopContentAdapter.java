/*
 * Feeds a RecyclerView with shop entries plus, unless hideFooter is set, one trailing footer row
 * showing a loading animation at half the screen height. Each entry row shows cover, title,
 * subtitle, attributes, prices, discount and free badges, an availability label and a format icon.
 * Tapping a row opens live content online, a content detail screen, or a group listing.
 * onBindViewHolder passes every position to bindItem, which first resets the loading view and then
 * sets visibilities in both branches, because holders are recycled between footer and entry rows.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.shop.ContentStatus;
import app.shop.ContentType;
import app.shop.ShopListItem;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.Startable;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.activity.ShopContentGroupItemsActivity;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;

public class ShopContentAdapter extends RecyclerView.Adapter {
    /**
     * When true, getItemCount drops the footer row, so no bound position equals items.size().
     */
    public boolean hideFooter = false;
    private final Activity activity;
    private boolean showBadge;
    private boolean hideFreeLabel;
    /**
     * Must hold ShopListItem objects.
     */
    ArrayList items;

    public ShopContentAdapter(Activity activity, ArrayList items, boolean showBadge, boolean hideFreeLabel) {
        this.activity = activity;
        this.items = items;
        this.showBadge = showBadge;
        this.hideFreeLabel = hideFreeLabel;
    }

    /**
     * Live content is checked first, so a live entry never reaches the detail screen. The detail
     * screen gets the content id, plus the current screen's referrer extra when one exists. A
     * group gets its id as a string and its name as the list title.
     */
    private void openContent(ShopListItem item, ShopContentViewHolder holder, View view) {
        if (item.getTypeId() == ContentType.Live.ordinal()) {
            NetworkUtils.startOnlineRead(activity, item.getId(), createLoadingCallback(holder));
        } else if (item.isContentItem()) {
            Intent detailIntent = new Intent(activity, ShopContentDetailActivity.class);

            if (activity.getIntent().hasExtra("referrer"))
                detailIntent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
            detailIntent.putExtra("contentId", item.getId());
            activity.startActivity(detailIntent);
        } else {
            Intent intent = new Intent(activity, ShopContentGroupItemsActivity.class);
            intent.putExtra("id", String.valueOf(item.getId()));
            intent.putExtra("content_list_title", item.getName());
            activity.startActivity(intent);
        }
    }

    /**
     * start makes the row's loading view visible and starts its background, which must be an
     * AnimationDrawable or the cast fails. stop only hides the view.
     */
    Startable createLoadingCallback(final ShopContentViewHolder holder) {
        return new Startable() {
            @Override
            public void start() {
                holder.loadingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.loadingView.getBackground()).start();
            }

            @Override
            public void stop() {
                holder.loadingView.setVisibility(View.GONE);
            }
        };
    }

    public void bindItem(final ShopContentViewHolder holder, int index) {
        Startable loading = createLoadingCallback(holder);
        // Hides a loading view left running from an earlier footer bind of this holder.
        loading.stop();
        // hideFreeLabel is fixed at construction, so a label hidden here never needs to be shown
        // again by this adapter.
        if (hideFreeLabel)
            holder.freeLabel.setVisibility(View.GONE);
        if (index == items.size()) {
            // Footer row: shows the loading animation
            holder.contentContainer.setVisibility(View.GONE);
            holder.contentContainer.setOnClickListener(null);
            // The footer takes half the screen height; for example, a 1920 px screen gives a 960
            // px row.
            holder.itemView.getLayoutParams().height = ((DisplayUtils.getScreenHeight()) / 2);
            loading.start();
        } else {
            if (items.size() > 0) {
                // Restores the wrapping height that a recycled footer holder may still carry.
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ShopListItem item = (ShopListItem) items.get(index);
                // Only the first row gets a 70 dp top offset. Other rows get 0, which clears
                // padding left over from recycling.
                holder.itemView.setPadding(0, DisplayUtils.convertDpToPx(activity, (index == 0) ? 70 : 0), 0, 0);
                holder.priceLabel.setText(StringResourceIds.shop_lbl_book_reader_price);
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.contentContainer.setOnClickListener(view -> openContent(item, holder, view));

                try {
                    // The price text is split on spaces. Token 0 goes to price and token 1, if
                    // present, to offPrice, so "A B" gives "A" and "B". A single token clears
                    // offPrice.
                    String[] priceText = item.getPriceText(showBadge).split(" ");
                    holder.title.setText(item.getName());
                    holder.price.setText(priceText[0]);

                    if (priceText.length > 1) {
                        holder.offPrice.setText(priceText[1]);
                    } else {
                        holder.offPrice.setText("");
                    }

                    if (!StringUtils.isEmpty(item.getAttributesText())) {
                        holder.attributes.setVisibility(View.VISIBLE);
                        holder.attributes.setText(item.getAttributesText());
                    } else {
                        holder.attributes.setVisibility(View.GONE);
                    }

                    if (!StringUtils.isEmpty(item.getSubtitle())) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        holder.subtitle.setText(item.getSubtitle());
                    } else {
                        holder.subtitle.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    PlayerApp.logError("SHOP_CONTENT_ITEM_ADAPTER", e.getMessage(), e.fillInStackTrace());
                }


                Glide.with(activity).load(item.getCoverLink()).asBitmap().placeholder(DrawableIds.cover).
                        error(DrawableIds.cover).into(holder.cover);
                if (item.isContentItem()) {
                    holder.cover.setBackgroundResource(DrawableIds.shadow_box_fill);
                } else {
                    holder.cover.setBackgroundResource(DrawableIds.group_shadow);
                }
                String[] tmp;
                // The discount text must split into at least three space-separated tokens. Token 1
                // fills discountedPrice and token 2 fills discountedPriceText, so "X Y Z" gives
                // "Y" and "Z"; token 0 is unused.
                if (item.hasDiscount()) {
                    tmp = item.getDiscountText().split(" ");
                    holder.discountBadge.setVisibility(View.VISIBLE);
                    holder.discountedPrice.setVisibility(View.VISIBLE);
                    holder.discountedPrice.setTextColor(activity.getResources().getColor(ColorIds.green));
                    holder.discountPercent.setVisibility(View.VISIBLE);
                    holder.price.setTextColor(activity.getResources().getColor(ColorIds.red));
                    holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.discountedPrice.setText(tmp[1]);
                    holder.discountPercent.setText(ArabicText.toPersianNumber(item.getDiscountMaxPercent()) + "%");
                    holder.discountedPriceText.setVisibility(View.VISIBLE);
                    holder.discountedPriceText.setTextColor(activity.getResources().getColor(ColorIds.green));
                    holder.discountedPriceText.setText(tmp[2]);
                    holder.offPrice.setTextColor(activity.getResources().getColor(ColorIds.red));
                    holder.offPrice.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.discountBadge.setVisibility(View.GONE);
                    holder.discountedPrice.setVisibility(View.GONE);
                    holder.discountPercent.setVisibility(View.GONE);
                    holder.discountedPriceText.setVisibility(View.GONE);
                    // Without a discount, the strike-through flag is cleared and prices turn
                    // green, undoing what a recycled discounted row left behind.
                    holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.offPrice.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.price.setTextColor(activity.getResources().getColor(ColorIds.green));
                    holder.offPrice.setTextColor(activity.getResources().getColor(ColorIds.green));
                }

                ContentStatus status = ContentStatus.fromValue(item.getProductStates());
                // Coming-soon, stopped and unavailable items hide every price view and show the
                // status text in the status's own color instead.
                if (status == ContentStatus.COMING_SOON || status == ContentStatus.STOP_PRODUCTION
                        || status == ContentStatus.UNAVAILABLE) {
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.GONE);
                    holder.discountedPrice.setVisibility(View.GONE);
                    holder.discountPercent.setVisibility(View.GONE);
                    holder.offPrice.setVisibility(View.GONE);
                    holder.discountedPriceText.setVisibility(View.GONE);
                    holder.priceLabel.setVisibility(View.GONE);
                    holder.statusLabel.setText(status.getText());
                    holder.statusLabel.setTextColor(status.getColor());
                } else {
                    // Other statuses restore the price row, while the discount views keep the
                    // visibility set above.
                    holder.statusLabel.setVisibility(View.GONE);
                    holder.priceLabel.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.offPrice.setVisibility(View.VISIBLE);
                }

                if (item.isFree()) {
                    holder.freeIcon.setVisibility(View.VISIBLE);
                    holder.freeBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.freeIcon.setVisibility(View.GONE);
                    holder.freeBadge.setVisibility(View.GONE);
                }

                if (item.hasFormatBit(item.getProductFormats())) {
                    holder.formatIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.formatIcon.setVisibility(View.GONE);
                }
            }
        }
        // The medium font is applied to the title on every bind, after onCreateViewHolder has set
        // the regular font on the whole row.
        ArabicText.fixViewTree(holder.title, "IRANYekanMobileMedium.ttf");
    }

    @Override
    public ShopContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentIdView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.row_shop_list, parent, false);
        ShopContentViewHolder shopContentViewHolder = new ShopContentViewHolder(contentIdView);

        ArabicText.fixViewTree(contentIdView, "IRANSansMobile.ttf");

        return shopContentViewHolder;
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading footer unless it is hidden
        return items.size() + (hideFooter ? 0 : 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder, which always builds a ShopContentViewHolder.
        this.bindItem((ShopContentViewHolder) holder, position);
    }
}
