/*
 * Holds the view references for one special-content row and resolves them once in the constructor,
 * so binding code can set them directly. They cover title and subtitle text, the price, discount
 * and currency fields, the label images and their gap views, the cover and content-type images,
 * and a loading image.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

class SpecialContentViewHolder extends RecyclerView.ViewHolder {

    /**
     * All fields are public so adapter code in this package can reach them without accessors. Each
     * is null if the inflated layout has no view with the matching id.
     */
    public LinearLayout specialContainer;
    public LinearLayout priceContainer;
    public TextView priceCurrency;
    public TextView title;
    public TextView subtitle;
    public TextView display;
    public TextView price;
    public TextView offPercent;
    public TextView offPrice;
    public TextView offPriceCurrency;
    public TextView state;
    public ImageView offLabel;
    public ImageView freeLabel;
    public ImageView audioLabel;
    public ImageView cover;
    public ImageView contentType;
    public TextView printedPrice;
    public View offLabelGap;
    public View freeLabelGap;
    public TextView priceLabel;
    public ImageView loading;

    /**
     * The view passed in must be the inflated special-content row, since every lookup runs against
     * it. The RecyclerView.ViewHolder base keeps it as itemView.
     */
    public SpecialContentViewHolder(View view) {
        super(view);

        specialContainer = view.findViewById(ViewIds.lytSpecialContent);
        priceContainer = view.findViewById(ViewIds.lytPrice);
        priceCurrency = view.findViewById(ViewIds.txtPriceCurrency);
        offPriceCurrency = view.findViewById(ViewIds.txtPriceOffCurrency);
        title = (TextView) view.findViewById(ViewIds.txtTitle);
        subtitle = (TextView) view.findViewById(ViewIds.txtSubtitle);
        display = (TextView) view.findViewById(ViewIds.txtDisplay);
        price = (TextView) view.findViewById(ViewIds.txtPrice);
        offPrice = (TextView) view.findViewById(ViewIds.txtOffPrice);
        offPercent = (TextView) view.findViewById(ViewIds.txtOffPercent);
        printedPrice = (TextView) view.findViewById(ViewIds.txtSpecialContentPrintedPrice);
        state = (TextView) view.findViewById(ViewIds.txtState);
        cover = (ImageView) view.findViewById(ViewIds.imgContentCover);
        contentType = view.findViewById(ViewIds.imgContentType);
        offLabel = view.findViewById(ViewIds.imgOffLabel);
        freeLabel = view.findViewById(ViewIds.imgFreeLabel);
        audioLabel = view.findViewById(ViewIds.imgAudioLabel);
        offLabelGap = view.findViewById(ViewIds.viewOffLabelGap);
        freeLabelGap = view.findViewById(ViewIds.viewFreeLabelGap);
        priceLabel = view.findViewById(ViewIds.txtSpecialContentPriceLbl);
        loading = view.findViewById(ViewIds.imgLoading);
    }
}
