/*
 * Shows a search dialog with a keyword field and, optionally, an advanced filter form built from
 * the shared filter list held by the SearchFilterManager singleton, then starts a result screen
 * with the search text and a filter query. The setters for advance-search visibility and request
 * id must run before the dialog is created, because initViews reads them once. initViews either
 * builds the form from filters already held or fetches them through loadFilters. On confirm,
 * openSearchActivity sends only the text when the filter panel is hidden. Otherwise buildQuery
 * walks the form views in filter order, writes each choice back into its ShopFilter and starts the
 * activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.model.parse.ShopParser;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StyleRes;
import app.res.ViewIds;
import app.shop.ShopFilter;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.shop.LabelledValue;
import app.util.Startable;
import items.SearchFilterManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDialog extends BaseDialog implements Startable, View.OnClickListener {

    /**
     * Host activity, used for inflating rows, starting the result activity and getting the input
     * method service.
     */
    private Context context;
    /**
     * Index into the filter list for the form view being read in buildQuery. It is reset only by
     * the top-level call and shared across recursive calls, so form views must appear in the same
     * order as the filters.
     */
    int filterIndex = 0;
    /**
     * Content type id passed to fetchShopTab when no filters are held yet.
     */
    int requestId;
    private ColorButtonLayout confirmButton;
    private ImageView loadingView;
    private TextView advanceSearchView;
    private LinearLayout formLayout;
    private LinearLayout filterElements;
    private TextView titleView;
    private EditText searchEdit;
    /**
     * Applied to the title view only in initViews, when not null.
     */
    private String title;
    private ColorButtonLayout cancelButton;
    /**
     * When set, createIntent returns this same object every time, so its extras and flags are
     * overwritten on each launch.
     */
    private Intent launchIntent;
    /**
     * Read in initViews, so it only takes effect if set before the dialog is first created.
     */
    boolean advanceSearchVisible;
    /**
     * Set back to true when a filter fetch ends, on success or error.
     */
    private boolean ready = true;

    public FilterDialog(Activity hostActivity) {
        super(hostActivity, StyleRes.dialog);
        this.context = hostActivity;
    }

    /**
     * Rebuilds the form from scratch, one row per filter. Spinner (type 1) and radio (type 3)
     * filters without options get no row, so there can be fewer rows than filters. Each input view
     * is tagged with its filter's query pattern, which buildQuery later uses as a String.format
     * pattern.
     */
    private void buildFilterForm() {

        filterElements.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<ShopFilter> filters = SearchFilterManager.getInstance().getItems();

        // One params object is shared by every row: 33dp high, with a top margin of 25 raw pixels,
        // because setMargins takes pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(33));
        params.setMargins(0, 25, 0, 0);

        for (ShopFilter f : filters) {
            // filter types: 1 = spinner, 2 = free text, 3 = radio options
            switch (f.getType()) {
                case 1:
                    if (f.hasOptions()) {
                        View spinnerFilterView = inflater.inflate(LayoutIds.advance_search_spiner, null);
                        spinnerFilterView.setLayoutParams(params);
                        Spinner spinnerOptions = ((Spinner) spinnerFilterView.findViewById(ViewIds.spinAdvanceSearchValue));
                        ArrayAdapter<LabelledValue> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, f.getOptions());
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerOptions.setAdapter(adapter);
                        // Restores the position that buildQuery saved on the last confirm.
                        spinnerOptions.setSelection(f.getSelectedIndex());
                        spinnerOptions.setTag(f.buildQueryPattern());
                        ((TextView) spinnerFilterView.findViewById(ViewIds.txtAdvanceSearchTitle)).setText(f.getTitle());
                        filterElements.addView(spinnerFilterView);
                    }
                    break;
                case 2:
                    View edtFilterView = inflater.inflate(LayoutIds.advance_search_text, null);
                    edtFilterView.setLayoutParams(params);
                    TextView lblLiteralTitle = ((TextView) edtFilterView.findViewById(ViewIds.txtAdvanceSearchTitle));
                    EditText edtLiteralValue = ((EditText) edtFilterView.findViewById(ViewIds.edtAdvanceSearchValue));
                    lblLiteralTitle.setText(f.getTitle() + " : ");
                    // The default label holds the text typed on the last confirm, so reopening
                    // shows it again.
                    edtLiteralValue.setText(f.getDefaultLabel());
                    edtLiteralValue.setMaxLines(1);
                    edtLiteralValue.setHint(f.getTitle());
                    edtLiteralValue.setTag(f.buildQueryPattern());
                    filterElements.addView(edtFilterView);
                    break;
                case 3:
                    if (f.hasOptions()) {
                        View radioFilterView = inflater.inflate(LayoutIds.advance_search_radio, null);
                        radioFilterView.setLayoutParams(params);
                        ((TextView) radioFilterView.findViewById(ViewIds.txtAdvanceSearchTitle)).setText(f.getTitle());
                        RadioGroup gropRadioes = ((RadioGroup) radioFilterView.findViewById(ViewIds.rgAdvanceSearch));
                        // Aligns the radio options to the right-to-left setting.
                        gropRadioes.setGravity(AppPreferences.getInstance().isRightToLeft() ? Gravity.RIGHT : Gravity.LEFT);
                        for (LabelledValue n : (ArrayList<LabelledValue>) f.getOptions()) {
                            RadioButton rb = new RadioButton(context);
                            rb.setText(n.name);
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            // The tag carries the option value, not its label; buildQuery formats
                            // the value into the query.
                            rb.setTag(n.value);
                            rb.setTextColor(getContext().getResources().getColor(ColorIds.NightDark));
                            gropRadioes.addView(rb);
                            // Pre-checks the option whose name matches the label saved by
                            // buildQuery, so a previous choice survives reopening the dialog.
                            if (n.name.equals(f.getDefaultLabel()))
                                rb.setChecked(true);
                        }
                        gropRadioes.setTag(f.buildQueryPattern());
                        filterElements.addView(radioFilterView);
                    }
                    break;
            }

            // Reapplies the font to the whole form tree; this runs inside the loop, after each
            // filter is handled.
            ArabicText.fixViewTree(filterElements, "IRANYekanMobileLight.ttf");
        }

    }

    /**
     * Binds views and listeners after setContentView. It then decides whether the form is built
     * now from held filters or fetched from the server.
     */
    private void initViews() {
        titleView = ((TextView) findViewById(ViewIds.txtTitle));
        if (title != null)
            titleView.setText(title);
        formLayout = ((LinearLayout) findViewById(ViewIds.lytFilterForm));
        filterElements = ((LinearLayout) findViewById(ViewIds.lytFilterElements));
        advanceSearchView = ((TextView) findViewById(ViewIds.txtAdvacneSearch));
        confirmButton = ((ColorButtonLayout) findViewById(ViewIds.btnConfirm));
        cancelButton = ((ColorButtonLayout) findViewById(ViewIds.btnCancel));
        searchEdit = ((EditText) findViewById(ViewIds.edtSearch));

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard Done action with the filter panel hidden, it acts like confirm.
                // With the panel showing, it moves focus to the first filter row. Returning false
                // leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (filterElements.getVisibility() != View.VISIBLE)
                        confirmButton.performClick();
                    else {
                        searchEdit.clearFocus();
                        filterElements.getChildAt(0).requestFocus();
                    }
                }
                return false;
            }
        });
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        advanceSearchView.setOnClickListener(this);

        advanceSearchView.setVisibility(advanceSearchVisible ? View.VISIBLE : View.GONE);
        // With filters already held, the form is built at once. Otherwise they are fetched only if
        // advanced search is allowed, and the toggle stays hidden until loadFilters succeeds and
        // shows it again.
        if (!SearchFilterManager.getInstance().isUnset())
            buildFilterForm();
        else if (advanceSearchVisible) {
            loadFilters(requestId);
            advanceSearchView.setVisibility(View.GONE);
        }

        // The filter panel opens already expanded only when the manager reports changes.
        filterElements.setVisibility(SearchFilterManager.getInstance().hasChanges() ? View.VISIBLE : View.GONE);

    }

    // Collects the filter values into a query string; a null layout starts at the top and opens the result list
    private String buildQuery(ViewGroup layout) {

        // Recursive calls set subQuery and return only their fragment; only the top-level call
        // starts the activity.
        boolean subQuery = false;

        if (layout == null) {
            filterIndex = 0;
            layout = filterElements;
        } else {
            subQuery = true;
        }

        int childCount = layout.getChildCount();
        ArrayList<ShopFilter> filters = SearchFilterManager.getInstance().getItems();
        String query = "";

        for (int i = 0; i < childCount; i++) {

            View child = layout.getChildAt(i);
            // Spinner and radio filters without options have no view in the form.
            while (filterIndex < filters.size() && (filters.get(filterIndex).getType() == 1 || filters.get(filterIndex).getType() == 3) && !filters.get(filterIndex).hasOptions())
                filterIndex++;
            // The pattern tag is used only in the branches that match an input view; plain
            // containers reach the ViewGroup branch instead.
            String pattern = (String) child.getTag();

            // A branch runs only when both the view class and the current filter's type agree, and
            // each match consumes one filter. A row container falls through to the ViewGroup
            // branch and recurses with the same filterIndex.
            if (child instanceof Spinner && filters.get(filterIndex).getType() == 1) {
                Spinner spinner = (Spinner) child;
                LabelledValue n = (LabelledValue) spinner.getSelectedItem();

                String value = n.value;
                // A value of "-1" means no constraint. Example: with pattern "cat=%s" and value
                // "7", "&cat=7" is appended.
                if (!value.matches("-1"))
                    query += "&" + String.format(pattern, value);

                // Saves the position and label so buildFilterForm restores them next time.
                filters.get(filterIndex).setSelectedIndex(spinner.getSelectedItemPosition());
                filters.get(filterIndex).setDefaultLabel(n.name);
                filterIndex++;

            } else if (child instanceof EditText && filters.get(filterIndex).getType() == 2) {
                String data = ((EditText) child).getText().toString();
                // Empty text adds nothing to the query but is still saved as the default label.
                if (!data.matches(""))
                    query += "&" + String.format(pattern, data);

                filters.get(filterIndex).setDefaultLabel(data);
                filterIndex++;

            } else if (child instanceof RadioGroup && filters.get(filterIndex).getType() == 3) {
                // If no radio is checked the lookup returns null and the filter adds nothing.
                RadioButton selectedRadio = (RadioButton) findViewById(((RadioGroup) child).getCheckedRadioButtonId());
                if (selectedRadio != null) {
                    String selectedValue = (String) selectedRadio.getTag();

                    if (!selectedValue.matches("-1"))
                        query += "&" + String.format(pattern, selectedValue);

                    filters.get(filterIndex).setDefaultLabel(selectedRadio.getText().toString());
                }
                filterIndex++;
            } else if (child instanceof ViewGroup) {
                String sub = buildQuery((ViewGroup) child);
                // Fragments come back with their leading '&' removed, so it is added again here.
                if (!StringUtils.isEmpty(sub))
                    query += "&" + sub;
            }

        }

        // Drops the leading '&', for example "&cat=7&name=x" becomes "cat=7&name=x".
        if (query.length() > 1)
            query = query.substring(1);

        if (subQuery)
            return query;

        Intent intent = createIntent();
        intent.putExtra("search_text", getSearchText().toString());
        intent.putExtra("query", query.trim());
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

        return query;
    }

    private Intent createIntent() {
        return launchIntent == null ? new Intent(context, ShopListActivity.class) : launchIntent;
    }

    /**
     * Returns "" before initViews has bound the field, otherwise the trimmed text.
     */
    private CharSequence getSearchText() {
        if (searchEdit != null)
            return searchEdit.getText().toString().trim();

        return "";
    }

    /**
     * Fetches the filters for the given content type. A non-empty list is stored in the manager,
     * turned into the form, and the advanced-search toggle is shown. An empty or failed result
     * leaves the toggle hidden.
     */
    private void loadFilters(int contentTypeId) {
        ApiRequests.fetchShopTab(contentTypeId, createLoadingCallback(), new ApiCallback() {
            @Override
            public void onError(int errorId, String errorMessage) {
                ready = true;
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    ArrayList<ShopFilter> filters = ShopParser.parseItems(data.getJSONArray("filters"));
                    if (filters != null && filters.size() > 0) {
                        SearchFilterManager.getInstance().setItems(filters);
                        buildFilterForm();
                        advanceSearchView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ready = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before dismiss, while the focused view's window token is still
        // available.
        if (v.equals(cancelButton)) {
            hideKeyboard();
            dismiss();
        } else if (v.equals(confirmButton)) {
            hideKeyboard();
            dismiss();
            // With the panel hidden, a plain text search clears the held filters; with it visible,
            // buildQuery(null) reads the whole form.
            if (filterElements.getVisibility() != View.VISIBLE)
                openSearchActivity();
            else
                buildQuery(null);
        } else if (v.equals(advanceSearchView)) {

            if (filterElements.getVisibility() == View.VISIBLE)
                filterElements.setVisibility(View.GONE);
            else
                filterElements.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dlg_filter_form);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        // The window takes 90% of the screen width, with height wrapped to content.
        dialogWindow.setLayout((int) (DisplayUtils.getScreenWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * The null checks matter because loadingView is assigned only in start(). This callback
     * animates the view's background, while start() animates its drawable.
     */
    public Startable createLoadingCallback() {

        return new Startable() {
            @Override
            public void start() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) loadingView.getBackground()).start();
                }
            }

            @Override
            public void stop() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * With no focused view there is no window token to pass to the input method manager, so the
     * window's soft input mode is set to hidden instead.
     */
    public void hideKeyboard() {
        if (this.getCurrentFocus() == null)
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        else {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void openSearchActivity() {
        Intent intent = createIntent();
        intent.putExtra("search_text", getSearchText().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Clears the shared filter list, so the next dialog starts without filters.
        SearchFilterManager.getInstance().setItems(null);
        context.startActivity(intent);
    }

    @Override
    public void show() {
        super.show();
        // The font is applied after super.show(), once the views exist.
        ArabicText.fixViewTree(titleView, "IRANYekanMobileLight.ttf");
    }

    @Override
    public void start() {
        // start() must run before stop(), because it is the only place loadingView is found.
        loadingView = (ImageView) findViewById(ViewIds.prgWait);
        ((AnimationDrawable) loadingView.getDrawable()).start();
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {

        loadingView.setVisibility(View.GONE);
        // stop() also rebuilds the form from the manager's current filters.
        buildFilterForm();
    }

    public void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    /**
     * Has no effect before onCreate, because searchEdit is still null. The whole text is selected
     * so typing replaces it.
     */
    public void setSearchText(String searchKeyword) {
        if (searchEdit != null) {
            searchEdit.setText(searchKeyword);
            searchEdit.setSelectAllOnFocus(true);
            searchEdit.setSelection(0, searchKeyword.length());
        }
    }

    public void setAdvanceSearchVisible(boolean advanceSearchVisible) {
        this.advanceSearchVisible = advanceSearchVisible;
    }

    /**
     * Must be called before the dialog is created for the fetch to use it.
     */
    public void setRequestId(int id) {
        this.requestId = id;
    }
}
