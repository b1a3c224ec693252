/*
 * Binds search results of one type into rows; the searchType fixed at construction decides both
 * which screen a tap opens and whether price and discount can show. onBindViewHolder delegates to
 * bindItem, which renders the title as HTML with the query in bold, toggles the subtitle, price
 * and percent views, loads the avatar with Glide and sets the click handler. openItem puts the
 * same id and title extras into the intent whichever screen it targets.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.activity.ShopContentListPersonActivity;
import com.taldedor.player.activity.ShopContentListSubjectActivity;
import com.taldedor.player.activity.ShopContentListTagActivity;
import com.taldedor.player.data_access.structure.SearchModel;
import com.taldedor.player.data_access.structure.SearchType;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;

import java.util.ArrayList;

/**
 * Rows of one search tab. Every entry must be a SearchModel; a tap opens the content, or the list
 * of the person, subject or tag. The searched text is shown in bold within the titles.
 */
public class SocialSearchAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * A raw list; bindItem casts each entry to SearchModel, so any other type throws a
     * ClassCastException when its row is bound.
     */
    private final ArrayList items;
    private final SearchType searchType;
    private final String query;

    public SocialSearchAdapter(Context context, ArrayList items, SearchType searchType, String query) {
        this.context = context;
        this.items = items;
        this.searchType = searchType;
        this.query = query;
    }

    private void openItem(SearchModel item) {
        Intent intent;
        // persons, subjects and tags open their list screens; every other type, contents included,
        // opens the detail screen.
        switch (searchType) {
            case persons:
                intent = new Intent(context, ShopContentListPersonActivity.class);
                break;
            case subjects:
                intent = new Intent(context, ShopContentListSubjectActivity.class);
                break;
            case tags:
                intent = new Intent(context, ShopContentListTagActivity.class);
                break;
            default:
                intent = new Intent(context, ShopContentDetailActivity.class);
                break;
        }
        // All four screens read the id as a String extra; the lists also take their title.
        intent.putExtra("id", item.getId());
        // The detail screen also receives the title extra even though the comment above names only
        // the lists as readers of it.
        intent.putExtra("content_list_title", item.getTitle());
        context.startActivity(intent);
    }

    private String highlightQuery(String title) {
        // An empty title or query returns the title unchanged, with no bold markup added.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(query))
            return title;
        // Matching is exact and case-sensitive and every occurrence is wrapped; the title "Big Sea
        // Sea" with query "Sea" becomes "Big <b>Sea</b> <b>Sea</b>".
        return title.replace(query, "<b>" + query + "</b>");
    }

    /**
     * Public so it can be called with a holder directly; onBindViewHolder is its only caller here.
     */
    public void bindItem(SearchViewHolder holder, int position) {
        final SearchModel item = (SearchModel) items.get(position);

        // The highlighted string goes through Html.fromHtml so the bold tags are rendered rather
        // than shown as text.
        holder.title.setText(Html.fromHtml(highlightQuery(item.getTitle())));
        if (!StringUtils.isEmpty(item.getSubTitle())) {
            holder.subtitle.setText(item.getSubTitle());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Only contents carry a price; a discount shows its percent beside it.
        if (searchType == SearchType.contents && item.getPrice() > 0) {
            holder.price.setText(ArabicText.formatPrice(item.getPrice(), true));
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }
        if (searchType == SearchType.contents && item.getDiscountPercent() > 0) {
            // The percent is cast to int before its digits are converted by toPersianNumber, and
            // the percent sign is appended after the number.
            holder.offPercent.setText(ArabicText.toPersianNumber((int) item.getDiscountPercent()) + "%");
            holder.offPercent.setVisibility(View.VISIBLE);
        } else {
            holder.offPercent.setVisibility(View.GONE);
        }

        // The cover drawable shows while the avatar loads and also replaces it when the load
        // fails.
        Glide.with(context).load(item.getAvatar()).asBitmap().placeholder(DrawableIds.cover)
                .error(DrawableIds.cover).into(holder.image);

        // The listener captures this bind's item, so a recycled row opens the entry it currently
        // shows.
        holder.itemView.setOnClickListener(v -> openItem(item));

        ArabicText.fixViewTree(holder.itemView, "IRANSansMobile.ttf");
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(context).inflate(LayoutIds.row_social_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SearchViewHolder instances.
        bindItem((SearchViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The views are looked up once in the constructor, so bindItem only sets their content.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        TextView price;
        TextView offPercent;

        SearchViewHolder(View view) {
            super(view);
            image = view.findViewById(ViewIds.imgCover);
            title = view.findViewById(ViewIds.txtTitle);
            subtitle = view.findViewById(ViewIds.txtSubtitle);
            price = view.findViewById(ViewIds.txtPrice);
            offPercent = view.findViewById(ViewIds.txtOffPercent);
        }
    }
}
