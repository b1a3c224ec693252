/*
 * Turns shop items into AppMetrica analytics reports, plus a few small helpers for JSON, image
 * paths and drawables. reportECommerce first gathers shared context: the screen name and
 * orientation, an optional referrer from the launching intent, and a category path from the
 * product. It then builds a product, prices and a cart item for each salable item. View, add and
 * remove events are sent one per item, while purchase start and completion gather the items into a
 * single order event. reportRevenue sends one revenue report per salable item, and every report
 * shares the same optional receipt.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.taldedor.player.utils.StringUtils;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.Revenue;
import io.appmetrica.analytics.ecommerce.ECommerceAmount;
import io.appmetrica.analytics.ecommerce.ECommerceCartItem;
import io.appmetrica.analytics.ecommerce.ECommerceEvent;
import io.appmetrica.analytics.ecommerce.ECommerceOrder;
import io.appmetrica.analytics.ecommerce.ECommercePrice;
import io.appmetrica.analytics.ecommerce.ECommerceProduct;
import io.appmetrica.analytics.ecommerce.ECommerceReferrer;
import io.appmetrica.analytics.ecommerce.ECommerceScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.shop.FileType;
import app.shop.Label;
import app.shop.ShopProduct;
import app.shop.ShopProduct2;

public abstract class AnalyticsHelper {

    /**
     * Selects the report reportECommerce sends. The first three values give one event per item,
     * and the last two give one order for all items.
     */
    public enum EventType {
        ProductView,
        CartAddItem,
        CartRemoveItem,
        PurchaseStart,
        PurchaseComplete
    }

    /**
     * Returns null for a missing key instead of letting getString throw for it.
     */
    public static String getStringOrNull(JSONObject data, String name) throws JSONException {
        return data.has(name) ? data.getString(name) : null;
    }

    /**
     * Replaces a four-character lowercase ".jpg" or ".png" suffix, so "a/b.png" becomes
     * "a/b.webp". Null, ".jpeg" and uppercase suffixes come back unchanged.
     */
    public static String toWebpPath(String url) {
        return url != null && (url.endsWith(".jpg") || url.endsWith(".png"))
                ? url.substring(0, url.length() - 4) + ".webp"
                : url;
    }

    public static void reportECommerce(Activity activity, EventType type, ShopProduct product, List<ShopProduct2> items, long orderId, String promoCode) {
        // Nothing is reported without an activity or when the item list is null or empty.
        if (activity != null && items != null && items.size() != 0) {
            Map<String, String> payload = new HashMap<>();
            // Any orientation other than landscape, including undefined, is recorded as portrait.
            payload.put("configuration", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");

            ECommerceScreen screen = new ECommerceScreen()
                    .setName(activity.getLocalClassName())
                    .setPayload(payload);

            ECommerceReferrer referrer = null;
            if (activity.getIntent().hasExtra("referrer")) {
                String _referrer = activity.getIntent().getStringExtra("referrer");
                if (_referrer != null) {
                    // A purely numeric referrer gets a prefix, so "42" becomes "user-42", while
                    // other strings are used as they are.
                    if (_referrer.matches("\\d+")) _referrer = "user-" + _referrer;
                    referrer = new ECommerceReferrer()
                            .setIdentifier(_referrer)
                            .setScreen(screen);
                }
            }

            // Stays null when there is no product or it has no subject groups. Otherwise only the
            // labels of the first group form the categories path.
            ArrayList<String> subjectPath = null;
            if (product != null) {
                ArrayList<ArrayList<Label>> sections = product.getSubjectGroups();
                if (sections.size() > 0) {
                    subjectPath = new ArrayList<>();
                    for (Label label : sections.get(0))
                        subjectPath.add(label.label);
                }
            }

            ArrayList<ECommerceCartItem> cartItems = new ArrayList<>();
            ECommerceEvent eCommerceEvent;
            for (ShopProduct2 shopItem : items) {
                // Items that are not salable are skipped completely, so they produce neither an
                // event nor an order line.
                if (!shopItem.isSalable()) continue;
                // Reset for each item so that purchase types, which set no event, never resend the
                // previous item's event.
                eCommerceEvent = null;

                ECommerceProduct eCommerceProduct = new ECommerceProduct(String.valueOf(shopItem.getId()))
                        .setName(shopItem.getTitle() + " " + FileType.getLabel(shopItem.getFormatId()));
                // A promo code is attached only when it is non-empty.
                if (StringUtils.isNotEmpty(promoCode))
                    eCommerceProduct.setPromocodes(Collections.singletonList(promoCode));
                eCommerceProduct.setCategoriesPath(subjectPath);

                // The actual price uses the discounted price and is also the cart item's price,
                // while the original price uses the full price. Both are in IRR.
                ECommercePrice eCommercePrice = new ECommercePrice(new ECommerceAmount(ArabicText.normalizeAmount(shopItem.getDiscountedPrice()), "IRR"));
                eCommerceProduct.setActualPrice(eCommercePrice);
                eCommerceProduct.setOriginalPrice(new ECommercePrice(new ECommerceAmount(ArabicText.normalizeAmount(shopItem.getPrice()), "IRR")));

                // The quantity comes from the item's default quantity, and the referrer may be
                // null.
                ECommerceCartItem cartItem = new ECommerceCartItem(eCommerceProduct, eCommercePrice, shopItem.getDefaultQuantity())
                        .setReferrer(referrer);

                switch (type) {
                    case ProductView:
                        eCommerceEvent = ECommerceEvent.showProductCardEvent(eCommerceProduct, screen);
                        break;
                    case CartAddItem:
                        eCommerceEvent = ECommerceEvent.addCartItemEvent(cartItem);
                        break;
                    case CartRemoveItem:
                        eCommerceEvent = ECommerceEvent.removeCartItemEvent(cartItem);
                        break;
                    case PurchaseStart:
                    case PurchaseComplete:
                        // purchase items are reported together as one order below
                        cartItems.add(cartItem);
                        break;
                }

                // Only view, add and remove have set an event by this point.
                if (eCommerceEvent != null)
                    AppMetrica.reportECommerce(eCommerceEvent);
            }

            // This is reached only for purchase types with at least one salable item. The order id
            // is sent as a decimal string.
            if (cartItems.size() > 0) {
                ECommerceOrder order = new ECommerceOrder(String.valueOf(orderId), cartItems);
                AppMetrica.reportECommerce(type == EventType.PurchaseStart
                        ? ECommerceEvent.beginCheckoutEvent(order)
                        : ECommerceEvent.purchaseEvent(order));
            }
        }
    }

    public static void reportRevenue(List<ShopProduct2> items, int gateId, String data, String signature) {
        if (items != null && items.size() != 0) {
            // A receipt is built only when data is non-empty, and that one receipt object is
            // attached to every item's revenue report.
            Revenue.Receipt receipt = StringUtils.isNotEmpty(data)
                    ? Revenue.Receipt.newBuilder().withData(data).withSignature(signature).build()
                    : null;

            for (ShopProduct2 shopItem : items) {
                if (!shopItem.isSalable()) continue;

                // The amount is the discounted price cast to long, in IRR.
                AppMetrica.reportRevenue(Revenue.newBuilder((long) shopItem.getDiscountedPrice(), Currency.getInstance("IRR"))
                        .withProductID(String.valueOf(shopItem.getId()))
                        .withQuantity(shopItem.getDefaultQuantity())
                        .withReceipt(receipt)
                        .withPayload(StringUtils.formatIndexed("{\"gateId\":{0}}", gateId))
                        .build());
            }
        }
    }

    /**
     * A saturation of 0 turns the drawable grayscale. A null drawable is ignored.
     */
    public static void desaturate(Drawable drawable) {
        if (drawable == null) return;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);
    }
}
