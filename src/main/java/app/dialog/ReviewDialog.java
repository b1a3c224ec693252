/*
 * Dialog that collects a text comment and optionally a star rating for a product, then sends them
 * through ContentApi. onCreate inflates the layout, then binds views at once when reviewSummary is
 * already set, or first loads the ShopProduct for productInfo and binds once it arrives; if
 * loading fails, only the negative button is wired and confirm is disabled. bindViews picks one of
 * three modes: a formatted header text, the overriding message when sourceId is positive, or a
 * rating bar. Confirm runs submitReview, which may send a rating and a review independently, and
 * then dismisses the dialog at once, so results surface only as toasts.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.ShopProduct;
import app.util.ArabicText;
import app.util.Startable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private final String message;
    private final int sourceId;
    LinearLayout container;
    String reviewText;
    private TextView commentInput;
    private ColorButtonLayout negativeButton;
    private ColorButtonLayout confirmButton;
    private TextView staticText;
    private String headerText;
    /**
     * Loaded product data; submitReview needs its id, and without it nothing is sent.
     */
    private ShopProduct reviewSummary;
    private BookProduct productInfo;
    private RatingBar ratingBar;

    /**
     * The header is formatted only for a non-null, non-empty headerText; otherwise it stays null,
     * and bindViews falls back to message or rating mode.
     */
    public ReviewDialog(Activity activity, BookProduct product, int type,
                        String headerText, int stringTypeId, String overridingText) {
        super(activity, StyleRes.dialog);
        this.activity = activity;
        productInfo = product;
        message = overridingText;
        sourceId = stringTypeId;
        if (headerText != null && !headerText.equals("")) {
            if (ArabicText.isMostlyLatin(headerText)) {
                this.headerText = StringUtils.formatResource(
                        StringResourceIds.player_lbl_submit_comment, type, headerText);
            } else {
                this.headerText = StringUtils.formatResource(
                        StringResourceIds.player_lbl_submit_comment, type, headerText);
            }
        }
    }

    /**
     * Must run after setContentView, since each findViewById searches the inflated dlg_comment
     * layout. Header mode wins over message mode, which wins over rating mode.
     */
    private void bindViews() {
        container = findViewById(ViewIds.lytContainer);
        commentInput = (EditText) findViewById(ViewIds.edtText);
        negativeButton = findViewById(ViewIds.btnNegative);
        confirmButton = findViewById(ViewIds.btnConfirm);
        staticText = findViewById(ViewIds.staticText);
        ratingBar = findViewById(ViewIds.ratingBar);

        if (headerText != null) {
            staticText.setText(headerText);
            staticText.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else if (sourceId > 0) {
            staticText.setText(message);
            staticText.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            // The bar starts at the stored rating, or at 5 when the stored value is not above
            // zero; for example, a stored 0 shows five stars.
            ratingBar.setRating(reviewSummary.getRating() > 0 ? reviewSummary.getRating() : 5);
            staticText.setVisibility(View.GONE);
        }

        ArabicText.fixHostActivity(this);

        // Both buttons route through onClick, which tells them apart by identity.
        confirmButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Startable for the review request: start only shows a sending toast and stop does nothing, so
     * it needs no views of the dialog.
     */
    private Startable createProgressCallback() {
        return new Startable() {
            @Override
            public void stop() {
            }

            @Override
            public void start() {
                PlayerApp.showShortToast(StringResourceIds.sending);
            }
        };
    }

    /**
     * Reads the comment and prefixes the header when there is one, then sends up to two requests:
     * a rating when the visible bar changed, and a review when the text is not empty.
     */
    private void submitReview() {
        reviewText = commentInput.getText().toString();

        // With a header, the sent text is the header, a blank line, two tabs, then the comment, so
        // the text is never empty in header mode.
        if (headerText != null)
            reviewText = headerText + "\n\n\t\t" + reviewText;

        // Sending is blocked only when the comment is empty and the rating is zero.
        if (reviewText.length() == 0 && ratingBar.getRating() == 0) {
            PlayerApp.showLongToast(StringResourceIds.product_lbl_fill_review_required);
        } else if (reviewSummary != null) {
            // The rating is sent only when the bar is shown, above zero and different from the
            // stored value; for example, a stored 4 with the bar at 4 sends nothing.
            if (ratingBar.getVisibility() == View.VISIBLE &&
                    ratingBar.getRating() > 0 &&
                    ratingBar.getRating() != reviewSummary.getRating()) {
                // Updated locally before the request, so the stored value already matches the bar
                // whatever the server answers.
                reviewSummary.setRating(ratingBar.getRating());
                submitRating();
            }

            if (reviewText.length() != 0) {
                var progress = createProgressCallback();
                // Gets the product id, the full text and sourceId; both replies only raise toasts.
                ContentApi.ensureShopThenReview(
                        progress,
                        reviewSummary.getId(),
                        reviewText,
                        sourceId,
                        new ApiCallback() {
                            @Override
                            public void onError(int errorCode, String errorString) {
                                PlayerApp.showShortToast(errorString);
                            }

                            @Override
                            public void onSuccess(JSONObject data) {
                                PlayerApp.showShortToast(StringResourceIds.product_msg_rating_sent);
                            }
                        }
                );
            }
        }
    }

    /**
     * Sends the bar value truncated to an int, so 3.5 stars sends 3, and passes no progress
     * Startable.
     */
    private void submitRating() {
        ContentApi.rateContent(null, reviewSummary.getId(), (int) ratingBar.getRating(),
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // Count is read before average, so a JSONException on count also
                            // leaves the average unchanged; the exception is swallowed and the
                            // toast logic below still runs.
                            reviewSummary.setRatingCount(data.getJSONObject("data").getInt("count"));
                            reviewSummary.setAverageRating((float) data
                                    .getJSONObject("data").getDouble("avg"));
                        } catch (JSONException e) {
                        }
                        // Reads the reviewText field, so the saved-rating toast appears only when
                        // no review text was sent; a combined send shows the review's toast
                        // instead.
                        if (reviewText.length() == 0)
                            PlayerApp.showShortToast(StringResourceIds.product_msg_rate_saved);
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        PlayerApp.showShortToast(errorString);
                    }
                });
    }

    /**
     * Confirm submits and then dismisses; the requests keep running after the dialog closes, since
     * their callbacks only show toasts and update reviewSummary.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(negativeButton))
            this.dismiss();
        else if (v.equals(confirmButton)) {
            this.submitReview();
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(DrawableIds.bg_dialog);
        setContentView(LayoutIds.dlg_comment);

        if (reviewSummary != null)
            bindViews();   // everything is ready, bind the data to UI
        else if (productInfo != null) {
            var progress = PlayerApp.createStartable(activity);
            ContentApi.loadContentCached(activity, productInfo, progress,
                    new ContentApi.ContentCallback<ShopProduct>() {
                        @Override
                        public void bindProduct(ShopProduct content) {
                            // Stored before bindViews, which reads it in rating mode, and which
                            // submitReview later needs for the id.
                            reviewSummary = content;
                            bindViews();
                        }

                        @Override
                        public void onLoadFailed(String errorString) {
                            PlayerApp.showShortToast(errorString);
                            // bindViews never ran, so the buttons are looked up here; confirm is
                            // disabled because there is no product to review, leaving only
                            // dismissal.
                            negativeButton = findViewById(ViewIds.btnNegative);
                            confirmButton = findViewById(ViewIds.btnConfirm);
                            confirmButton.setEnabled(false);
                            negativeButton.setOnClickListener(ReviewDialog.this);
                            ArabicText.fixHostActivity(ReviewDialog.this);
                        }
                    }
            );
        }
    }
}
