/*
 * Represents a purchasable shop product. fromJson reads its catalogue data, parseActivation later
 * adds the user's activation state, currency and skim permission from a separate response, and the
 * getters derive display prices from the stored price and discount percent. addToBasket drives the
 * purchase flow: it sends logged-out users to the login screen and otherwise calls the basket API.
 * On success it opens the basket screen; on failure it shows an error dialog that can also lead
 * there.
 */
package app.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.utils.StringUtils;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.dialog.BasketErrorDialog;
import app.res.StringResourceIds;
import app.util.AnalyticsHelper;
import app.util.ArabicText;
import app.util.Startable;
import app.util.UserSession;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProduct2 extends ProductBase {

    // Server data
    private boolean activated = false;
    /**
     * Set only when the activation string is exactly "{}"; in that case total, used, activated,
     * currency and message are left untouched.
     */
    private boolean activationEmpty = false;
    private int total;
    private int used;
    private double price;
    private double discountPercent;
    private String downloadLink;
    private int formatId;
    private String size;
    private String currency = "";
    private int fileSize;
    private boolean salable = false;
    private String message = null;
    private boolean skimAllowed = false;
    /**
     * Parsed from a string in setTags. The transient modifier keeps it out of Java serialization,
     * and it stays null when the tags text is empty or cannot be parsed.
     */
    private transient JSONArray tags;

    public ShopProduct2() {
    }

    /**
     * Keys id, format_id, name, price, download_link and size are required; every other key is
     * optional and leaves its field at the default when absent.
     */
    public static ShopProduct2 fromJson(JSONObject json) throws JSONException {

        ShopProduct2 product = new ShopProduct2();

        product.setId(json.getLong("id"));
        product.setFormat(json.getInt("format_id"));
        product.setName(json.getString("name"));
        product.setPrice(json.getDouble("price"));

        if (json.has("people"))
            product.setPeople(json.getString("people"));

        if (json.has("discount_percent"))
            product.setDiscountPercent(json.getDouble("discount_percent"));
        // product_formats fills formatId, which is separate from the format set from format_id
        // above.
        if (json.has("product_formats"))
            product.setFormatId(json.getInt("product_formats"));
        if (json.has("state"))
            product.setState(json.getInt("state"));
        if (json.has("is_salable")) {
            product.setSalable(json.getBoolean("is_salable"));
        }
        if (json.has("attributes")) {
            product.setAttributes(json.getString("attributes"));
        }
        if (json.has("tags")) {
            product.setTags(json.getString("tags"));
        }
        product.setDownloadLink(json.getString("download_link"));
        product.setSize(json.getString("size"));
        if (json.has("file_size"))
            product.setFileSize(json.getInt("file_size"));


        return product;
    }

    /**
     * Call after fromJson. The activation value is itself a JSON object encoded as a string and is
     * parsed a second time here.
     */
    public void parseActivation(JSONObject activationJson) throws JSONException {
        if (activationJson.getString("activation").equals("{}")) {
            activationEmpty = true;
        } else {
            final JSONObject json = new JSONObject(activationJson.getString("activation"));
            // total and used arrive as strings; the literal text "null" or an empty string maps to
            // 0, so "null" gives total 0 while "3" gives 3.
            if (!json.getString("total").equals("null") && !json.getString("total").equals(""))
                setTotal(json.getInt("total"));
            else setTotal(0);
            if (!json.getString("used").equals("null") && !json.getString("used").equals(""))
                setUsed(json.getInt("used"));
            else setUsed(0);
            // A missing activated key counts as not activated rather than throwing.
            setActivated(json.has("activated") && json.getBoolean("activated"));
            // currency comes from the outer object, not from the decoded activation, and is
            // required in this branch.
            currency = activationJson.getString("currency");
            if (activationJson.has("message")) {
                message = activationJson.getString("message");
            }
        }

        // Skim is denied when total is above 0 or the skim object is absent. Otherwise it follows
        // skim.allow, and a missing allow key keeps the earlier value, which is false for a fresh
        // product.
        if (getTotal() > 0 || !activationJson.has("skim")) {
            skimAllowed = false;
        } else {
            JSONObject skim = activationJson.getJSONObject("skim");
            if (skim.has("allow")) {
                skimAllowed = skim.getBoolean("allow");
            }
        }
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFormatId(int formatId) {
        this.formatId = formatId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSalable(boolean salable) {
        this.salable = salable;
    }

    public void setSize(String value) {
        this.size = value;
    }

    /**
     * Parse errors are logged rather than thrown, so bad tags text leaves the previous tags value
     * in place.
     */
    public void setTags(String tags) {
        try {
            if (!StringUtils.isEmpty(tags))
                this.tags = new JSONArray(tags);
        } catch (JSONException e) {
            PlayerApp.logError("TALDEDOR_SHOP_PRODUCT", e.getMessage(), e.fillInStackTrace());
        }
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    /**
     * A logged-out user only sees the login screen with a prompt text, and no basket call is made.
     */
    public void addToBasket(final Activity activity, Startable startable) {
        if (UserSession.isLoggedOut()) {
            final Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("description", activity.getString(StringResourceIds.player_msg_login_description));
            intent.putExtra("submitText", activity.getString(StringResourceIds.player_lbl_login_button));
            activity.startActivity(intent);
        } else {
            // The basket intent is built before the request so the success path and both error
            // dialogs open the same screen. referrer and productId are attached only when the
            // launching intent carried a referrer.
            final String referrer = activity.getIntent().getStringExtra("referrer");
            final Intent intent = new Intent(activity, BasketActivity.class);
            if (referrer != null) {
                intent.putExtra("referrer", referrer);
                intent.putExtra("productId", getId());
            }
            ContentApi.addToBasketWithReferrer(startable, 0L, getId(), referrer, new ApiCallback() {
                @Override
                public void onError(int status, String errorMessage) {
                    // On status 452 the user can cancel the basket's discount code and retry. The
                    // retry calls addToBasket again, but only after the cancel succeeds.
                    if (status == 452) {
                        final BasketErrorDialog dialog = new BasketErrorDialog(activity, ArabicText.toDisplayText(errorMessage), true);
                        dialog.setNegativeButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.shop_lbl_cancel_discount_code, view -> {
                            ContentApi.applyDiscountCode(startable, 0L, "", new ApiCallback() {
                                @Override
                                public void onError(int status, String errorMessage) {
                                    PlayerApp.showShortToast(errorMessage);
                                }

                                @Override
                                public void onSuccess(JSONObject data) {
                                    addToBasket(activity, startable);
                                }
                            });

                            // The dialog closes right after the request is sent, without waiting
                            // for its result; a failed cancel only shows a toast.
                            dialog.dismiss();
                        });
                        dialog.setNegativeButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.shop_lbl_shopping_basket, view -> {
                            activity.startActivity(intent);
                            dialog.dismiss();
                        });
                        dialog.show();
                    } else {
                        // For any other status the dialog offers just a dismiss button and a
                        // shortcut to the basket.
                        final BasketErrorDialog dialog = new BasketErrorDialog(activity, ArabicText.toDisplayText(errorMessage), true);
                        dialog.setNegativeButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_confirm, view -> dialog.dismiss());
                        dialog.setNegativeButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.shop_lbl_shopping_basket, view -> {
                            dialog.dismiss();
                            activity.startActivity(intent);
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(JSONObject data) {
                    UserSession.scheduleRefresh();
                    try {
                        // A non-empty msg from the server is shown as a toast before the basket
                        // screen opens. A JSONException here skips both the navigation and the
                        // analytics report, and is only printed.
                        if (data.has("msg") && data.getString("msg").length() > 0)
                            PlayerApp.showShortToast(data.getString("msg"));
                        activity.startActivity(intent);
                        AnalyticsHelper.reportECommerce(activity, AnalyticsHelper.EventType.CartAddItem, null, Collections.singletonList(ShopProduct2.this), 0L, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    /**
     * The last path segment of the download link, e.g. "a/b/book.pdf" gives "book.pdf".
     */
    public String getFileName() {
        // A link with no slash is returned whole, because lastIndexOf gives -1 and the substring
        // then starts at 0.
        return downloadLink == null ? null : downloadLink.substring(downloadLink.lastIndexOf('/') + 1);
    }

    public String getSize() {
        return size;
    }

    public int getFileSize() {
        return fileSize;
    }

    public double getDiscountedPrice() {
        // discountPercent is a percentage, so price 200 with 25 gives 200 × 0.75 = 150. Without a
        // discount_percent key it stays 0 and the full price is returned.
        return price * (1 - discountPercent / 100);
    }

    public String getDiscountedPriceText() {
        return ArabicText.formatPrice(getDiscountedPrice(), true);
    }

    public double getPrice() {
        return price;
    }

    public String getPriceText() {
        return ArabicText.formatPrice(price, true);
    }

    public int getDefaultQuantity() {
        return 1;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Only a positive percentage counts, so 0 or a negative value from the server reports no
     * discount.
     */
    public boolean hasDiscount() {
        return discountPercent > 0;
    }

    public boolean isSalable() {
        return salable;
    }

}
