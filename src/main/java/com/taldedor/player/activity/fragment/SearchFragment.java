/*
 * Implements a search screen that sends the text in the search box to ContentApi.search as one of
 * the SearchType categories and pages the results into a RecyclerView. Typing restarts a
 * one-second timer, so one search runs after the last keystroke; changing tab clears the results
 * and searches again under the new type. Each new search increments searchGeneration and resets
 * page, so callbacks from older requests are dropped. Further pages load as the list nears its
 * end, gated by pageLoaded and endReached. The shopping basket badge is refreshed from UserSession
 * whenever BadgeManager fires event type 1 while the fragment is attached.
 */
package com.taldedor.player.activity.fragment;

import events.DataListener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.SearchModel;
import com.taldedor.player.data_access.structure.SearchType;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;
import com.google.gson.Gson;

import events.BadgeManager;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.Startable;
import app.util.UserSession;

import adapter.SocialSearchAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener, ApiCallback {
    private SocialSearchAdapter adapter;
    private ArrayList results;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Holds one tab view per SearchType value, indexed by ordinal, so a tab index doubles as a
     * SearchType ordinal.
     */
    private TextView[] tabButtons = new TextView[SearchType.values().length];
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private LinearLayout connectionLayout;
    private ColorButtonLayout refreshButton;
    /**
     * Index of the highlighted tab; selectTab keeps searchType equal to
     * SearchType.values()[tabIndex].
     */
    private int tabIndex = SearchType.contents.ordinal();
    private EditText searchEdit;
    /**
     * Zero-based page number sent with each request; reset to 0 by a new search and incremented
     * once per successful response.
     */
    private int page;
    /**
     * Bumped on every new search. Responses from an older search are ignored.
     */
    private int searchGeneration;
    private ImageView loadingImage;
    /**
     * False while a request is in flight, which stops the scroll listener from asking for the same
     * page again.
     */
    private boolean pageLoaded;
    /**
     * Set once a response returns an empty docs array, after which scrolling no longer requests
     * pages.
     */
    private boolean endReached;
    private SearchType searchType = SearchType.contents;
    /**
     * Used only to post and cancel searchRunnable, which debounces typing and refresh clicks.
     */
    private Handler handler = new Handler();
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the box when the runnable fires, not when it was posted, so the search uses
            // the latest text.
            SearchFragment.this.search(true, searchEdit.getText().toString());
        }
    };
    private TextView basketCountText;
    /**
     * Kept in a field so onDetach removes the same listener instance that onAttach registered.
     */
    private DataListener eventListener = (type, data) -> handleEvent(type, data);

    /**
     * Clear current data and open new tab
     *
     * @param index of tab selected
     */
    private void selectTab(int index) {
        // The old results and adapter are dropped first so rows of the previous type are never
        // shown under the new type.
        if (results != null) results.clear();
        results = null;
        recyclerView.setAdapter(null);
        adapter = null;

        // The old tab is cleared before tabIndex changes; afterwards only the new index is
        // highlighted.
        tabButtons[tabIndex].setSelected(false);
        tabButtons[tabIndex].setTextColor(getContext().getResources().getColor(ColorIds.color_text_gray_dark_1));
        tabIndex = index;
        tabButtons[index].setSelected(true);
        tabButtons[tabIndex].setTextColor(getContext().getResources().getColor(ColorIds.White));

        // Relies on the tab order in tabButtons matching SearchType declaration order.
        searchType = SearchType.values()[tabIndex];
        search(true, searchEdit.getText().toString());
    }

    /**
     * init views
     *
     * @param layout fragment layout
     */
    private void bindViews(View layout) {
        recyclerView = (RecyclerView) layout.findViewById(ViewIds.rcyMainSearch);
        basketCountText = (TextView) layout.findViewById(ViewIds.basketItemsCountTextView);

        searchEdit = (EditText) layout.findViewById(ViewIds.edtSearch);
        loadingImage = (ImageView) layout.findViewById(ViewIds.imgLoading);

        emptyText = (TextView) layout.findViewById(ViewIds.txtEmpty);
        emptyLayout = (LinearLayout) layout.findViewById(ViewIds.lytEmpty);
        emptyImage = (ImageView) layout.findViewById(ViewIds.imgEmpty);

        connectionLayout = (LinearLayout) layout.findViewById(ViewIds.lytConnection);
        refreshButton = (ColorButtonLayout) layout.findViewById(ViewIds.btnRefresh);

        // Slots 0 to 3 follow the same order as SearchType, because selectTab converts a slot
        // index to a SearchType by ordinal.
        tabButtons[0] = (TextView) layout.findViewById(ViewIds.btnContent);
        tabButtons[1] = (TextView) layout.findViewById(ViewIds.btnBrands);
        tabButtons[2] = (TextView) layout.findViewById(ViewIds.btnSubjects);
        tabButtons[3] = (TextView) layout.findViewById(ViewIds.btnTags);

        // Highlights the tab matching the default tabIndex (contents) so the first screen shows
        // which type is searched.
        tabButtons[tabIndex].setSelected(true);
        tabButtons[tabIndex].setTextColor(getContext().getResources().getColor(ColorIds.White));

        for (TextView tab : tabButtons) {
            tab.setOnClickListener(this);
        }
        refreshButton.setOnClickListener(this);
    }

    /**
     * Check if there is a response from server,
     * empty view if no result exist
     */
    private void showResults() {
        // Covers both a null list and a response with no matching items by showing the not-found
        // message.
        if (results == null || results.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(DrawableIds.ic_empty);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getContext().getResources().getString(StringResourceIds.search_not_found_lbl));
            return;
        }
        emptyLayout.setVisibility(View.GONE);

        // The adapter is built once per search; it captures searchType and the query text at
        // creation, so clearResults nulls it to force a rebuild for a new search.
        if (adapter == null) {
            adapter = new SocialSearchAdapter(getContext(), results, searchType, searchEdit.getText().toString());
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // onChanged fires after notifyDataSetChanged for later pages and switches between the
            // empty view and the list from the adapter's item count.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (adapter.getItemCount() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(DrawableIds.ic_empty);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getContext().getResources().getString(StringResourceIds.search_not_found_lbl));
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Later pages were appended to the same results list the adapter holds, so a refresh
            // notification is enough.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only for event type 1, the type registered with BadgeManager in onAttach.
     */
    private boolean handleEvent(int type, Object data) {
        if (type == 1) {
            updateBasketBadge();
            return true;
        }
        return false;
    }

    /**
     * call search api
     *
     * @param newSearch   true to start again from the first page
     * @param searchQuery text to search for
     */
    private void search(boolean newSearch, String searchQuery) {
        // Offline, the connection panel is shown and nothing else changes, so page, generation and
        // existing results stay as they were.
        if (!NetworkUtils.isNetworkConnected()) {
            connectionLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (results == null) results = new ArrayList();

        // A new search moves to a new generation before anything else, so a response still pending
        // for the old query fails the generation check below.
        if (newSearch) {
            searchGeneration++;
            endReached = false;
            page = 0;
            clearResults();
        }

        connectionLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // Tabs stay unclickable until onSuccess or onError re-enables them. A tab switch cannot
        // start while a page is in flight.
        for (TextView tab : tabButtons) {
            tab.setClickable(false);
        }
        pageLoaded = false;
        // Captured per request; for example, if generation 3 is in flight and typing starts search
        // 4, the response of 3 reaches neither onSuccess nor onError.
        final int generation = searchGeneration;
        // Requests 20 items per page at index page; the scroll listener uses the same 20 as its
        // look-ahead distance.
        ContentApi.search(createLoadingCallback(), searchQuery, page, 20, searchType, new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // A stale error is dropped without re-enabling the tabs; the newer request
                // re-enables them when it completes.
                if (generation == searchGeneration) SearchFragment.this.onError(errorCode, message);
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (generation == searchGeneration) SearchFragment.this.onSuccess(json);
            }
        });
    }

    private void setupSearchWatcher() {

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Each edit cancels the pending search and schedules a new one 1000 ms later; typing
            // three letters quickly starts one search, one second after the third.
            @Override
            public void afterTextChanged(Editable editable) {
                emptyLayout.setVisibility(View.GONE);
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 1000);
            }
        });
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite its name this is the total number of items in the adapter, not the
                // number on screen.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible row is within 20 of the end; for
                // example, with 40 items and row 20 visible, 20 + 20 >= 40 triggers it.
                if (pageLoaded && lastVisibleItem + 20 >= visibleItemCount && !endReached)
                    SearchFragment.this.search(false, searchEdit.getText().toString());
            }

        });
    }

    private void updateBasketBadge() {
        // Can run from onAttach before onCreateView has bound the view, so a missing view is
        // skipped.
        if (basketCountText == null) return;

        // Hidden first, so a logged-out user or a count of zero leaves the badge hidden.
        basketCountText.setVisibility(View.GONE);
        if (UserSession.isLoggedOut())
            return;

        // A null count means none is known yet; a refresh is scheduled and the badge stays hidden
        // until a later event.
        if (UserSession.getBadgeCount() == null) {
            UserSession.scheduleRefresh();
        } else if (UserSession.getBadgeCount() > 0) {
            basketCountText.setVisibility(View.VISIBLE);
            basketCountText.setText(String.valueOf(UserSession.getBadgeCount()));
            ArabicText.fixView(basketCountText);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        BadgeManager.getInstance().addListener(1, eventListener);
        updateBasketBadge();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BadgeManager.getInstance().removeListener(1, eventListener);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btnRefresh) {
            if (StringUtils.isEmpty(searchEdit.getText().toString())) {
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 100);
            }
        } else {
            // Tab views carry their index as a tag; views with no tag are ignored, and a tag that
            // is not a decimal integer makes parseInt throw NumberFormatException.
            if (view.getTag() == null) return;
            selectTab(Integer.parseInt(view.getTag().toString()));
        }
    }

    Startable createLoadingCallback() {
        return new Startable() {
            @Override
            public void start() {
                // The cast assumes the image's drawable is an AnimationDrawable; any other
                // drawable throws ClassCastException.
                loadingImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingImage.getDrawable()).start();
            }

            @Override
            public void stop() {
                loadingImage.setVisibility(View.GONE);
            }
        };
    }

    public void clearResults() {
        // Requires results to be non-null, which search guarantees by creating the list before
        // calling this.
        results.clear();
        adapter = null;
        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @param errorCode error code
     * @param message   server message string
     */
    @Override
    public void onError(int errorCode, String message) {
        PlayerApp.showShortToast(message);

        // Marks the request finished so scrolling may retry the same page, because page is not
        // incremented on error.
        pageLoaded = true;

        // results is non-null here because search creates it before sending any request.
        if (results.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(DrawableIds.ic_empty);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(emptyText.getContext().getResources().getString(StringResourceIds.search_not_found_lbl));
        }
        for (TextView tab : tabButtons) {
            tab.setClickable(true);
        }
    }

    /**
     * parse json from server and add them to data object
     *
     * @param json json body from server
     */
    @Override
    public void onSuccess(JSONObject json) {
        // The page advances before parsing, so even an empty or unparsable response moves to the
        // next page number.
        page++;
        pageLoaded = true;
        try {
            JSONArray docs = json.getJSONObject("data").getJSONArray("docs");
            if (docs.length() == 0) {
                endReached = true;
                emptyImage.setImageResource(DrawableIds.ic_empty);
                emptyText.setText(emptyText.getContext().getResources().getString(StringResourceIds.search_not_found_lbl));
                emptyText.setVisibility(View.VISIBLE);
                // Cancels any pending debounced search once the end of the results is reached.
                handler.removeCallbacks(searchRunnable);
            } else {
                Gson gson = new Gson();
                SearchModel currObject;
                for (int i = 0; i < docs.length(); i++) {
                    // Each document is converted back to a string and mapped by Gson onto a
                    // SearchModel, then appended after any earlier pages.
                    currObject = gson.fromJson(docs.getJSONObject(i).toString(), SearchModel.class);
                    results.add(currObject);
                }
                showResults();
            }
        } catch (JSONException e) {
            // A malformed body is only logged; the code below still updates the empty view and
            // re-enables the tabs.
            PlayerApp.logError("LOGIN_CODE_FRAGMENT", e.getMessage(), e.fillInStackTrace());
        }
        if (results.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        for (TextView tab : tabButtons) {
            tab.setClickable(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.frg_social_serach, container, false);

        bindViews(layout);
        updateBasketBadge();

        // Only the default contents type searches on view creation, using an empty query.
        if (searchType == SearchType.contents) {
            search(true, "");
        }
        // The scroll and text listeners are attached after the first search is sent; the scroll
        // listener relies on layoutManager, which showResults creates.
        setupScrollListener();
        setupSearchWatcher();
        AppPreferences appPreferences = AppPreferences.getInstance();
        if (appPreferences.isRightToLeft()) {
            // In right-to-left layouts the back arrow is turned 180 degrees to point the other
            // way.
            layout.findViewById(ViewIds.btnBack).setRotation(180);
        }

        ArabicText.fixViewTree(layout, "IRANYekanMobileMedium.ttf");

        return layout;
    }

}
