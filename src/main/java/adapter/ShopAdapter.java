/*
 * Binds PersonItem objects into RecyclerView rows, each showing a name and a cover image loaded by
 * Glide. Clicking a row opens ShopContentListPersonActivity for that person, after clearing the
 * shared SearchFilterManager filters. The first and last rows get 5dp of edge padding, mirrored
 * when rtl is set.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ShopContentListPersonActivity;
import com.bumptech.glide.Glide;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.shop.PersonItem;
import app.util.ArabicText;
import app.util.DisplayUtils;

import items.SearchFilterManager;

import java.util.ArrayList;

public class ShopAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final ArrayList items;
    private final boolean rtl;

    public ShopAdapter(Activity activity, ArrayList items, boolean rtl) {
        this.activity = activity;
        this.items = items;
        this.rtl = rtl;
    }

    /**
     * The id is sent as a string extra, and the current intent's referrer is carried over. Filters
     * are reset before the launch so the new list opens with none of the earlier search filters
     * applied.
     */
    private void openShopList(PersonItem item, View v) {
        Intent intent;
        intent = new Intent(activity, ShopContentListPersonActivity.class);
        intent.putExtra("content_list_title", item.getName());
        intent.putExtra("id", String.valueOf(item.getId()));
        if (activity.getIntent().hasExtra("referrer")) {
            intent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
        }
        SearchFilterManager.getInstance().resetAll();

        activity.startActivity(intent);
    }

    public void bindItem(final ShopViewHolder holder, final int i) {
        final PersonItem item = (PersonItem) items.get(i);

        // With rtl the two values swap, so the first of several rows gets 0 on the left and 5dp on
        // the right.
        int left = (i == 0) ? 5 : 0, right = (i == items.size() - 1) ? 5 : 0;
        if (rtl) {
            int temp = left;
            left = left + (right - left);
            right = temp;
        }
        holder.itemView.setPadding(DisplayUtils.convertDpToPx(activity,left), 0,
                DisplayUtils.convertDpToPx(activity,right), 0);

        holder.itemView.setOnClickListener(v -> openShopList(item, v));
        holder.name.setText(item.getName());

        // An id of 0 shows the go_to_shop drawable with no background. Any other id loads its
        // image URL over a shadow background, showing the cover drawable while loading and on
        // error. The background is set in both branches because a recycled holder can switch from
        // one kind to the other.
        if (item.getId() == 0) {
            Glide.with(activity).load(DrawableIds.go_to_shop).asBitmap().into(holder.cover);
            holder.cover.setBackgroundResource(0);
        } else {
            holder.cover.setBackgroundResource(DrawableIds.shadow_box);
            Glide.with(activity).load(item.getImageUrl()).asBitmap()
                    .placeholder(DrawableIds.cover)
                    .error(DrawableIds.cover).into(holder.cover);
        }
        ArabicText.fixView(holder.itemView);

    }

    public class ShopViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView cover, offLabel, freeLabel, audioLabel;

        /**
         * Inflated with no parent through the adapter's activity, which is why this holder is an
         * inner class.
         */
        public ShopViewHolder() {
            super(LayoutInflater.from(activity).inflate(LayoutIds.row_shop_item, null));
            name = (TextView) itemView.findViewById(ViewIds.txtName);
            cover = (ImageView) itemView.findViewById(ViewIds.imgCover);
            offLabel = (ImageView) itemView.findViewById(ViewIds.imgOffLabel);
            freeLabel = (ImageView) itemView.findViewById(ViewIds.imgFreeLabel);
            audioLabel = (ImageView) itemView.findViewById(ViewIds.imgAudioLabel);
        }
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopViewHolder();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((ShopViewHolder) holder, i);
    }
}
