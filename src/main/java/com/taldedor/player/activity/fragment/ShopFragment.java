/*
 * Shows a shop home screen built from a server layout, loading it in up to two requests: if no
 * shop id is stored, the viewer request stores the shop id and currency settings and then the
 * layout request runs; otherwise the layout request runs straight away. The parsed ItemGroup is
 * shown through MixedContentAdapter with spacer sections above and below, and the parsed filters
 * feed the search filter dialog. loadingAllowed stops loadShop from starting while a request is in
 * flight. A login button appears for logged-out users with a repeating tada animation, and
 * EventBus2 events 0 and 1 hide or show it. The basket badge listens to BadgeManager only between
 * onResume and onPause.
 */
package com.taldedor.player.activity.fragment;

import events.DataCache;
import events.DataListener;
import events.EventBus2;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.widget.ColorButtonLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import events.BadgeManager;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.dialog.FilterDialog;
import app.dialog.MessageDialog;
import app.model.parse.ShopParser;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.ItemGroup;
import app.shop.PlaceholderSection;
import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.Startable;
import app.util.UserSession;
import adapter.MixedContentAdapter;
import items.SearchFilterManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment {
    /**
     * Holds the most recently parsed shop layout; showLayout reads it and appends its spacer
     * sections to this object's item list.
     */
    public ItemGroup layout;
    /**
     * Static, so one value applies to every ShopFragment; while false, showLayout shows nothing
     * even when a layout has loaded.
     */
    public static boolean layoutEnabled = true;
    FloatingActionButton loginButton;
    private LinearLayout connectionLayout, emptyLayout;
    private ColorButtonLayout refreshButton;
    private RecyclerView bandsList;
    private SmartRefreshLayout refreshLayout;
    private ImageView pageLoadingImage, searchButton;
    /**
     * loadingAllowed starts true and is set false by loadShop, then set true again in the request
     * callbacks so a later refresh or retry can run.
     */
    private boolean showBackButton, loadingAllowed = true;
    private TextView basketCountText;
    private int tabIndex;
    /**
     * Stays null until a layout response is parsed; openSearch passes this value to
     * SearchFilterManager.
     */
    private ArrayList filters;
    /**
     * Starts empty and keeps its previous value when a response has no search_params key.
     */
    private String searchParams = "";
    private int primaryColor;
    /**
     * Small movements of up to 5 pixels per event are ignored; scrolling the content down hides
     * the login button and scrolling up shows it again.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 5 && loginButton.isShown())
                loginButton.hide();
            else if (dy < -5 && !loginButton.isShown())
                loginButton.show();
        }
    };
    /**
     * Attaches the scroll listener only after the tada animation ends; removing it first stops the
     * same listener being added twice after repeated animations.
     */
    YoYo.AnimatorCallback tadaCallback = new YoYo.AnimatorCallback() {
        @Override
        public void call(Animator animator) {
            bandsList.removeOnScrollListener(scrollListener);
            bandsList.addOnScrollListener(scrollListener);
        }
    };
    /**
     * Kept in a field so onPause removes the same instance that onResume added.
     */
    private DataListener resumeListener = (type, data) -> handleBasketEvent(type, data);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that newInstance sets; a ShopFragment created any other
        // way has no arguments to read here.
        tabIndex = getArguments().getInt("tabIndex");
        showBackButton = (getArguments().getBoolean("showBackButton"));
    }

    private void applyAppColor(View view) {
        primaryColor = ContextCompat.getColor(view.getContext(), ColorIds.app_color);
        view.findViewById(ViewIds.pageIndicator).setBackgroundColor(primaryColor);
    }

    /**
     * Receives login-related events for event types 0 and 1 from onAttach until onDetach.
     */
    DataListener attachListener = (type, data) -> handleLoginEvent(type, data);

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        EventBus2.getInstance().subscribe(attachListener, 0, 1);
    }

    @Override
    public void onDetach() {
        EventBus2.getInstance().unsubscribe(attachListener);
        super.onDetach();
    }

    /**
     * The tab index selects which shop layout loadLayout requests, and showBackButton swaps the
     * menu button for a back button.
     */
    public static ShopFragment newInstance(int tabIndex, boolean showBackButton) {
        Bundle args = new Bundle();
        args.putInt("tabIndex", tabIndex);
        args.putBoolean("showBackButton", showBackButton);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        BadgeManager.getInstance().removeListener(1, resumeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so the badge updates only while the fragment
        // is visible, and updateBasketBadge makes up for events missed while paused.
        BadgeManager.getInstance().addListener(1, resumeListener);
        updateBasketBadge();
    }

    private boolean handleBasketEvent(int type, Object data) {
        if (type == 1) {
            updateBasketBadge();
            return true;
        }
        return false;
    }

    /**
     * Type 0 hides the login button and detaches the scroll listener so scrolling cannot bring it
     * back; type 1 shows it and replays the tada animation, whose end callback reattaches the
     * listener. The method always reports the event as handled.
     */
    private boolean handleLoginEvent(int type, Object data) {
        if (type == 0) {
            loginButton.hide();
            loginButton.setVisibility(View.GONE);
            bandsList.removeOnScrollListener(scrollListener);
        } else if (type == 1) {
            loginButton.show();
            loginButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Tada)
                    .duration(2000)
                    .repeat(10)
                    .onEnd(tadaCallback)
                    .playOn(loginButton);
        }
        return true;
    }

    private void loadLayout(View view) {
        // Asks for the layout of the current tabIndex; the view is captured so the success
        // callback can pass it on to showLayout.
        ApiRequests.fetchShopTop(tabIndex, 20, createLoadingCallback(), new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                PlayerApp.showShortToast(message);
                // The gate is reopened on error too, or loadShop would refuse every later refresh
                // and retry.
                loadingAllowed = true;
            }

            @Override
            public void onSuccess(JSONObject json) {
                connectionLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                try {
                    JSONObject data = json.getJSONObject("data");
                    layout = ShopParser.parseBandSet(data.getJSONObject("layout"));
                    filters = ShopParser.parseItems(data.getJSONArray("filters"));
                    // Also stores the parsed filters in DataCache under key 4.
                    DataCache.getInstance().put(4, filters);
                    if (data.has("search_params"))
                        searchParams = data.getString("search_params");
                    // showLayout is skipped when the parser returns no layout, which leaves the
                    // current list unchanged.
                    if (layout != null)
                        showLayout(view);
                } catch (JSONException e) {
                    // On a parse failure, fields assigned before the failing key keep their new
                    // values and the list is not rebuilt.
                    e.printStackTrace();
                }

                // Reopened after the try block, so success and a parse failure both allow the next
                // load.
                loadingAllowed = true;
            }
        });
    }

    private void loadShop(View view) {
        // The network check comes before the gate, so being offline shows the connection panel
        // without closing loadingAllowed.
        if (!NetworkUtils.isNetworkConnected()) {
            connectionLayout.setVisibility(View.VISIBLE);
            return;
        }
        connectionLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        if (loadingAllowed) {
            loadingAllowed = false;
            // An empty stored shop id means the viewer request must run first, because it supplies
            // the shop id and currency that the rest of the shop uses.
            if (AppPreferences.getInstance().getShopId().equals("")) {
                ApiRequests.fetchViewer(createLoadingCallback(), new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        ShopFragment.this.loadingAllowed = true;
                        PlayerApp.showShortToast(message);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        ShopFragment.this.loadingAllowed = true;
                        try {
                            JSONObject data = json.getJSONObject("data").getJSONObject("shop");
                            AppPreferences appPreferences = AppPreferences.getInstance();
                            // The shop id, currency name, currency id and rounding digits are all
                            // stored before loadLayout runs, so later screens read them from
                            // AppPreferences.
                            appPreferences.setShopId(data.getString("id"));
                            JSONObject currency = data.getJSONObject("currency");
                            appPreferences.setCurrency(currency.getString("name"));
                            appPreferences.setCurrencyId(currency.getInt("id"));
                            appPreferences.setCurrencyRoundDigits(currency.getInt("round_digits"));

                            // Runs only after every field above has parsed; a missing key skips
                            // the layout request and is logged.
                            loadLayout(view);
                        } catch (JSONException e) {
                            PlayerApp.logError("", e.getMessage(), e.fillInStackTrace());
                        }
                    }
                });
            } else {
                loadLayout(view);
            }
        }
    }

    private void onLoginClick(View view) {
        showLoginPrompt();
    }

    private void onRefresh(View view, RefreshLayout refreshlayout) {
        loadShop(view);
        // Closes the pull-to-refresh header after a 1000 ms delay, whether or not the load has
        // finished.
        refreshLayout.finishRefresh(1000);
    }

    private void onRetryClick(View view, View button) {
        if (!NetworkUtils.isNetworkConnected()) {
            connectionLayout.setVisibility(View.VISIBLE);
        } else {
            connectionLayout.setVisibility(View.GONE);
            loadShop(view);
        }
    }

    /**
     * The filter manager singleton gets this fragment's filters and is reset before the dialog
     * opens, so earlier choices do not carry over.
     */
    private void openSearch(View view) {
        SearchFilterManager.getInstance().setItems(filters);
        SearchFilterManager.getInstance().resetAll();

        FilterDialog filterDialog = new FilterDialog(getActivity());
        filterDialog.setAdvanceSearchVisible(true);
        filterDialog.setRequestId(tabIndex);
        // The dialog receives an intent for ShopListActivity carrying the layout's search
        // parameters and the tab index.
        Intent shopListActivity = new Intent(getActivity(), ShopListActivity.class);
        shopListActivity.putExtra("content_list_request_params", searchParams);
        shopListActivity.putExtra("tab_index", tabIndex);
        filterDialog.setLaunchIntent(shopListActivity);
        filterDialog.show();
    }

    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    private void loginFromDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void showLayout(View view) {
        // Shows the empty view only when a layout exists but has no items; when layoutEnabled is
        // false or layout is null, nothing changes.
        if (layoutEnabled && layout != null) {
            applyAppColor(view);
            ArrayList items = layout.getItems();
            if (items != null && items.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                // spacing sections at the top and bottom of the list
                items.add(0, new PlaceholderSection(60));
                items.add(new PlaceholderSection(80));
                // MixedContentAdapter renders the mixed sections in the order of the item list,
                // including the two spacers just added.
                RecyclerView.Adapter adapter = new MixedContentAdapter(getActivity(), items, DrawableIds.shadow_button_normal);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                bandsList.setLayoutManager(layoutManager);
                // Paging touch slop needs a longer drag before the list starts to scroll.
                bandsList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
                bandsList.setHasFixedSize(false);
                // Pull-to-refresh is enabled only once a layout with items has been shown.
                refreshLayout.setEnableRefresh(true);
                bandsList.setAdapter(adapter);


                // For a logged-out user the button plays a 2000 ms tada ten times, and
                // tadaCallback attaches the scroll listener when the animation ends.
                if (UserSession.isLoggedOut()) {
                    loginButton.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Tada)
                            .duration(2000)
                            .repeat(10)
                            .onEnd(tadaCallback)
                            .playOn(loginButton);
                }
            } else
                emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.frg_shop, container, false);

        // The login button starts hidden; showLayout or a type 1 login event makes it visible.
        loginButton = view.findViewById(ViewIds.btnLogin);
        loginButton.setOnClickListener(this::onLoginClick);
        loginButton.setVisibility(View.GONE);
        basketCountText = (TextView) view.findViewById(ViewIds.basketItemsCountTextView);

        emptyLayout = (LinearLayout) view.findViewById(ViewIds.lytEmpty);


        AppPreferences appPreferences = AppPreferences.getInstance();
        if (appPreferences.isRightToLeft()) {
            view.findViewById(ViewIds.btnBack).setRotation(180);
        }
        if (showBackButton) {
            view.findViewById(ViewIds.btnMenu).setVisibility(View.GONE);
            view.findViewById(ViewIds.btnBack).setVisibility(View.VISIBLE);
        }

        searchButton = (ImageView) view.findViewById(ViewIds.imgSearchGlassBookTab);
        searchButton.setOnClickListener(this::openSearch);
        refreshLayout = (SmartRefreshLayout) view.findViewById(ViewIds.swipe_refresh_layout);
        // The lambdas capture the inflated view so that refresh and retry can pass it to loadShop
        // and, through it, to showLayout.
        refreshLayout.setOnRefreshListener(refreshlayout -> ShopFragment.this.onRefresh(view, refreshlayout));

        connectionLayout = (LinearLayout) view.findViewById(ViewIds.lytConnection);
        refreshButton = (ColorButtonLayout) view.findViewById(ViewIds.btnRefresh);
        connectionLayout.setVisibility(View.GONE);
        refreshButton.setOnClickListener(button -> ShopFragment.this.onRetryClick(view, button));

        pageLoadingImage = (ImageView) view.findViewById(ViewIds.imgPageLoading);
        pageLoadingImage.setVisibility(View.GONE);
        bandsList = (RecyclerView) view.findViewById(ViewIds.lstBands);

        // Called last, after every view the callbacks use has been bound, so a fast response finds
        // its views in place.
        loadShop(view);

        ArabicText.fixView(view);
        return view;
    }

    private void showLoginPrompt() {
        MessageDialog dialog = new MessageDialog(getActivity(), getString(StringResourceIds.profile_first_login_title), getString(StringResourceIds.shop_login_motivate));
        // The close button only dismisses the dialog; the positive button dismisses it and opens
        // LoginActivity.
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.public_lbl_close, view -> dismissDialog(dialog, view));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringResourceIds.profile_lbl_login_titlle), view -> loginFromDialog(dialog, view));
        dialog.show();
    }

    public Startable createLoadingCallback() {
        return new Startable() {
            @Override
            public void start() {
                // Null checks let the callback run safely before the view exists; the cast assumes
                // the background is an AnimationDrawable.
                if (pageLoadingImage != null) {
                    pageLoadingImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) pageLoadingImage.getBackground()).start();
                }
            }

            @Override
            public void stop() {
                if (pageLoadingImage != null) {
                    pageLoadingImage.setVisibility(View.GONE);
                }
            }
        };
    }

    private void updateBasketBadge() {
        // Runs from onResume, which can come before onCreateView has bound the badge view.
        if (basketCountText == null) return;

        // Hidden first, so a logged-out user or a count of zero keeps the badge hidden.
        basketCountText.setVisibility(View.GONE);
        if (UserSession.isLoggedOut())
            return;

        // A null count means none is known yet; a refresh is scheduled and the badge stays hidden
        // until the next type 1 event.
        if (UserSession.getBadgeCount() == null) {
            UserSession.scheduleRefresh();
        } else if (UserSession.getBadgeCount() > 0) {
            // For a count of 3 the badge shows the text "3", and ArabicText.fixView then runs on
            // the badge view.
            basketCountText.setVisibility(View.VISIBLE);
            basketCountText.setText(String.valueOf(UserSession.getBadgeCount()));
            ArabicText.fixView(basketCountText);
        }
    }
}
