/*
 * Shows one shop product's detail page and drives its loading, buying, rating, sharing and
 * favorite actions. onCreate binds views and reads the content id; onResume calls reloadContent
 * while no product exists, and the reply lands in onSuccess, which parses the product, binds the
 * page once through bindContent, then calls fetchContent so refreshContent can set the price and
 * buy or notify state. bindContent fills the texts, meta rows, tags, subject chips, slide pager
 * and favorite icon, and starts the related and similar list requests. The description switches
 * between a cut-down text and the full cleaned HTML. Inline images come through getDrawable, and
 * links are rewritten by replaceLinks, which shares the skipNextToggle flag with
 * toggleDescription. The basket badge follows a BadgeManager listener that is added in onResume
 * and removed in onPause.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.InkPageIndicator;
import com.taldedor.player.widget.BandListHolder;
import com.taldedor.player.widget.ColorButtonLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import events.BadgeManager;
import events.DataListener;

import adapter.ShopItemAdapter;
import adapter.SlidePagerAdapter;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.api.UserService;
import app.dao.FavoriteDao;
import app.dialog.BaseDialog;
import app.model.parse.JsonParser;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.ContentStatus;
import app.shop.ContentType;
import app.shop.Label;
import app.shop.MediaLink;
import app.shop.MediaRole;
import app.shop.MetaEntry;
import app.shop.Partner;
import app.shop.ProductAttribute;
import app.shop.Screenshot;
import app.shop.ShopListItem;
import app.shop.ShopProduct;
import app.shop.ShopProduct2;
import app.shop.StorageEntry;
import app.util.AnalyticsHelper;
import app.util.AnimationUtils2;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.shop.LabelledValue;
import app.util.NetworkUtils;
import app.util.Startable;
import app.util.UserSession;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentDetailActivity extends AvaaActivity implements View.OnClickListener, ApiCallback, Startable, Html.ImageGetter {
    /**
     * A single Runnable instance is kept so getDrawable can cancel an earlier pending re-render
     * with removeCallbacks before posting a new one; a fresh lambda on each call would never match
     * the queued one.
     */
    Runnable relayoutRunnable = this::renderDescriptionLater;
    /**
     * Handles badge events of kind 1, the kind it is registered for in onResume. Any other kind
     * returns false, so the event is reported as unhandled.
     */
    private DataListener basketHelpListener = new DataListener() {
        @Override
        public boolean onEvent(int kind, Object value) {
            boolean handled;
            if (kind == 1) {
                updateBasketCount();
                final RelativeLayout basketHelp = findViewById(ViewIds.basketHelp);
                basketHelp.setVisibility(View.VISIBLE);
                basketCountText.setVisibility(View.GONE);
                // For 5000 ms the help banner replaces the basket count, then the two swap back.
                // The delayed task holds the banner view, so it runs even if another event arrives
                // first.
                basketHelp.postDelayed(() -> {
                    basketHelp.setVisibility(View.GONE);
                    basketCountText.setVisibility(View.VISIBLE);
                }, 5000);
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    };
    /**
     * Sizes the slide pager to the height of the page view tagged "view" plus the current index,
     * so pages of different heights do not leave empty space. If no view carries that tag yet,
     * nothing changes.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View view = slideViewPager.findViewWithTag("view" + slideViewPager.getCurrentItem());
                    if (view != null) {
                        int height = view.getHeight();
                        // Layout is requested only when the height really differs; requesting it
                        // on every pass would trigger another global layout and loop.
                        if (slideViewPager.getLayoutParams().height != height) {
                            slideViewPager.getLayoutParams().height = height;
                            slideViewPager.requestLayout();
                        }
                    }
                }
            };
    protected LinearLayout errorLayout;
    protected NestedScrollView scrollView;
    private LinearLayout networkErrorLayout;
    ContentType contentType;
    ArrayList slides;
    SlidePagerAdapter slideAdapter;
    ImageView loadingImage;
    View buttonSeparator;
    /**
     * Maps an image source string from the description HTML to its scaled drawable, filled by
     * getDrawable once Glide delivers the bitmap.
     */
    HashMap drawableCache = new HashMap();
    private AppPreferences appSettings;
    /**
     * True means the next description click may toggle. A link tap sets it to false so the click
     * that reaches the text view as well is swallowed once.
     */
    boolean skipNextToggle = true;
    private TextSwitcher descriptionSwitcher;
    /**
     * The full product description after cleanDescriptionHtml has removed iframes, scripts and
     * styles and turned videos into links; renderDescription shows it in the expanded state.
     */
    private String rawDescription;
    /**
     * The collapsed description: either the raw product text, or its first 200-odd plain
     * characters followed by a coloured "more" marker, as built in bindContent.
     */
    private String descriptionHtml;
    /**
     * False while the short text is shown. toggleDescription flips it after each switch.
     */
    private boolean descriptionExpanded = false;
    public ShopProduct product;
    /**
     * Zero means no id was found. reloadContent then closes the screen instead of requesting
     * content.
     */
    int contentId = 0;
    boolean contentLoaded = false;
    int pageOffset = 0;
    int pageSize = 0;
    private TextView contentNameText;
    private TextView descTitleText;
    private LinearLayout descriptionLayout;
    private ImageView favoriteButton;
    private boolean favoriteState = false;
    private int normalBarColor;
    private int pressedBarColor;
    private FlowLayout tagsLayout;
    private TextView tagsLabel;
    private TextView similarTitleText;
    private TextView relatedTitleText;
    private TextView personTitleText;
    private TextView extraTitleText;
    private LinearLayout subjectsLayout;
    private ViewPager slideViewPager;
    private ImageView menuButton;
    private ImageView loadImage;
    private ImageView pageLoadingImage;
    private RelativeLayout movieShotLayout;
    /**
     * The first offer of the product, set by refreshContent when offers exist. While it is null,
     * onSuccess treats a response as the first load and binds the whole page.
     */
    private ShopProduct2 selectedOffer;
    private TextView stateText;
    private TextView priceText;
    private TextView offPriceText;
    private TextView freeDeliveryMinText;
    private LinearLayout metaRow1Layout;
    private TextView profferCountText;
    private TextView commentCountText;
    private TextView expireText;
    private LinearLayout brandLayout;
    private LinearLayout categoryLayout;
    private LinearLayout expireLayout;
    private LinearLayout fastSendLayout;
    private LinearLayout guaranteeLayout;
    private LinearLayout freeSendLayout;
    private LinearLayout secretSendLayout;
    private ImageView professionalButton;
    private boolean professionalLiked = false;
    private TextView personText;
    private View similarItemsView;
    private View relatedItemsView;
    private View personItemsView;
    private ArrayList relatedItems;
    private ArrayList similarItems;
    private InkPageIndicator pageIndicator;
    private ImageView shareButton;
    private View separatorView;
    private ImageView shopButton;
    private TextView basketCountText;
    private TextView continueText;
    private TextView buyMainText;
    private TextView notifyText;
    private ImageView commentButton;
    private TextView priceLabelText;
    private TextView personLabel;
    private TextView extraLabel;
    private TextView aboutLabel;
    private int unusedOffset = 0;
    private TextView expireLabel;
    private TextView detailLabel;
    private TextView errorText;
    private ColorButtonLayout buyButton;
    private int normalButtonBg;
    private int pressedButtonBg;
    private int tocIconRes;
    private int homeIconRes;
    private int roundedBgRes;
    private String imageTokenSuffix;
    private String imageBaseUrl;
    private int bigButtonPressedBg;
    private int bigBigNormalBg;
    private int tagBg;
    private int accentColor;
    private int separatorColor;

    private void setupMarquee(TextView view) {
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setSingleLine(true);
        view.setMarqueeRepeatLimit(5);
        // Marquee text only scrolls while the view is selected. The scrolling repeats 5 times.
        view.setSelected(true);
    }

    /**
     * Rebuilds the detail rows from scratch, first the product's meta entries and then its
     * attributes, so calling it again does not duplicate rows.
     */
    private void populateMetaRows() {
        metaRow1Layout.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(this);
        final int rowHeight = DisplayUtils.convertDpToPx(this, 50);

        for (final MetaEntry meta : (ArrayList<MetaEntry>) product.getMetaEntries()) {
            final View rowView = inflater.inflate(LayoutIds.content_detail_meta, null);
            final ImageView iconView = rowView.findViewById(ViewIds.imgRoundedRectangle);
            final View separator = rowView.findViewById(ViewIds.viewSeprator);
            separator.setBackgroundColor(separatorColor);
            final TextView nameText = rowView.findViewById(ViewIds.txtName);
            final TextView valueText = rowView.findViewById(ViewIds.txtValue);

            nameText.setText(meta.label + ": ");
            valueText.setText(meta.value);
            nameText.setClickable(true);
            // A value with a link in it is rendered as HTML over several lines. LinkMovementMethod
            // makes its anchors tappable instead of plain text.
            if (meta.value != null && meta.value.contains("href")) {
                valueText.setSingleLine(false);
                valueText.setText(Html.fromHtml(meta.value));
                valueText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            iconView.setBackgroundResource(roundedBgRes);

            // key 122 holds the expiry date, shown in its own row
            if (meta.key == 122) {
                expireLayout.setVisibility(View.VISIBLE);
                expireText.setText(ArabicText.localizeDigits(meta.value));
            } else {
                // Index -1 appends the row at the end, keeping the order of the meta entries. The
                // row inflated for key 122 is simply dropped.
                metaRow1Layout.addView(rowView, -1);
            }
        }

        // Attribute rows never get HTML or link handling and are added with a fixed 50 dp height
        // at full width.
        for (final ProductAttribute attr : (ArrayList<ProductAttribute>) product.getAttributes()) {
            final View rowView = inflater.inflate(LayoutIds.content_detail_meta, null);
            final ImageView iconView = rowView.findViewById(ViewIds.imgRoundedRectangle);
            final View separator = rowView.findViewById(ViewIds.viewSeprator);
            separator.setBackgroundColor(separatorColor);
            final TextView nameText = rowView.findViewById(ViewIds.txtName);
            final TextView valueText = rowView.findViewById(ViewIds.txtValue);

            nameText.setText(attr.label + ": ");
            valueText.setText(attr.value);
            iconView.setBackgroundResource(roundedBgRes);
            metaRow1Layout.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        }
    }

    private void updatePriceDisplay() {
        // The strike-through flag and the discount text are cleared first, so a later call for an
        // offer without a discount undoes the styling of an earlier discounted one.
        offPriceText.setVisibility(View.GONE);
        priceText.setPaintFlags(priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        if (selectedOffer.hasDiscount()) {
            offPriceText.setText(selectedOffer.getDiscountedPriceText());
            offPriceText.setTextColor(getResources().getColor(ColorIds.Green));
            offPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            offPriceText.setVisibility(View.VISIBLE);

            // With a discount, the discounted price is shown larger in green and the original
            // price is struck through in dark red.
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.setTextColor(getResources().getColor(ColorIds.RedDark));
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * With fromNetwork, requests the contents of the product's group and fills the horizontal
     * list. Without it, the list already fetched is reused, and the section is hidden when nothing
     * was kept.
     */
    private void loadRelatedItems(final boolean fromNetwork) {
        final RecyclerView recycler = relatedItemsView.findViewById(ViewIds.lstContents);
        final ColorButtonLayout header = relatedItemsView.findViewById(ViewIds.lytHeaderContents);
        header.setNormalBackgroundResource(normalButtonBg);
        header.setPressedBackgroundResource(pressedButtonBg);

        if (fromNetwork) {
            final View loader = relatedItemsView.findViewById(ViewIds.imgLoad);
            final String groupId = product.getGroupId();
            final String groupName = product.getGroupName();

            // A missing group id, or the id "0", means the product has no group, so the section is
            // hidden and no request is made.
            if (groupId == null || "0".equals(groupId)) {
                relatedItemsView.setVisibility(View.GONE);
                return;
            }

            ContentApi.listGroupContents(createViewLoader(loader), groupId, 0, 20, "", new ApiCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    if (!NetworkUtils.isNetworkConnected())
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    relatedItemsView.setVisibility(View.GONE);
                    PlayerApp.showShortToast(message);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The "data" field is read as a string and parsed again as a JSON array. A
                        // missing field or malformed text falls into the JSONException branch,
                        // which hides the section.
                        final JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
                        if (dataArray.length() != 0) {
                            relatedItemsView.findViewById(ViewIds.lytHeaderContents).setOnClickListener(groupClickListener(groupId));
                            relatedTitleText.setText(StringUtils.formatResource(StringResourceIds.shop_lbl_related_books, groupName));

                            relatedItems = JsonParser.parseRelatedList(dataArray);
                            // Drops the first entry whose id equals this product's id, so the page
                            // does not list itself. The loop stops after one removal, so the
                            // cached length stays valid.
                            for (int i = 0, len = relatedItems.size(); i < len; i++) {
                                if (((ShopListItem) relatedItems.get(i)).getId() == product.getImageId()) {
                                    relatedItems.remove(i);
                                    break;
                                }
                            }

                            // Re-checked after the removal: a group holding only this product ends
                            // up empty and is hidden.
                            if (relatedItems == null || relatedItems.size() <= 0) {
                                relatedItemsView.setVisibility(View.GONE);
                            } else {
                                setupRecycler(recycler, relatedItems, ShopContentDetailActivity.this);
                            }
                        } else {
                            relatedItemsView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                        relatedItemsView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (relatedItems != null && relatedItems.size() > 0) {
            // Reuse path: the cached list from an earlier network load is bound again without a
            // request.
            setupRecycler(recycler, relatedItems, this);
        } else {
            relatedItemsView.setVisibility(View.GONE);
        }
    }

    private void loadSimilarItems(final boolean fromNetwork) {
        final RecyclerView recycler = similarItemsView.findViewById(ViewIds.lstContents);
        final ArrayList<Label> availableLabels = new ArrayList<>();
        final ColorButtonLayout header = similarItemsView.findViewById(ViewIds.lytHeaderContents);
        header.setNormalBackgroundResource(normalButtonBg);
        header.setPressedBackgroundResource(pressedButtonBg);

        if (fromNetwork) {
            final View loader = similarItemsView.findViewById(ViewIds.imgLoad);

            // take the deepest subject of every subject path
            for (int i = 0; i < product.getSubjects().size(); i++) {
                for (int j = 0; j < ((ArrayList) product.getSubjects().get(i)).size(); j++) {
                    if (j == ((ArrayList) product.getSubjects().get(i)).size() - 1) {
                        availableLabels.add((Label) ((ArrayList) product.getSubjects().get(i)).get(j));
                    }
                }
            }

            // One label is chosen at random from the deepest subjects. For example, subject paths
            // [A, B] and [C] give candidates B and C, so each visit may show items of a different
            // subject.
            final Random random = new Random();
            if (availableLabels.size() <= 0) {
                similarItemsView.setVisibility(View.GONE);
                return;
            }

            // The chosen label's id is used both for the content query and for the header link
            // that opens the full subject list.
            final int subjectIndex = availableLabels.get(random.nextInt(availableLabels.size())).id;
            ContentApi.listContents(createViewLoader(loader), 0, 20, "", "", "", subjectIndex, 0L, new ApiCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    if (!NetworkUtils.isNetworkConnected())
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    similarItemsView.setVisibility(View.GONE);
                    PlayerApp.showShortToast(message);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        final JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
                        if (dataArray.length() != 0) {
                            similarItemsView.findViewById(ViewIds.lytHeaderContents).setOnClickListener(subjectListClickListener(subjectIndex));
                            similarTitleText.setText(getResources().getString(StringResourceIds.public_lbl_similar_contents));

                            similarItems = JsonParser.parseSimilarList(dataArray);
                            // Same self-exclusion as in the related list: the first item with this
                            // product's id is removed before the list is bound.
                            for (int i = 0, len = similarItems.size(); i < len; i++) {
                                if (((ShopListItem) similarItems.get(i)).getId() == product.getImageId()) {
                                    similarItems.remove(i);
                                    break;
                                }
                            }

                            if (similarItems == null || similarItems.size() <= 0) {
                                similarItemsView.setVisibility(View.GONE);
                            } else {
                                setupRecycler(recycler, similarItems, ShopContentDetailActivity.this);
                            }
                        } else {
                            similarItemsView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                        similarItemsView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (similarItems != null && similarItems.size() > 0) {
            setupRecycler(recycler, similarItems, this);
        } else {
            similarItemsView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the public link as the site root plus "content/" and the product id, with "/" and the
     * user id added when logged in; for example, id 42 and user 7 give ".../content/42/7". The
     * link is sent through the system share chooser.
     */
    private void shareContent() {
        final String shareUrl = getString(StringResourceIds.public_url_official_site)
                + "content/"
                + product.getImageId()
                + (UserSession.isLoggedOut() ? "" : "/" + UserSession.getUserId());

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(shareIntent, getString(StringResourceIds.share_with)));
    }

    /**
     * Shows the basket count, the continue button and their separator only for a logged-in user
     * whose badge count is above zero. All three are hidden first, so a count of zero or a logout
     * hides them again.
     */
    private void updateBasketCount() {
        if (basketCountText == null)
            basketCountText = findViewById(ViewIds.basketItemsCountTextView);

        basketCountText.setVisibility(View.GONE);
        continueText.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);
        if (UserSession.isLoggedOut())
            return;

        // A null count means it is not known yet, so a refresh is scheduled and everything stays
        // hidden; a later badge event can then update the view.
        if (UserSession.getBadgeCount() == null) {
            UserSession.scheduleRefresh();
        } else if (UserSession.getBadgeCount() > 0) {
            basketCountText.setVisibility(View.VISIBLE);
            continueText.setVisibility(View.VISIBLE);
            buttonSeparator.setVisibility(View.VISIBLE);
            basketCountText.setText(String.valueOf(UserSession.getBadgeCount()));
            ArabicText.fixView(basketCountText);
        }
    }

    /**
     * Shows a local asset page in the dialog. With no fallback given, a failed load leaves the
     * view blank.
     */
    private void showInfoDialog(String resourceName, String title, int iconRes) {
        showWebDialog(resourceName, title, iconRes, null);
    }

    private void showWebDialog(final String url, String title, int iconRes, final String fallback) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dlg_header_shop_content_detail);
        dialog.getWindow().setBackgroundDrawableResource(DrawableIds.shadow_dialog);

        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        final WebView webView = dialog.findViewById(ViewIds.webWiew);
        final TextView titleText = dialog.findViewById(ViewIds.txtTitle);
        final ColorButtonLayout closeButton = dialog.findViewById(ViewIds.btnSubmit);
        final ImageView iconView = dialog.findViewById(ViewIds.imgTitle);

        if (url.startsWith("http")) {
            // The body is read on OkHttp's background thread. Each WebView call is posted back to
            // the view's thread, because WebView must not be touched from other threads.
            new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (fallback != null)
                        webView.post(() -> webView.loadUrl(fallback));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Only a 2xx response counts as success. Any other status, like a network
                    // failure, shows the fallback page when one was given, and otherwise nothing.
                    final String html = response.isSuccessful() ? response.body().string() : null;
                    webView.post(() -> {
                        if (html != null) {
                            // The asset folder is set as the base URL so relative references in
                            // the fetched HTML resolve to bundled assets.
                            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
                        } else {
                            if (fallback != null)
                                webView.loadUrl(fallback);
                        }
                    });
                }
            });
        } else {
            webView.loadUrl(url);
        }

        titleText.setText(title);
        iconView.setImageResource(iconRes);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Wraps openSubjectList so each subject chip carries its own id and title.
     */
    private View.OnClickListener subjectClickListener(final int id, final String title) {
        return v -> openSubjectList(id, title, v);
    }

    @Override
    public void start() {
    }

    /**
     * Sends the user's rating for this product (5 when liked, 0 when cleared, as called from
     * onClick). The reply's "count" and "avg" are stored on the product through setPosition and
     * setPrice, and the count is shown with its label.
     */
    private void loadProfferCount(final int rating) {
        ContentApi.rateContent(null, product.getImageId(), rating, new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                if (!NetworkUtils.isNetworkConnected())
                    networkErrorLayout.setVisibility(View.VISIBLE);
                PlayerApp.showShortToast(message);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A reply without a "data" object or these keys raises JSONException, which is
                    // only logged, so the displayed count keeps its old value.
                    product.setPosition(jsonObject.getJSONObject("data").getInt("count"));
                    product.setPrice((float) jsonObject.getJSONObject("data").getDouble("avg"));

                    if (rating == 5) {
                        profferCountText.setText(product.getPosition() + " " + getResources().getString(StringResourceIds.proffer_count_lbl));
                    } else {
                        profferCountText.setText(product.getPosition() + " " + getResources().getString(StringResourceIds.proffer_count_lbl));
                    }
                } catch (JSONException e) {
                    PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                }
            }
        });
    }

    /**
     * Does nothing until refreshContent has picked an offer, so a tap before the product has
     * loaded is ignored.
     */
    private void addToCart() {
        if (selectedOffer == null) return;
        selectedOffer.addToBasket(this, createLoader());
        logPageView("add_to_cart_m");
    }

    /**
     * Switches the description between its short and full forms. It runs from
     * DescriptionToggleListener on every click of a switcher child, so it must also ignore the
     * click that follows a link tap.
     */
    final void toggleDescription() {
        // A link tap set the flag to false; this click is consumed and the flag is re-armed, so
        // the description state does not change.
        if (!skipNextToggle) {
            skipNextToggle = true;
            return;
        }

        if (descriptionExpanded) {
            // Collapsing: the current text is cleared before the short text is set, and the page
            // then scrolls back to the description if its top had scrolled out of view.
            descriptionSwitcher.setCurrentText(null);
            final Spanned html = Html.fromHtml(descriptionHtml);
            descriptionSwitcher.setText(html);
            scheduleScroll();
        } else {
            renderDescription();
        }

        descriptionExpanded = !descriptionExpanded;
    }

    /**
     * Picks the drawable and colour resources used by buttons, meta rows, tags and the slide
     * indicator. bindContent calls it before populateMetaRows, which reads roundedBgRes and
     * separatorColor.
     */
    private void initColors() {
        buyButton.setNormalBackgroundResource(DrawableIds.shadow_big_button_normal);
        buyButton.setPressedBackgroundResource(DrawableIds.shadow_big_button_pressed);

        roundedBgRes = DrawableIds.shape_rounded_rectangle;
        normalButtonBg = DrawableIds.shadow_button_normal;
        pressedButtonBg = DrawableIds.shadow_button_pressed;
        bigButtonPressedBg = DrawableIds.shadow_big_button_pressed;
        bigBigNormalBg = DrawableIds.shadow_big_button_normal;
        tagBg = DrawableIds.selector_rounded;
        tocIconRes = DrawableIds.ic_toc_selected;
        homeIconRes = DrawableIds.ic_home_selected;

        accentColor = ContextCompat.getColor(this, ColorIds.app_color);
        normalBarColor = ContextCompat.getColor(this, ColorIds.app_color);
        pressedBarColor = ContextCompat.getColor(this, ColorIds.app_color_trans);
        separatorColor = ContextCompat.getColor(this, ColorIds.app_color_trans);
    }

    private void renderDescription() {
        // Passing this as the ImageGetter routes every img tag through getDrawable. Images not yet
        // cached render as nothing until a later call to this method.
        final Spanned html = Html.fromHtml(rawDescription, this, null);
        final SpannableStringBuilder withSpans = new SpannableStringBuilder(html);
        final URLSpan[] spans = withSpans.getSpans(0, html.length(), URLSpan.class);

        // Every URLSpan is swapped for a ClickableSpan, so link taps go through replaceLinks's
        // handler instead of the default URL opening.
        for (URLSpan span : spans)
            replaceLinks(withSpans, span);

        descriptionSwitcher.setText(withSpans);
    }

    /**
     * Caches the preferences and the view references, sets up click routing and the description
     * switcher, and prepares the image URL prefix and suffix used by the slide adapter. onCreate
     * calls it before any content is loaded.
     */
    private void bindViews() {
        appSettings = AppPreferences.getInstance();
        // Slide images with a relative link are taken from the site, with the ticket as the API
        // calls send it.
        imageBaseUrl = getString(StringResourceIds.public_url_official_site);
        imageTokenSuffix = UserSession.isLoggedOut() ? "" : "?_ticket_=" + Uri.encode(UserSession.getTicket());

        // In right-to-left layouts the back arrow is rotated 180 degrees to point the other way.
        if (appSettings.isRightToLeft())
            findViewById(ViewIds.btnBack).setRotation(180f);

        separatorView = findViewById(ViewIds.sprator_file);
        buttonSeparator = findViewById(ViewIds.viewButtonSeprator);
        basketCountText = findViewById(ViewIds.basketItemsCountTextView);
        categoryLayout = findViewById(ViewIds.lytCategory);
        extraTitleText = findViewById(ViewIds.txtCategoryTitle);
        commentCountText = findViewById(ViewIds.txtCommentCount);
        continueText = findViewById(ViewIds.btnContinue);
        buyMainText = findViewById(ViewIds.btnBuyMain);
        notifyText = findViewById(ViewIds.btnNotify);
        priceLabelText = findViewById(ViewIds.txtPricelbl);
        subjectsLayout = findViewById(ViewIds.lytSubjects);
        stateText = findViewById(ViewIds.txtState);
        shopButton = findViewById(ViewIds.btnShop);
        offPriceText = findViewById(ViewIds.txtOffPrice);
        commentButton = findViewById(ViewIds.btnComment);
        profferCountText = findViewById(ViewIds.txtProfferCount);
        shareButton = findViewById(ViewIds.btnShare);
        freeDeliveryMinText = findViewById(ViewIds.txtFreeDeliveryMinBuyPrice);
        personText = findViewById(ViewIds.txtPerson);
        expireText = findViewById(ViewIds.txtExpire);
        fastSendLayout = findViewById(ViewIds.lytFastSend);
        professionalButton = findViewById(ViewIds.btnProf);
        guaranteeLayout = findViewById(ViewIds.lytGrranty);
        brandLayout = findViewById(ViewIds.lytBrand);
        expireLayout = findViewById(ViewIds.lytExpire);
        descriptionLayout = findViewById(ViewIds.lytDesc);
        secretSendLayout = findViewById(ViewIds.lytSecretSend);
        freeSendLayout = findViewById(ViewIds.lytFreeSend);
        personLabel = findViewById(ViewIds.txtPersonLbl);
        expireLabel = findViewById(ViewIds.txtExpireLbl);
        errorText = findViewById(ViewIds.txtError);
        contentNameText = findViewById(ViewIds.txtContentName);
        descTitleText = findViewById(ViewIds.txtContentDescName);
        descriptionSwitcher = findViewById(ViewIds.txtDescription);
        favoriteButton = findViewById(ViewIds.txtFavorite);
        loadImage = findViewById(ViewIds.imgLoad);
        priceText = findViewById(ViewIds.txtPrice);
        tagsLayout = findViewById(ViewIds.vgTags);
        // The tag flow runs in the reading direction of the current language, and its gravity is
        // set to match so tags start at the leading edge.
        tagsLayout.setLayoutDirection(!AppPreferences.getInstance().isRightToLeft() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        tagsLayout.setGravity(!AppPreferences.getInstance().isRightToLeft() ? Gravity.LEFT : Gravity.RIGHT);
        scrollView = findViewById(ViewIds.lytScroll);
        // The content area stays hidden until onSuccess has bound a product. errorLayout replaces
        // it on failure.
        scrollView.setVisibility(View.GONE);
        errorLayout = findViewById(ViewIds.lytError);
        networkErrorLayout = findViewById(ViewIds.lytConnection);

        final ImageView refreshErrorButton = findViewById(ViewIds.btnRefreshError);
        final ColorButtonLayout refreshButton = findViewById(ViewIds.btnRefresh);
        metaRow1Layout = findViewById(ViewIds.lytMetaContentRow1);

        menuButton = findViewById(ViewIds.btnMenu);
        menuButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        refreshErrorButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        professionalButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        continueText.setOnClickListener(this);
        buyMainText.setOnClickListener(this);
        notifyText.setOnClickListener(this);

        buyButton = findViewById(ViewIds.btnBuy);
        aboutLabel = findViewById(ViewIds.txtAboutContentLable);
        tagsLabel = findViewById(ViewIds.txtTagsLable);
        detailLabel = findViewById(ViewIds.txtDetailContentLable);
        movieShotLayout = findViewById(ViewIds.lytMovieShotScreen);
        similarItemsView = findViewById(ViewIds.lytSimilarItems);
        relatedItemsView = findViewById(ViewIds.lytRelatedItems);
        personItemsView = findViewById(ViewIds.lytPersonItems);
        similarTitleText = similarItemsView.findViewById(ViewIds.txtGridTitle);
        relatedTitleText = relatedItemsView.findViewById(ViewIds.txtGridTitle);
        personTitleText = personItemsView.findViewById(ViewIds.txtGridTitle);

        // Each description switch fades the new text in and the old one out over 300 ms.
        final AlphaAnimation inAnim = new AlphaAnimation(0.0f, 1.0f);
        inAnim.setDuration(300);
        descriptionSwitcher.setInAnimation(inAnim);
        final AlphaAnimation outAnim = new AlphaAnimation(1.0f, 0.0f);
        outAnim.setDuration(300);
        descriptionSwitcher.setOutAnimation(outAnim);
        // TextSwitcher asks the factory for its two child views, so both children get the same
        // link handling and click behaviour.
        descriptionSwitcher.setFactory(() -> createTextView());

        pageLoadingImage = findViewById(ViewIds.imgPageLoading);
        fastSendLayout.setOnClickListener(this);
        freeSendLayout.setOnClickListener(this);
        secretSendLayout.setOnClickListener(this);
        guaranteeLayout.setOnClickListener(this);
    }

    /**
     * Requests one review only to read "total_count", then shows that number with its label, with
     * digits localized. It uses contentId, which readIntentExtras has already set.
     */
    private void loadCommentCount() {
        ContentApi.getReviews(createLoader(), contentId, 0, 1, new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                PlayerApp.showLongToast(message);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    final int totalCount = jsonObject.getJSONObject("data").getInt("total_count");
                    commentCountText.setText(ArabicText.localizeDigits(totalCount + " " + getResources().getString(StringResourceIds.comment_count_lbl)));
                } catch (JSONException e) {
                    PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                }
            }
        });
    }

    /**
     * Ties a section's own spinner to a request: start shows the view and runs its background
     * animation, and stop hides it. The view's background has to be an AnimationDrawable, or the
     * cast throws.
     */
    private Startable createViewLoader(final View view) {
        return new Startable() {
            @Override
            public void start() {
                view.setVisibility(View.VISIBLE);
                ((AnimationDrawable) view.getBackground()).start();
            }

            @Override
            public void stop() {
                view.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Opens the list of all contents of a product group. The group id is passed as the "id" extra.
     */
    private View.OnClickListener groupClickListener(final String id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ShopContentDetailActivity.this, ShopContentGroupItemsActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        };
    }

    /**
     * Opens the shop list filtered by one subject; unlike openSubjectList, it passes no title.
     */
    private View.OnClickListener subjectListClickListener(final int subjectIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ShopContentDetailActivity.this, ShopListActivity.class);
                intent.putExtra("subject_index", subjectIndex);
                startActivity(intent);
            }
        };
    }

    /**
     * Posting defers the scroll until after the collapsed text has been laid out, so
     * descriptionLayout's top is current.
     */
    private void scheduleScroll() {
        scrollView.post(() -> scrollToDescriptionTop());
    }

    /**
     * Shows items in a horizontal list that runs reversed in right-to-left layouts. The adapter is
     * told the same reverse flag, and the view pool is shared with other lists through
     * BandListHolder.
     */
    private void setupRecycler(RecyclerView recyclerView, ArrayList items, Activity context) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, appSettings.isRightToLeft());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(BandListHolder.sharedRecycledPool);
        recyclerView.setAdapter(new ShopItemAdapter(context, items, layoutManager.getReverseLayout()));
    }

    /**
     * Builds the slide list in a fixed order: cover, then poster, then trailer, then up to 8
     * screenshots. It hands the list to the pager and hooks up the page indicator and pager
     * resizing.
     */
    private void setupSlides() {
        slideViewPager = findViewById(ViewIds.pagSlideImage);
        pageIndicator = findViewById(ViewIds.inkPageIndicator);

        // An indicator that already has a pager means the slides were built before, so a second
        // bind leaves them as they are.
        if (pageIndicator.getViewPager() != null)
            return;

        slides = new ArrayList<>();
        final ArrayList<MediaLink> orderedSlides = new ArrayList<>();

        // The cover is used only for content types whose ordinal comes before Movie, and only when
        // a cover name exists.
        if (contentType.ordinal() < ContentType.Movie.ordinal() &&
                !StringUtils.isEmpty(product.getCoverImage())) {
            final MediaLink link = new MediaLink();
            link.name = product.getCoverImage();
            link.url = product.getCoverImageUrl(false);
            link.role = MediaRole.Main;
            slides.add(link);
        }

        if (!StringUtils.isEmpty(product.getPosterImage())) {
            final MediaLink link = new MediaLink();
            link.name = product.getPosterImage();
            link.url = product.getPosterImageUrl(false);
            link.role = MediaRole.Main;
            slides.add(link);
        }

        // A trailer slide needs both a preview image and a video URL; if either is empty, the
        // trailer is left out.
        if (!StringUtils.isEmpty(product.getTrailerImage()) &&
                !StringUtils.isEmpty(product.getTrailerUrl())) {
            final MediaLink link = new MediaLink();
            link.name = product.getTrailerImage();
            link.url = product.getTrailerUrl();
            link.role = MediaRole.Trailer;
            slides.add(link);
        }

        final ArrayList shots = product.getScreenshots();
        // At most 8 screenshots are added. With 12 screenshots, only indexes 0 to 7 become slides.
        for (int i = 0; i < shots.size() && i < 8; i++) {
            final Screenshot shot = (Screenshot) shots.get(i);
            final MediaLink link = new MediaLink();
            link.name = shot.name;
            link.url = shot.url;
            link.role = MediaRole.ScreenShot;
            slides.add(link);
        }

        // In right-to-left mode the slides are reversed. For example, cover, poster, shot1 and
        // shot2 become shot2, shot1, poster, cover.
        if (appSettings.isRightToLeft()) {
            for (int i = slides.size() - 1; i >= 0; --i)
                orderedSlides.add((MediaLink) slides.get(i));
        } else {
            orderedSlides.addAll(slides);
        }

        pageIndicator.setSelectedColour(normalBarColor);
        pageIndicator.setUnselectedColour(pressedBarColor);

        slideAdapter = new SlidePagerAdapter(this, orderedSlides, imageBaseUrl, imageTokenSuffix, product, createPlayLoader());
        slideViewPager.setAdapter(slideAdapter);

        // The pager then starts on its last page, which holds the first slide, so swiping moves in
        // the reading direction.
        if (appSettings.isRightToLeft())
            slideViewPager.setCurrentItem(orderedSlides.size() - 1);

        // Removing the listener before adding it keeps exactly one registration, however often
        // this method runs on the same pager.
        slideViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        slideViewPager.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // With a single slide, or none, the dots are hidden; the data set observer repeats this
        // check whenever the adapter's contents change.
        if (slideAdapter.getCount() <= 1)
            pageIndicator.setVisibility(View.GONE);

        pageIndicator.setViewPager(slideViewPager);
        slideAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (slideAdapter.getCount() <= 1)
                    pageIndicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the brand row from the partners in list order. Role 131072 sets the name and click
     * target and stops the loop. Role 262144 also changes the label and goes on. Any other role
     * hides the row, and since the row is only made visible before the loop, it stays hidden for
     * the rest of the scan.
     */
    private void showPersonMeta() {
        if (product.getPartners() != null && product.getPartners().size() > 0) {
            brandLayout.setVisibility(View.VISIBLE);
            for (Partner partner : (ArrayList<Partner>) product.getPartners()) {
                switch (partner.role) {
                    case 131072:
                        personText.setText(partner.name);
                        personText.setOnClickListener(personClickListener(partner));
                        return;
                    case 262144:
                        personText.setText(partner.name);
                        personText.setOnClickListener(personClickListener(partner));
                        personLabel.setText("شرکت سازنده: ");
                        break;
                    default:
                        brandLayout.setVisibility(View.GONE);
                        break;
                }
            }
            return;
        }

        brandLayout.setVisibility(View.GONE);
    }

    private synchronized void refreshContent() {
        // The like button is shown as filled, and professionalLiked set, only when the user's
        // stored rating is exactly 5.
        professionalButton.setImageResource(product.getUserRating() == 5 ? DrawableIds.ic_new_hand_like : DrawableIds.ic_new_hand_like_emty);
        professionalLiked = product.getUserRating() == 5;

        final ArrayList offers = product.getOffers();
        // Without any offer, the price, status and buttons keep their current state and
        // selectedOffer stays null.
        if (offers.size() > 0) {
            selectedOffer = (ShopProduct2) offers.get(0);
            priceText.setText(selectedOffer.getPriceText());
            updatePriceDisplay();

            final ContentStatus status = ContentStatus.fromCode(selectedOffer.getStatus());
            // Coming soon, stopped production and unavailable offers hide the prices and the buy
            // button and show the status text with a notify button instead. Every other status
            // shows the buy button.
            if (status != ContentStatus.COMING_SOON && status != ContentStatus.STOP_PRODUCTION
                    && status != ContentStatus.UNAVAILABLE) {
                stateText.setVisibility(View.GONE);
                notifyText.setVisibility(View.GONE);
                buyMainText.setVisibility(View.VISIBLE);
                AnimationUtils2.animateWeight(buyMainText, 0f, 1f);
                // The button fades in only while the continue button is hidden, which is when the
                // basket is empty or the user is logged out.
                if (continueText.getVisibility() == View.GONE)
                    AnimationUtils2.fadeIn(buyMainText);
            } else {
                stateText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);
                offPriceText.setVisibility(View.GONE);
                priceLabelText.setVisibility(View.GONE);
                stateText.setText(status.getLabel());
                stateText.setTextColor(status.getColor());
                buyMainText.setVisibility(View.GONE);
                notifyText.setVisibility(View.VISIBLE);
                AnimationUtils2.animateWeight(notifyText, 0f, 1f);
                if (continueText.getVisibility() == View.GONE)
                    AnimationUtils2.fadeIn(notifyText);
                selectedOffer = (ShopProduct2) product.getOffers().get(0);

                for (final Partner partner : (ArrayList<Partner>) product.getPartners()) {
                    switch (partner.role) {
                        case 131072:
                        case 262144:
                        default:
                            break;
                    }
                }

                for (final MetaEntry meta : (ArrayList<MetaEntry>) product.getMetaEntries()) {
                    switch (meta.key) {
                        case 122:
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds one child of the description switcher. LinkMovementMethod makes the replaced link
     * spans react to taps, and the click listener makes any other tap toggle the description.
     */
    private View createTextView() {
        AppCompatTextView textView = new AppCompatTextView(this);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setLineHeight(dpToPx(23));
        textView.setTag("rtl");
        textView.setGravity(Gravity.RIGHT);
        textView.setFocusableInTouchMode(true);
        textView.setTextColor(getResources().getColor(ColorIds.NightDark));
        textView.setOnClickListener(new DescriptionToggleListener(this));
        return textView;
    }

    /**
     * Scrolls up only when the description's top is above the visible area; if it is already
     * visible, the view does not move.
     */
    private void scrollToDescriptionTop() {
        if (descriptionLayout.getTop() < scrollView.getScrollY()) {
            // Any fling in progress is stopped first, so it does not carry on past the smooth
            // scroll target.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, descriptionLayout.getTop());
        }
    }

    private void renderDescriptionLater() {
        renderDescription();
    }

    /**
     * Opens the list of contents for one partner; the partner's name becomes the screen title and
     * its id is passed as a string.
     */
    private void openPersonList(final Partner partner, View v) {
        final Intent intent = new Intent(this, ShopContentListPersonActivity.class);
        intent.putExtra("content_list_title", partner.name);
        intent.putExtra("id", String.valueOf(partner.id));
        startActivity(intent);
    }

    /**
     * Flips the heart at once, then stores the new state in the local favorites table and, for a
     * logged-in user, sends it to the server. If the server call fails, the local row and the icon
     * keep the new state and only a toast appears.
     */
    private void toggleFavorite(final View v) {
        setFavoriteState(!favoriteState);
        if (product != null) {
            final FavoriteDao dao = new FavoriteDao();
            // An existing row only has its kind changed to 1 (favorite) or 0. A new row stores the
            // product id in the entry's size field and the user id in path, or "" when logged out.
            if (dao.isFavorite(product.getImageId())) {
                final StorageEntry saved = dao.getFavorite(product.getImageId());
                saved.kind = (favoriteState ? 1 : 0);
                dao.updateFavorite(saved);
            } else {
                final StorageEntry entry = new StorageEntry();
                entry.size = product.getImageId();
                entry.kind = (favoriteState ? 1 : 0);
                entry.path = UserSession.isLoggedOut() ? "" : UserSession.getUserId();
                dao.insertFavorite(entry);
            }

            if (!UserSession.isLoggedOut())
                ContentApi.setFavorite(null, product.getImageId(), favoriteState, new FavoriteCallback(this));
        }
    }

    /**
     * Opens the shop list for a subject and passes both its index and its label as the title.
     */
    private void openSubjectList(final int index, final String title, View v) {
        final Intent intent = new Intent(this, ShopListActivity.class);
        intent.putExtra("subject_index", index);
        intent.putExtra("content_list_title", title);
        startActivity(intent);
    }

    /**
     * Fetches the product by id, with this activity as the callback, so the reply goes to
     * onSuccess or onError. With no id, the screen closes.
     */
    private void reloadContent() {
        if (contentId != 0)
            ContentApi.getContent(createLoader(), contentId, this);
        else
            finish();
    }

    /**
     * A logged-out user is sent to login. Otherwise the server is asked about availability notices
     * for the selected offer's product, and the reply's "msg" is shown in a confirm dialog. It is
     * only reachable from the notify button, which refreshContent shows after an offer was picked.
     */
    private void notifyMe() {
        if (UserSession.isLoggedOut()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            ContentApi.getExistingInform(createLoader(), selectedOffer.getProductId(), new ApiCallback() {
                @Override
                public void onError(int i, String str) {
                    PlayerApp.showShortToast(str);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        PlayerApp.showConfirmDialog(ShopContentDetailActivity.this, 0, null, jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private View.OnClickListener personClickListener(final Partner partner) {
        return v -> openPersonList(partner, v);
    }

    /**
     * Rebuilds the category area: one row per subject path, with one tappable chip per label in
     * that path. With no subjects, the whole category block is hidden.
     */
    private void buildSubjects() {
        // Old rows are removed first, so binding again does not duplicate chips.
        subjectsLayout.removeAllViewsInLayout();
        if (product.getSubjects() == null || product.getSubjects().size() == 0) {
            categoryLayout.setVisibility(View.GONE);
            return;
        }

        categoryLayout.setVisibility(View.VISIBLE);
        for (final ArrayList list : (ArrayList<ArrayList>) product.getSubjects()) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View row = inflater.inflate(LayoutIds.row_subject, null);

            for (int i = 0; i < list.size(); i++) {
                final LinearLayout layout = row.findViewById(ViewIds.lyt);
                final HorizontalScrollView scrollView = row.findViewById(ViewIds.scrollView);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayUtils.convertDpToPx(this, 3), DisplayUtils.convertDpToPx(this, 5),
                        DisplayUtils.convertDpToPx(this, 3), DisplayUtils.convertDpToPx(this, 5));

                final TextView view = new TextView(this);
                view.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getBaseContext().getResources(), DrawableIds.ic_left_arrow, null), null, null, null);
                view.setBackgroundResource(DrawableIds.shape_subject);
                // Each chip opens the shop list for its own label id and title, not for the
                // deepest label of the path.
                view.setOnClickListener(subjectClickListener(((Label) list.get(i)).id, ((Label) list.get(i)).label));
                view.setText(((Label) list.get(i)).label);
                view.setTextColor(getResources().getColor(ColorIds.app_color));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag("rtl");
                view.setLayoutParams(params);
                view.setCompoundDrawablePadding(10);
                view.setMaxLines(1);
                view.setEllipsize(TextUtils.TruncateAt.END);
                view.setPadding(DisplayUtils.convertDpToPx(this, 12),
                        DisplayUtils.convertDpToPx(this, 8),
                        DisplayUtils.convertDpToPx(this, 12),
                        DisplayUtils.convertDpToPx(this, 8));

                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // Each chip is rotated by 180 degrees and then gets the medium font through
                // ArabicText.fixViewTree.
                view.setRotation(180f);
                ArabicText.fixViewTree(view, "IRANYekanMobileMedium.ttf");
                layout.addView(view);
            }

            subjectsLayout.addView(row);
        }
    }

    /**
     * Prepares the full description for renderDescription by removing iframe, script and style
     * markup and turning embedded video blocks into plain links. bindContent calls it after the
     * short text is set, and rawDescription must be ready before the first expand.
     */
    private void cleanDescriptionHtml() {
        rawDescription = product.getKind();
        // Opening and closing iframe tags are removed, but whatever text lay between them remains.
        rawDescription = Pattern.compile("<[\\/]?iframe[^>]*>").matcher(rawDescription).replaceAll("");

        final Pattern videoPattern = Pattern.compile("<video[^>]*>(.*)</video>");
        final Pattern sourcePattern = Pattern.compile("<source\\s+src=['\"]([^'\"]+)['\"][^>]*>");

        // replace each embedded video with a link to its last source
        Matcher match = videoPattern.matcher(rawDescription);
        // Each video block becomes an anchor whose href is the last source src found inside it. A
        // block with no source gets an empty href.
        while (match.find()) {
            String inner = match.group(1), videoUrl = "";
            Matcher source = sourcePattern.matcher(inner);
            while (source.find()) {
                videoUrl = source.group(1);
                inner = inner.substring(0, source.start()) + inner.substring(source.end());
            }
            rawDescription = String.format(Locale.US, "%s<a href='%s'>%s</a>%s",
                    rawDescription.substring(0, match.start()), videoUrl, inner, rawDescription.substring(match.end()));
            // The matcher is rebuilt on the changed string, because the replacement shifts every
            // position after the match.
            match = videoPattern.matcher(rawDescription);
        }

        // Flags 2 and 32 are Pattern.CASE_INSENSITIVE and Pattern.DOTALL, so script and style
        // blocks are matched in any letter case and across line breaks.
        rawDescription = Pattern.compile("<script.*?>.*?</script>", 2 | 32).matcher(rawDescription).replaceAll("");
        rawDescription = Pattern.compile("<style.*?>.*?</style>", 2 | 32).matcher(rawDescription).replaceAll("");
    }

    /**
     * When offers exist, resets selectedOffer to the product's first offer. It runs after a cart
     * add and on the first product view.
     */
    private void logPageView(String string) {
        if (product.getOffers().size() > 0)
            selectedOffer = (ShopProduct2) product.getOffers().get(0);
        for (final Partner partner : (ArrayList<Partner>) product.getPartners()) {
            switch (partner.role) {
                case 131072:
                case 262144:
                default:
                    break;
            }
        }
        for (final MetaEntry meta : (ArrayList<MetaEntry>) product.getMetaEntries()) {
            switch (meta.key) {
                case 122:
                default:
                    break;
            }
        }
    }

    /**
     * Chooses the content id from the first source present: an int "contentId" extra, a string
     * "id" extra, an already set product, or the id in the opening URI. The "id" extra must be a
     * decimal string, because Integer.parseInt throws on anything else.
     */
    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent.hasExtra("contentId"))
            contentId = intent.getIntExtra("contentId", 0);
        else if (intent.hasExtra("id"))
            contentId = Integer.parseInt(intent.getStringExtra("id"));
        else if (product != null)
            contentId = product.getImageId();
        else
            contentId = parseIdFromUri();
        // With a known id, the "referrer" extra is reported to the server; the reply is ignored,
        // whether it succeeds or fails.
        if (contentId != 0)
            ContentApi.sendAttribution(null, contentId, getIntent().getStringExtra("referrer"), new ApiCallback() {
                @Override
                public void onError(int errorCode, String message) {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                }
            });
    }

    /**
     * Rebuilds the tag chips. Only tags with a non-empty name are added, and adding one makes the
     * tag section visible again. Each chip opens the tag's content list.
     */
    private void buildTags() {
        tagsLayout.removeAllViewsInLayout();
        // An empty list hides the section. The loop below then has nothing to add, so it stays
        // hidden.
        if (product.getTags().size() <= 0) {
            tagsLayout.setVisibility(View.GONE);
            tagsLabel.setVisibility(View.GONE);
        }

        final int margin = DisplayUtils.convertDpToPx(this, 3);
        final int hPadding = DisplayUtils.convertDpToPx(this, 15);
        final int vPadding = DisplayUtils.convertDpToPx(this, 2);

        for (final LabelledValue tag : (ArrayList<LabelledValue>) product.getTags()) {
            System.out.println(tag.value + " : " + tag.name);
            final TextView tagText = new TextView(this);
            tagText.setText(tag.name);
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagText.setBackgroundResource(tagBg);
            tagText.setTextColor(Color.WHITE);
            tagText.setGravity(Gravity.CENTER_VERTICAL);
            ArabicText.fixViewTree(tagText, "IRANYekanMobileMedium.ttf");
            tagText.setPadding(hPadding, vPadding, hPadding, vPadding);

            final FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            tagText.setLayoutParams(lp);
            tagText.setSingleLine(true);
            if (!StringUtils.isEmpty(tag.name)) {
                tagsLayout.setVisibility(View.VISIBLE);
                tagsLabel.setVisibility(View.VISIBLE);
                tagsLayout.addView(tagText);
            }
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView tagView = (TextView) v;
                    final Intent intent = new Intent(ShopContentDetailActivity.this, ShopContentListTagActivity.class);
                    intent.putExtra("content_list_title", tagView.getText());
                    // The tag's value, not its name, is sent as the list id. The chip's visible
                    // text becomes the list title.
                    intent.putExtra("id", String.valueOf(tag.value));
                    startActivity(intent);
                }
            });
        }

        ArabicText.fixView(tagsLayout);
    }

    /**
     * Fills the whole page from product once per loaded product. onSuccess calls it only while no
     * offer has been picked, and it ends with the favorite icon and the slide pager.
     */
    void bindContent() {
        final ContentType[] types = ContentType.values();
        // An index past the end of ContentType.values() falls back to Unknown; for example, with 5
        // types, index 7 gives Unknown.
        contentType = types.length > product.getContentTypeIndex() ? types[product.getContentTypeIndex()] : ContentType.Unknown;

        profferCountText.setText(product.getPosition() + " " + getResources().getString(StringResourceIds.proffer_count_lbl));
        freeDeliveryMinText.setText(ArabicText.localizeDigits(product.getFreeDeliveryMinPrice()));

        loadCommentCount();
        initColors();
        contentNameText.setText(product.getTitle());
        descTitleText.setText(product.getSubtitle());

        // An empty description hides its section. The texts below are still computed, but they are
        // never visible.
        if (StringUtils.isEmpty(product.getKind()))
            descriptionLayout.setVisibility(View.GONE);

        setupMarquee(contentNameText);
        setupMarquee(descTitleText);

        // Both lists are requested from the network here, and they load independently of each
        // other.
        loadSimilarItems(true);
        loadRelatedItems(true);
        populateMetaRows();
        buildTags();
        showPersonMeta();
        buildSubjects();
        favoriteButton.setOnClickListener(v -> toggleFavorite(v));

        // long descriptions are cut after 200 characters with a "more" marker
        descriptionHtml = StringUtils.stripHtml(product.getKind()).replace("\n", "<br/>");
        // The short text is cut at the first space at or after position 200 of the stripped text.
        // For example, a 350-character text with its first such space at 207 keeps characters 0 to
        // 206. A text of 200 characters or less, or one without a later space, falls back to the
        // raw product text instead.
        final int splitAt = descriptionHtml.indexOf(" ", 200);
        if (descriptionHtml.length() <= 200 || splitAt < 0) {
            descriptionHtml = product.getKind();
        } else {
            descriptionHtml = descriptionHtml.substring(0, splitAt);
            descriptionHtml = ArabicText.toDisplayText(descriptionHtml);
            final int color = ContextCompat.getColor(this, ColorIds.app_color);
            descriptionHtml += "<font color='" + color + "'> "
                    + getString(StringResourceIds.public_lbl_more) + " ... </font>";
        }

        // The short text is set as the current text, with no animation, and then set again as the
        // next text, so the switcher starts on the short form.
        descriptionSwitcher.setCurrentText(Html.fromHtml(descriptionHtml));
        descriptionSwitcher.setText(Html.fromHtml(descriptionHtml));
        // rawDescription is filled only now, after the short form is shown; the first expand later
        // renders it through renderDescription.
        cleanDescriptionHtml();

        ArabicText.fixActivityWithFont(this, "IRANYekanMobileRegular.ttf");
        contentNameText.setTypeface(ArabicText.getTypeface("IRANYekanMobileMedium.ttf"));
        tagsLabel.setTypeface(ArabicText.getTypeface("IRANYekanMobileMedium.ttf"));
        aboutLabel.setTypeface(ArabicText.getTypeface("IRANYekanMobileMedium.ttf"));
        errorText.setTypeface(ArabicText.getTypeface("IRANYekanMobileMedium.ttf"));
        ArabicText.fixView(findViewById(ViewIds.descriptionTextView));
        ArabicText.fixViewTree(aboutLabel, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(metaRow1Layout, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(detailLabel, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(expireLabel, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(similarTitleText, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(relatedTitleText, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(personTitleText, "IRANYekanMobileMedium.ttf");
        ArabicText.fixViewTree(extraTitleText, "IRANYekanMobileMedium.ttf");

        // The stored kind must be exactly 1 for the heart to show as selected; a missing row reads
        // as 0.
        setFavoriteState(getFavoriteStatus() == 1);
        setupSlides();
    }

    /**
     * Stores the favorite flag and swaps the heart icon. It changes nothing in storage or on the
     * server; toggleFavorite handles those.
     */
    public void setFavoriteState(boolean enabled) {
        favoriteState = enabled;
        if (enabled) {
            favoriteButton.setImageResource(DrawableIds.ic_hart_selected);
        } else {
            favoriteButton.setImageResource(DrawableIds.ic_hart);
        }
    }

    /**
     * Reads the id from a link path by taking what follows "content/" up to the last "/". For
     * example, "/content/123/some-name" gives "123" and returns 123. A path such as
     * "/content/123/a/b" leaves "123/a", which is not all digits, so it returns 0, and so does a
     * missing product URI.
     */
    protected int parseIdFromUri() {
        if (product == null && getIntent().getData() != null) {
            final String path = getIntent().getData().getPath().replace("/view/id", "");
            String idString = path.substring(path.indexOf("content") + 8);
            if (idString.contains("/"))
                idString = idString.substring(0, idString.lastIndexOf("/"));

            try {
                if (idString.matches("\\d+")) {
                    final Number parsed = NumberFormat.getInstance().parse(idString);
                    Objects.requireNonNull(parsed);
                    return parsed.intValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Returns the kind stored in the local favorites table for this product, or 0 when there is no
     * row. bindContent treats 1 as favorite.
     */
    int getFavoriteStatus() {
        final FavoriteDao dao = new FavoriteDao();
        if (dao.isFavorite(product.getImageId()))
            return dao.getFavorite(product.getImageId()).kind;
        return 0;
    }

    /**
     * Called when the main content request fails. It shows the message and swaps the content area
     * for the error layout, whose refresh buttons call reloadContent.
     */
    @Override
    public void onError(int errorCode, String message) {
        PlayerApp.showShortToast(message);
        scrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
    }

    /**
     * Adds user-specific data to a loaded product and then updates the buy area. For a logged-out
     * user, refreshContent runs at once. Without a product, nothing happens.
     */
    protected void fetchContent(final boolean firstLoad) {
        if (product != null) {
            if (!UserSession.isLoggedOut()) {
                ContentApi.getMyContent(createLoader(), String.valueOf(contentId), new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        PlayerApp.showShortToast(message);
                        PlayerApp.logInfo("SHOP_CONTENT_DETAIL_ACTIVITY", message);
                        scrollView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        // Even after an error, the buy area is refreshed from the product data
                        // already present.
                        refreshContent();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            final JSONObject data = new JSONObject(jsonObject.getString("data"));
                            // firstLoad is passed through to updateFromJson. A malformed reply or
                            // a null field is only logged, and refreshContent still runs
                            // afterwards.
                            product.updateFromJson(data, firstLoad);
                        } catch (JSONException e) {
                            PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                        } catch (NullPointerException e) {
                            PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                        }
                        refreshContent();
                    }
                });
            } else {
                refreshContent();
            }
        }
    }

    /**
     * Returns the page-wide spinner controller that is handed to API calls. The loading view is
     * looked up lazily, so a loader made before the view is found still works.
     */
    Startable createLoader() {
        return new Startable() {
            @Override
            public void start() {
                if (loadingImage == null)
                    loadingImage = findViewById(ViewIds.imgLoading);
                loadingImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingImage.getBackground()).start();
            }

            @Override
            public void stop() {
                if (loadingImage == null)
                    loadingImage = findViewById(ViewIds.imgLoading);
                loadingImage.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Controls the play spinner that the slide adapter receives. The view is looked up once, when
     * the loader is created, which happens in setupSlides after the layout is set.
     */
    Startable createPlayLoader() {
        return new Startable() {
            ImageView playLoader = findViewById(ViewIds.imgLoadingPlay);

            @Override
            public void start() {
                playLoader.setVisibility(View.VISIBLE);
                ((AnimationDrawable) playLoader.getBackground()).start();
            }

            @Override
            public void stop() {
                playLoader.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Called by Html.fromHtml for each img tag. A cached drawable is returned at once. An uncached
     * one returns null now, so the image is left out, while Glide loads it in the background.
     */
    @Override
    public Drawable getDrawable(final String source) {
        if (drawableCache.containsKey(source)) {
            return (Drawable) drawableCache.get(source);
        }

        // loaded asynchronously; the description is re-rendered once the image is cached
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                final BitmapDrawable drawable = new BitmapDrawable(resource);
                final double width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
                // The bitmap is scaled to fit both the switcher's width and the screen height,
                // keeping its aspect ratio. For example, a 1000×500 image, a 500-pixel switcher
                // and a 2000-pixel screen give scale min(0.5, 4) = 0.5, so the image is 500×250.
                final double scale = Math.min((double) descriptionSwitcher.getWidth() / width, (double) DisplayUtils.getScreenHeight() / height);
                drawable.setBounds(0, 0, (int) (width * scale), (int) (height * scale));
                drawableCache.put(source, drawable);
                // Several images finishing close together cause one re-render: each arrival
                // cancels the pending one and schedules renderDescription one second later.
                descriptionSwitcher.removeCallbacks(relayoutRunnable);
                descriptionSwitcher.postDelayed(relayoutRunnable, 1000L);
            }
        };

        Glide.with(this).load(source).asBitmap().into(target);
        return null;
    }

    /**
     * Receives the main content reply. It parses the product, binds the page if no offer has been
     * picked yet, reports the product view, and always continues with fetchContent.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {
            final JSONObject data = jsonObject.getJSONObject("data");
            product = JsonParser.parseProduct(data);
            // selectedOffer is still null on the first reply, and also when the product has no
            // offers, in which case a later reply binds the page again.
            if (selectedOffer == null) {
                bindContent();
                scrollView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                final AnalyticsHelper.EventType type = AnalyticsHelper.EventType.ProductView;
                AnalyticsHelper.reportECommerce(this, type, product, product.getOffers(), 0L, null);
                logPageView("product_pageview_m");
            }
            fetchContent(false);
        } catch (JSONException e) {
            PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
            finish();
        } catch (NullPointerException e) {
            PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request 1, the screen restarts with its original intent so everything reloads.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final Intent reload = getIntent();
            finish();
            startActivity(reload);
        }
    }

    /**
     * Routes every button click by view id. Unknown ids go to the base activity's handler.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btnBuy) {
            addToCart();
        } else if (view.getId() == ViewIds.btnBasket) {
            // Logged-out users get the login screen with a description and button label; logged-in
            // users go to the basket.
            final Intent intent = UserSession.isLoggedOut() ?
                    new Intent(this, LoginActivity.class) :
                    new Intent(this, BasketActivity.class);

            if (UserSession.isLoggedOut()) {
                intent.putExtra("description", getString(StringResourceIds.player_msg_login_description));
                intent.putExtra("submitText", getString(StringResourceIds.player_lbl_login_button));
            } else {
                final String referrerUrl = getIntent().getStringExtra("referrer");
                final long productId = getIntent().getLongExtra("productId", 0);
                // The referrer and product id from the launching intent are passed on only when at
                // least one of them is present.
                if (referrerUrl != null || productId != 0) {
                    intent.putExtra("referrer", referrerUrl);
                    intent.putExtra("productId", productId);
                }
            }
            startActivity(intent);
        } else if (view.getId() == ViewIds.btnBack) {
            finish();
        } else if (view.getId() == ViewIds.btnProfile) {
            if (UserSession.isLoggedOut()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        } else if (view.getId() == ViewIds.btnShare) {
            shareContent();
        } else if (view.getId() == ViewIds.btnRefreshError || view.getId() == ViewIds.btnRefresh) {
            if (!NetworkUtils.isNetworkConnected()) {
                networkErrorLayout.setVisibility(View.VISIBLE);
            } else {
                networkErrorLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                reloadContent();
            }
        } else if (view.getId() == ViewIds.btnMenu) {
            final Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view.getId() == ViewIds.btnBuyMain) {
            addToCart();
        } else if (view.getId() == ViewIds.btnNotify) {
            notifyMe();
        } else if (view.getId() == ViewIds.btnContinue) {
            startActivity(new Intent(this, BasketActivity.class));
        } else if (view.getId() == ViewIds.lytFastSend) {
            showInfoDialog("file:///android_asset/dialog_new_fast_send.html", "ارسال سریع", DrawableIds.ic_fast_delivery);
        } else if (view.getId() == ViewIds.btnShop) {
            final Intent intent = UserSession.isLoggedOut() ?
                    new Intent(this, LoginActivity.class) :
                    new Intent(this, BasketActivity.class);

            if (UserSession.isLoggedOut()) {
                intent.putExtra("description", getString(StringResourceIds.player_msg_login_description));
                intent.putExtra("submitText", getString(StringResourceIds.player_lbl_login_button));
            }

            startActivity(intent);
        } else if (view.getId() == ViewIds.lytGrranty) {
            showInfoDialog("file:///android_asset/dialog_gra.html", "سلامت کالا", DrawableIds.ic_shield);
        } else if (view.getId() == ViewIds.lytSecretSend) {
            showInfoDialog("file:///android_asset/secret.html", "ارسال محرمانه", DrawableIds.ic_spy);
        } else if (view.getId() == ViewIds.lytFreeSend) {
            // The free-delivery page is fetched from the server; if that fails or returns a
            // non-2xx status, the bundled asset page is shown instead.
            showWebDialog(UserService.getFreeDeliveryUrl().toString(), "ارسال رایگان", DrawableIds.ic_gift_box, "file:///android_asset/dialog_free_send.html");
        } else if (view.getId() == ViewIds.btnProf) {
            if (UserSession.isLoggedOut()) {
                openLogin();
            } else {
                // The icon and flag change at once, before the server replies: a liked product is
                // cleared with rating 0, otherwise rating 5 is sent.
                if (professionalLiked || UserSession.isLoggedOut()) {
                    professionalButton.setImageResource(DrawableIds.ic_new_hand_like_emty);
                    loadProfferCount(0);
                    professionalLiked = false;
                } else {
                    loadProfferCount(5);
                    professionalButton.setImageResource(DrawableIds.ic_new_hand_like);
                    professionalLiked = true;
                }
            }
        } else if (view.getId() == ViewIds.btnComment) {
            final Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("content_name", product.getTitle());
            intent.putExtra("content_id", product.getImageId());
            startActivity(intent);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Sets up the layout and views, then reads the content id. The content itself is requested in
     * onResume, because product is still null at that point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.act_shop_content_detail);
        bindViews();
        readIntentExtras();
        ArabicText.fixActivity(this);
    }

    @Override
    protected void onPause() {
        // The badge listener is removed here and added again in onResume, so it only reacts while
        // the screen is in front.
        BadgeManager.getInstance().removeListener(1, basketHelpListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // The content is requested only while no product has been parsed, so coming back to
            // the screen does not fetch it again.
            if (product == null)
                reloadContent();
        } catch (NullPointerException e) {
            PlayerApp.logError("SHOP_CONTENT_DETAIL_ACTIVITY", e.getMessage(), e.fillInStackTrace());
        }

        BadgeManager.getInstance().addListener(1, basketHelpListener);
        updateBasketCount();
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range with the same flags, then removes
     * the original span. A tap on the new span opens the link itself and marks the click so the
     * description does not toggle.
     */
    protected void replaceLinks(SpannableStringBuilder ssb, final URLSpan span) {
        final int start = ssb.getSpanStart(span);
        final int end = ssb.getSpanEnd(span);
        final int flags = ssb.getSpanFlags(span);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Set before any early return, so even an empty link or a "#" anchor prevents the
                // following description toggle.
                skipNextToggle = false;
                final String url = span.getURL();

                if (StringUtils.isEmpty(url)) return;
                if (url.startsWith("#")) return;

                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                final String lowerUrl = url.toLowerCase();

                // links to the official site (except videos) stay inside the app
                if (!lowerUrl.endsWith("mp4") && !lowerUrl.endsWith("webm") &&
                        !lowerUrl.endsWith("ogg") && !lowerUrl.endsWith("mkv")) {
                    String officialHost = getString(StringResourceIds.public_url_official_host);
                    officialHost = officialHost.replace("*", "");
                    if (lowerUrl.contains(officialHost)) {
                        // Links containing the official host, after its asterisks are stripped,
                        // are limited to this app's own package. Links ending in mp4, webm, ogg or
                        // mkv are never limited, so another app plays them.
                        intent.setPackage(getPackageName());
                    }
                }

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If nothing in the app or on the device handles the intent, a plain view
                    // intent without the package limit is tried. A second failure is only logged.
                    final Intent fallback = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(fallback);
                    } catch (ActivityNotFoundException ex) {
                        PlayerApp.logInfo("", ex.getMessage());
                    }
                    PlayerApp.logInfo("", e.getMessage());
                }
            }
        }, start, end, flags);

        ssb.removeSpan(span);
    }
}
