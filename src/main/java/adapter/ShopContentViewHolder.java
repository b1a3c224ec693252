/*
 * Holds the views of one shop list row, looked up once when the holder is built, so binding code
 * reaches them through public fields without repeated searches. Fields are assigned only here;
 * their texts, images and visibility are set by the code that binds the row.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

/**
 * Looks up the views of a shop list row (row_shop_list) once, for ShopContentAdapter.
 */
public class ShopContentViewHolder extends RecyclerView.ViewHolder {

    public View contentContainer;
    public ImageView cover;
    public TextView title;
    public TextView subtitle;
    public TextView attributes;
    public TextView priceLabel;
    public TextView price;
    public TextView offPrice;
    public View discountBadge;
    public TextView discountPercent;
    public TextView discountedPrice;
    public TextView discountedPriceText;
    public TextView statusLabel;
    public View freeLabel;
    public ImageView freeIcon;
    public View freeBadge;
    public ImageView formatIcon;
    public ImageView loadingView;

    /**
     * The row view must contain every id below; findViewById returns null for an id it does not
     * find, which leaves that field null.
     */
    public ShopContentViewHolder(View view) {
        super(view);

        contentContainer = view.findViewById(ViewIds.lytContent);
        cover = view.findViewById(ViewIds.imgCover);
        title = view.findViewById(ViewIds.txtTitle);
        subtitle = view.findViewById(ViewIds.txtSubtitle);
        attributes = view.findViewById(ViewIds.txtSpecs);
        priceLabel = view.findViewById(ViewIds.txtPricelbl);
        price = view.findViewById(ViewIds.txtPrice);
        offPrice = view.findViewById(ViewIds.txtOffPrice);
        // Kept as a plain View, so binding code can only toggle it, not set an image on it.
        discountBadge = view.findViewById(ViewIds.imgOffLabel);
        discountPercent = view.findViewById(ViewIds.txtOffPercent);
        discountedPrice = view.findViewById(ViewIds.txtDiscount);
        // The currency label that goes with the discounted price, by its id.
        discountedPriceText = view.findViewById(ViewIds.txtPriceOffCurrency);
        statusLabel = view.findViewById(ViewIds.txtState);
        // The free-delivery note, which lists of owned content hide.
        freeLabel = view.findViewById(ViewIds.lytFreeSend);
        freeIcon = view.findViewById(ViewIds.imgFreeLabel);
        // The gap view by the free label, kept as a plain View like the label itself.
        freeBadge = view.findViewById(ViewIds.viewFreeLabelGap);
        formatIcon = view.findViewById(ViewIds.imgAudioLabel);
        // An ImageView, so the loading indicator is shown as an image in the row.
        loadingView = view.findViewById(ViewIds.imgLoading);
    }
}
