/*
 * Binds Order entries from the list into rows of a caller-chosen layout, with the row's views
 * cached in a holder stored in its tag. Each bind fills the texts with localized digits and
 * formatted prices, builds the item summary line by line, and shows or hides the address,
 * tracking, tracking-button and admin-note sections for that order. Because rows are recycled,
 * every optional section's visibility is set in both branches on each bind, so no row keeps the
 * previous order's state.
 */
package adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldedor.player.activity.OrderActivity;
import com.taldedor.player.utils.StringUtils;

import app.res.ViewIds;
import app.shop.BasketItem;
import app.shop.Order;
import app.util.ArabicText;

import java.util.List;

/**
 * Rows of the order list: invoice, state, prices, the items bought and, for orders that ship, the
 * address and the tracking code. The list must hold only Order.
 */
public class OrderAdapter extends ArrayAdapter {
    private final OrderActivity activity;
    /**
     * The layout is chosen by the caller and must hold every view id looked up below; a missing id
     * leaves a holder field null and the first setText on it throws.
     */
    private final int layoutId;
    private final List orders;

    public OrderAdapter(OrderActivity activity, int layoutId, List orders) {
        super(activity, layoutId, orders);
        this.activity = activity;
        this.layoutId = layoutId;
        this.orders = orders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
            holder = new OrderViewHolder();
            holder.factorNumber = (TextView) convertView.findViewById(ViewIds.factorNumberTextView);
            holder.date = (TextView) convertView.findViewById(ViewIds.dateTextView);
            holder.state = (TextView) convertView.findViewById(ViewIds.stateTextView);
            holder.items = (TextView) convertView.findViewById(ViewIds.descriptionTextView);
            holder.price = (TextView) convertView.findViewById(ViewIds.priceTextView);
            holder.discount = (TextView) convertView.findViewById(ViewIds.discountTextView);
            holder.shipmentCost = (TextView) convertView.findViewById(ViewIds.shipmentCostTextView);
            holder.finalPrice = (TextView) convertView.findViewById(ViewIds.finalPriceTextView);
            holder.addressLayout = convertView.findViewById(ViewIds.lytAddress);
            holder.recipient = (TextView) convertView.findViewById(ViewIds.recipientTextView);
            holder.province = (TextView) convertView.findViewById(ViewIds.provinceTextView);
            holder.city = (TextView) convertView.findViewById(ViewIds.cityTextView);
            holder.address = (TextView) convertView.findViewById(ViewIds.addressTextView);
            holder.phone = (TextView) convertView.findViewById(ViewIds.phoneTextView);
            holder.postalCode = (TextView) convertView.findViewById(ViewIds.postalCodeTextView);
            holder.trackingLayout = convertView.findViewById(ViewIds.lytTrackingCode);
            holder.trackingCode = (TextView) convertView.findViewById(ViewIds.trackingCodeTextView);
            holder.trackingButton = convertView.findViewById(ViewIds.btnTracking);
            holder.adminLayout = convertView.findViewById(ViewIds.lytAdminDescription);
            holder.adminDescription = (TextView) convertView.findViewById(ViewIds.adminDescriptionTextView);
            convertView.setTag(holder);
        } else
            holder = (OrderViewHolder) convertView.getTag();

        final Order order = (Order) orders.get(position);
        // An empty factor number is replaced with an empty string before digit localization.
        holder.factorNumber.setText(ArabicText.localizeDigits(StringUtils.isEmpty(order.getFactorNumber()) ? "" : order.getFactorNumber()));
        holder.date.setText(ArabicText.localizeDigits(ArabicText.formatParsedDate(order.getPaymentDate())));
        holder.state.setText(order.getStateTitle());

        // One line per item: its title and, when more than one was bought, the count.
        StringBuilder items = new StringBuilder();
        // For items A with count 1 and B with count 3 this yields "A", a newline, then "B ×3". The
        // newline goes before every item except the first, so there is no trailing line break and
        // an order with no products shows an empty text.
        for (BasketItem item : order.getProducts()) {
            if (items.length() > 0)
                items.append('\n');
            items.append(item.getTitle());
            if (item.getCount() > 1)
                items.append(" \u00d7").append(item.getCount());
        }
        // Localizing after the join converts the digits of the counts as well as any digits in the
        // titles.
        holder.items.setText(ArabicText.localizeDigits(items.toString()));

        holder.price.setText(ArabicText.formatPrice(order.getPrice(), true));
        holder.discount.setText(ArabicText.formatPrice(order.getDiscount(), true));
        holder.shipmentCost.setText(ArabicText.formatPrice(order.getTransportCost(), true));
        holder.finalPrice.setText(ArabicText.formatPrice(order.getTotalPrice(), true));

        // The address texts are set only when the section is shown; when it is hidden they may
        // still hold an earlier order's values, but they are not visible.
        if (order.hasAddress()) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.recipient.setText(order.getRecipient());
            holder.province.setText(order.getProvinceName());
            holder.city.setText(order.getCityName());
            holder.address.setText(order.getAddress());
            holder.phone.setText(ArabicText.localizeDigits(order.getPhone()));
            holder.postalCode.setText(ArabicText.localizeDigits(order.getPostalCode()));
        } else
            holder.addressLayout.setVisibility(View.GONE);

        // An empty tracking code hides the whole tracking section rather than showing a blank
        // code.
        if (StringUtils.isEmpty(order.getTrackingCode()))
            holder.trackingLayout.setVisibility(View.GONE);
        else {
            holder.trackingLayout.setVisibility(View.VISIBLE);
            holder.trackingCode.setText(ArabicText.localizeDigits(order.getTrackingCode()));
        }
        // The tracking button opens the carrier's page in the browser, when the server gave one.
        if (StringUtils.isEmpty(order.getTrackingInfoLink()))
            holder.trackingButton.setVisibility(View.GONE);
        else {
            holder.trackingButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind and captures this row's order, so a recycled
            // row opens the current order's link and not an earlier one's.
            holder.trackingButton.setOnClickListener(v ->
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.getTrackingInfoLink()))));
        }

        if (StringUtils.isEmpty(order.getAdminDescription()))
            holder.adminLayout.setVisibility(View.GONE);
        else {
            holder.adminLayout.setVisibility(View.VISIBLE);
            holder.adminDescription.setText(order.getAdminDescription());
        }

        // Runs after all texts are set, on every bind.
        ArabicText.fixViewTree(convertView, "IRANSansMobile.ttf");
        return convertView;
    }

    /**
     * Fields are package-visible and filled only in getView's first branch; the layout sections
     * are plain Views because the code only toggles their visibility.
     */
    static class OrderViewHolder {
        TextView factorNumber, date, state, items, price, discount, shipmentCost, finalPrice;
        TextView recipient, province, city, address, phone, postalCode, trackingCode, adminDescription;
        View addressLayout, trackingLayout, trackingButton, adminLayout;
    }
}
