/*
 * Builds the library shelf: a vertical column of bands, each a header plus a horizontal product
 * list, rebuilt from the databases by refreshShelf. The first band holds the downloaded products
 * found for the current search query, and one band follows for each stored category. Dialogs add,
 * rename, delete and search categories, and each confirm path ends in refreshShelf, as do EventBus
 * data events, returns from the file picker or a library screen, and configuration changes.
 * searchQuery is the shared state: non-null means a search is active and shown in the title, and
 * back clears it before leaving.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.dialog.FileDialog;
import com.taldedor.player.utils.StringUtils;
import androidx.core.widget.NestedScrollView;
import com.taldedor.player.widget.BandListHolder;
import com.taldedor.player.widget.BandPopupMenu;
import com.taldedor.player.widget.ColorButtonLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import events.DataListener;
import events.EventBus;

import adapter.ShelfProductAdapter;
import adapter.ShopItemAdapter;

import app.dao.LibraryCategoryDao;
import app.dao.ProductRepository;
import app.dialog.BaseDialog;
import app.dialog.MediaFileFilter;
import app.dialog.MessageDialog;
import app.dialog.SearchDialog;
import app.res.DrawableIds;
import app.res.ItemIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.LabelledValue;
import app.util.ArabicText;
import app.util.Startable;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShelfActivity extends AvaaActivity implements Startable {
    /**
     * Handed to the band list adapter when start() runs.
     */
    private ArrayList shelfItems;
    /**
     * Looked up again on every refreshShelf, which must run before addBand uses it.
     */
    private LinearLayout contentLayout;
    /**
     * searchQuery is null when no search is active, which onBackPressed and clearSearch rely on;
     * shelfTitle holds the last title built by applySearch.
     */
    private String searchQuery, shelfTitle;
    private RecyclerView recyclerView;
    private FloatingActionButton createShelfButton;
    TextView titleText;
    NestedScrollView scrollView;
    /**
     * Registered in onCreate and removed in onDestroy; any event rebuilds the shelf.
     */
    DataListener dataListener = (t, data) -> onDataEvent(t, data);

    /**
     * Checks only on the first library entry and clears that flag before anything else, so later
     * calls skip it. The auto-add prompt shows only if the repository holds no products at all and
     * the guest directory lists more media files than size, e.g. size 0 with 3 matching files
     * shows it, while a null listing shows nothing.
     */
    private void checkAutoAddBooks(int size) {
        if (AppPreferences.getInstance().isFirstEntryInLibrary()) {
            AppPreferences.getInstance().setFirstEntryInLibrary(false);
            ProductRepository productRepository = new ProductRepository();
            List<BookProduct> products = productRepository.getAllProducts();
            if (products.size() == 0) {
                File[] files;
                File dir = new File(PlayerApp.getGuestDir().getPath());
                files = dir.listFiles(new MediaFileFilter());
                if (files != null)
                    if (files.length > size)
                        showAutoAddDialog();
            }
        }
    }

    //region show dialog
    private void showAddCategoryDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(DrawableIds.bg_dialog);
        // requestFeature must come before setContentView, since Android rejects feature requests
        // once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dlg_add_local_category);
        dialog.setCanceledOnTouchOutside(true);
        final EditText categoryName = (EditText) dialog.findViewById(ViewIds.edtCategoryName);
        final View btnOk = dialog.findViewById(ViewIds.btnSubmit);
        final View btnCancel = dialog.findViewById(ViewIds.btnCancel);
        // Non-English layouts put the shelf icon at the right end of the field, English at the
        // left.
        if (!AppPreferences.getInstance().isEnglish())
            categoryName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, DrawableIds.ic_add_shelf_blue), null);
        else
            categoryName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, DrawableIds.ic_add_shelf_blue), null, null, null);
        btnOk.setOnClickListener(v -> addLocalCategory(categoryName, dialog, v));
        btnCancel.setOnClickListener(v -> dismissAddDialog(dialog, v));
        dialog.show();
        // Set after show() so the keyboard stays visible while the dialog has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Confirmation step for the band's delete icon; only OK deletes, while cancel or a touch
     * outside just closes.
     */
    private void showDeleteCategoryDialog(final int categoryId) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(DrawableIds.bg_dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dlg_delete_local_category);
        dialog.setCanceledOnTouchOutside(true);
        final ColorButtonLayout btnOk, btnCancel;
        btnOk = (ColorButtonLayout) dialog.findViewById(ViewIds.btnSubmit);
        btnCancel = (ColorButtonLayout) dialog.findViewById(ViewIds.btnCancel);
        btnOk.setOnClickListener(v -> deleteCategory(categoryId, dialog, v));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSearchDialog() {
        final SearchDialog searchDialog = new SearchDialog(this);
        searchDialog.setDialogTitle(getString(StringResourceIds.shop_lbl_shelf_search));
        // Prefills the previous query so an active search can be edited; BUTTON_POSITIVE applies
        // it, BUTTON_NEGATIVE only closes.
        if (!StringUtils.isEmpty(searchQuery))
            searchDialog.setQuery(searchQuery);
        searchDialog.setButtonListener(DialogInterface.BUTTON_NEGATIVE, view -> dismissSearchDialog(searchDialog, view));
        searchDialog.setButtonListener(DialogInterface.BUTTON_POSITIVE, view -> applySearch(searchDialog, view));
        searchDialog.show();
    }

    /**
     * Reuses the add-category layout with a different title; the current name is preselected so
     * typing replaces it. oldCategoryName must not be null, since its length sets the selection.
     */
    private void showRenameCategoryDialog(final int categoryId, String oldCategoryName) {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(DrawableIds.bg_dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dlg_add_local_category);
        dialog.setCanceledOnTouchOutside(true);
        final TextView title = (TextView) dialog.findViewById(ViewIds.txtTitle);
        title.setText(StringResourceIds.update_category_lable);
        final EditText categoryName = (EditText) dialog.findViewById(ViewIds.edtCategoryName);
        categoryName.setText(oldCategoryName);
        categoryName.setSelectAllOnFocus(true);
        categoryName.setSelection(0, oldCategoryName.length());
        final View btnOk = dialog.findViewById(ViewIds.btnSubmit);
        final View btnCancel = dialog.findViewById(ViewIds.btnCancel);
        if (!AppPreferences.getInstance().isEnglish())
            categoryName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, DrawableIds.ic_add_shelf_blue), null);
        else
            categoryName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, DrawableIds.ic_add_shelf_blue), null, null, null);

        btnOk.setOnClickListener(v -> renameCategory(categoryName, categoryId, dialog, v));
        btnCancel.setOnClickListener(v -> dismissRenameDialog(dialog, v));
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    //endregion

    //region init bands
    private void initScrollListener() {
        // The cast picks NestedScrollView's listener type, since a bare lambda would also fit
        // View's setOnScrollChangeListener overload.
        scrollView.setOnScrollChangeListener((androidx.core.widget.NestedScrollView.OnScrollChangeListener) ((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onShelfScroll(v, scrollX, scrollY, oldScrollX, oldScrollY)));
    }

    private void setupBandList(RecyclerView recyclerView, ArrayList shelfItems, Activity activity) {
        // Reverse layout when the app language is not English, so the horizontal list runs right
        // to left; the adapter gets the same flag.
        LinearLayoutManager mgr = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, !AppPreferences.getInstance().isEnglish());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(mgr);
        // One view pool is shared across band lists so rows can be reused between them.
        recyclerView.setRecycledViewPool(BandListHolder.sharedRecycledPool);
        recyclerView.setAdapter(new ShopItemAdapter(activity, shelfItems, mgr.getReverseLayout()));
        // Nested scrolling is turned off so vertical drags go to the enclosing scroll view.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void setupProductList(RecyclerView recyclerView, List items, int id, ShelfActivity shelfActivity) {
        // Same horizontal, language-dependent layout as setupBandList, but with a
        // ShelfProductAdapter that also receives the band's id.
        LinearLayoutManager mgr = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, !AppPreferences.getInstance().isEnglish());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setAdapter(new ShelfProductAdapter(this, items, id, mgr.getReverseLayout()));
    }
    //endregion

    //region dialog listeners

    private void addLocalCategory(EditText categoryName, BaseDialog dialog, View v) {
        final LibraryCategoryDao libraryCategoryDao;
        final String catName = categoryName.getText().toString();
        // An empty name does nothing and leaves the dialog open for another try.
        if (catName.length() != 0) {
            libraryCategoryDao = new LibraryCategoryDao();
            long id = libraryCategoryDao.insertCategory(catName);
            // An id of -1 from insertCategory skips the refresh, but the dialog still closes.
            if (id != -1)
                refreshShelf();
            dialog.dismiss();
        }
    }


    private static void dismissAddDialog(BaseDialog dialog, View v) {
        dialog.dismiss();
    }

    private void deleteCategory(int categoryId, BaseDialog dialog, View v) {
        // Deletes, rebuilds the bands, then closes the confirmation dialog.
        final LibraryCategoryDao libraryCategoryDao = new LibraryCategoryDao();
        libraryCategoryDao.deleteCategory(categoryId);
        refreshShelf();
        dialog.dismiss();
    }

    private static void dismissSearchDialog(SearchDialog searchDialog, View v) {
        searchDialog.dismiss();
    }

    private void applySearch(SearchDialog searchDialog, View view) {
        searchDialog.dismiss();
        searchQuery = searchDialog.getQuery();
        // The title becomes the shelf label with the query in parentheses, e.g. label plus "
        // (poems)" for the query poems. An empty query is still non-null, so back still clears it.
        shelfTitle = getResources().getString(StringResourceIds.shelf_lbl) + " (" + searchQuery + ")";
        titleText.setText(shelfTitle);
        refreshShelf();
    }

    private void renameCategory(EditText categoryName, int categoryId, final BaseDialog dialog, View v) {
        final LibraryCategoryDao libraryCategoryDao;
        final String catName = categoryName.getText().toString();
        // Empty names are ignored and the dialog stays open; otherwise the name is saved under
        // categoryId and the shelf rebuilt.
        if (catName.length() != 0) {
            libraryCategoryDao = new LibraryCategoryDao();
            libraryCategoryDao.updateCategoryName(catName, categoryId);
            refreshShelf();
            dialog.dismiss();
        }
    }


    private static void dismissRenameDialog(BaseDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onShelfScroll(androidx.core.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Hides the create button on downward scrolls and shows it on upward ones, ignoring moves
        // of 5 pixels or less: 100 to 120 gives 115 > 100 and hides it, 100 to 90 gives 95 < 100
        // and shows it, 100 to 104 changes nothing.
        if (scrollY - 5 > oldScrollY) {
            if (createShelfButton.isShown()) {
                createShelfButton.hide();
            }
        } else if (scrollY + 5 < oldScrollY && !createShelfButton.isShown()) {
            createShelfButton.show();
        }
    }

    private void onDeleteCategoryClick(int categoryId, View v) {
        showDeleteCategoryDialog(categoryId);
    }
    //endregion

    private void onRenameCategoryClick(int categoryId, String oldCategoryName, View v) {
        showRenameCategoryDialog(categoryId, oldCategoryName);
    }

    /**
     * Ignores the event type and payload and always returns true.
     */
    private boolean onDataEvent(int t, Object data) {
        refreshShelf();

        return true;
    }

    private boolean showCategoryMenu(View v) {
        // Reads the tags addBand stored on the header. Returning true consumes the long click;
        // other types return false and get no menu.
        final int type = (int) v.getTag(ViewIds.local_category_type_tag_key);
        final int categoryId = (int) v.getTag(ViewIds.local_category_id_tag_key);
        // only user-created categories (type 0) get the popup menu
        if (type == 0) {
            final BandPopupMenu popupMenu = new BandPopupMenu(v);
            popupMenu.inflateContent(LayoutIds.qa_lib_category);
            // The popup's delete removes the category at once, without the confirmation dialog
            // used by the header's delete icon, then refreshes through the listener.
            popupMenu.setOnItemClickListener(new CategoryDeleteListener(this, categoryId));
            popupMenu.setClickableIds(ViewIds.btnDelete);
            popupMenu.showAsDropDown(-5, 0);
            return true;
        }
        return false;
    }

    //region click events
    private static void dismissMessageDialog(MessageDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Inflates one band row without attaching it, fills it, and appends it to contentLayout, so
     * bands appear in call order. id -1 keeps the rename and delete icons at their layout state;
     * any other id shows them and routes both to that id.
     */
    private void addBand(final List elements, final String title, final int type, final int id) {

        final View view = LayoutInflater.from(this).inflate(LayoutIds.row_shop_band_list, contentLayout, false);
        final ImageView deleteButton = (ImageView) view.findViewById(ViewIds.imgDeletetHeaderContents);
        final ImageView renameButton = (ImageView) view.findViewById(ViewIds.imgEditHeaderContents);
        if (id != -1) {
            deleteButton.setVisibility(View.VISIBLE);
            renameButton.setVisibility(View.VISIBLE);
        }
        final View contentButton = view.findViewById(ViewIds.lytHeaderContents);
        // These three tags are read back by the click listener and showCategoryMenu, whose casts
        // expect a String and two ints.
        contentButton.setTag(ViewIds.list_header_title_tag_key, ArabicText.localizeDigits(title));
        contentButton.setTag(ViewIds.local_category_type_tag_key, type);
        contentButton.setTag(ViewIds.local_category_id_tag_key, id);
        contentButton.setOnClickListener(createBandClickListener());
        contentButton.setOnLongClickListener(createBandLongClickListener());
        deleteButton.setOnClickListener(v -> onDeleteCategoryClick(id, v));
        renameButton.setOnClickListener(v -> onRenameCategoryClick(id, title, v));
        final TextView txtTitle = (TextView) view.findViewById(ViewIds.txtGridTitle);
        // The header shows the element count, e.g. a title with 4 items becomes "title (4)" with
        // its digits localized.
        txtTitle.setText(ArabicText.localizeDigits(title + " (" + elements.size() + ")"));
        // The tree font is applied first so the title's own typeface, set next, overrides it.
        ArabicText.fixViewTree(view, "IRANSansMobile.ttf");
        txtTitle.setTypeface(ArabicText.getTypeface("IRANYekanMobileMedium.ttf"));
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.lstContents);
        // Non-empty lists always get an adapter; an empty list of any type other than 5 leaves the
        // RecyclerView without one.
        if (elements.size() > 0) {
            setupProductList(recyclerView, elements, id, this);
        } else if (type == 5) {
            // the all-downloads band shows a placeholder item when empty
            final BookProduct emptyBookProduct = new BookProduct();
            emptyBookProduct.setApiKey("");
            emptyBookProduct.setContentId(0);
            // The placeholder goes into the caller's list, so that list must accept additions.
            elements.add(emptyBookProduct);
            setupProductList(recyclerView, elements, id, this);
        }
        contentLayout.addView(view);

    }
    //endregion

    //region listeners
    private View.OnClickListener createBandClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the library screen for the tapped band, passing its type tag as
                // "special_type" along with its title and id; request code 2 makes
                // onActivityResult rebuild the shelf on return.
                String title = (String) v.getTag(ViewIds.list_header_title_tag_key);
                int categoryId = (int) v.getTag(ViewIds.local_category_type_tag_key);
                int id = (int) v.getTag(ViewIds.local_category_id_tag_key);
                Intent intent = new Intent(ShelfActivity.this, LibraryActivity.class);
                intent.putExtra("special_type", categoryId);
                intent.putExtra("list_title", ArabicText.localizeDigits(title));
                intent.putExtra("category_id", id);
                startActivityForResult(intent, 2);
            }
        };
    }

    private View.OnLongClickListener createBandLongClickListener() {
        return v -> showCategoryMenu(v);
    }
    //endregion

    private void clearSearch() {
        // searchQuery is cleared before the rebuild so the bands are unfiltered.
        searchQuery = null;
        refreshShelf();
        titleText.setText(getResources().getString(StringResourceIds.shelf_lbl));
    }

    private void initBandList() {
        setupBandList(recyclerView, shelfItems, this);
    }

    private void showAutoAddDialog() {
        final MessageDialog dialog = new MessageDialog(this, "", ArabicText.getRtlString(StringResourceIds.player_cfm_add_local_book_automatically));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ArabicText.getRtlString(StringResourceIds.public_lbl_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes opens the file picker before closing; No only closes.
                openFileDialog();
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ArabicText.getRtlString(StringResourceIds.public_lbl_no), v -> dismissMessageDialog(dialog, v));
        dialog.show();
    }

    public void refreshShelf() {
        // Rebuilds everything: clears contentLayout, adds the all-downloads band for searchQuery,
        // then one type-0 band per stored category in the order the DAO returns them. Public so
        // CategoryDeleteListener can call it.
        contentLayout = (LinearLayout) findViewById(ViewIds.lytContent);
        contentLayout.removeAllViewsInLayout();
        final ProductRepository productRepository = new ProductRepository();
        final List<BookProduct> shelfProduct = productRepository.searchProducts(searchQuery);
        addBand(shelfProduct, getString(StringResourceIds.player_lbl_category_all_downloads), 5, -1);
        // The auto-add check gets the first band's count, which depends on the active search.
        checkAutoAddBooks(shelfProduct.size());
        final LibraryCategoryDao libraryCategoryDao = new LibraryCategoryDao();
        final ArrayList<LabelledValue> categories = libraryCategoryDao.getAllCategories();
        for (LabelledValue category : categories) {
            // Each category's products are fetched by its value and label with the same query.
            addBand(productRepository.getProductsByIds(category.value, category.label, null, searchQuery),
                    category.name,
                    0, category.id);
        }



    }

    public void openFileDialog() {
        Intent intent2 = new Intent(getBaseContext(), FileDialog.class);
        // FileDialog is given this activity through a static setter before it starts; request code
        // 1 triggers a rebuild when it returns.
        FileDialog.setActivity(ShelfActivity.this);
        startActivityForResult(intent2, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes rebuild the shelf whatever the result code.
        if (requestCode == 1 || requestCode == 2) {
            refreshShelf();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With a search active, back clears it instead of leaving the screen; a second back then
        // leaves.
        if (searchQuery != null) {
            clearSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnBack) {
            onBackPressed();
        } else if (v.getId() == ViewIds.btnCreatShelfe) {
            showAddCategoryDialog();
        } else if (v.getId() == ViewIds.btnShowSearch) {
            showSearchDialog();
        } else {
            // Any other id goes to the superclass.
            super.onClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bands are rebuilt here, since the activity handles this change itself instead of
        // being recreated.
        refreshShelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_shelf_view);
        // The listener is added before the first refreshShelf; onDestroy removes it.
        EventBus.getInstance().addListener(dataListener, 0);

        ArabicText.fixActivityWithFont(this, "IRANYekanMobileMedium.ttf");
        // initViews must run before refreshShelf so the scroll listener and buttons exist;
        // refreshShelf finds contentLayout itself.
        initViews();
        refreshShelf();
    }

    private void initViews() {
        scrollView = (NestedScrollView) findViewById(ViewIds.lytScroll);
        initScrollListener();
        createShelfButton = (FloatingActionButton) findViewById(ViewIds.btnCreatShelfe);
        final ImageView showSearchButton = (ImageView) findViewById(ViewIds.btnShowSearch);
        titleText = (TextView) findViewById(ViewIds.txtTitle);
        final ImageView btnBack = (ImageView) findViewById(ViewIds.btnBack);
        // For non-English languages the back arrow is turned around.
        if (!AppPreferences.getInstance().isEnglish())
            btnBack.setRotation(180f);
        // All three buttons share this activity's onClick, which dispatches by id.
        createShelfButton.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        showSearchButton.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ItemIds.library, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add product does the same as openFileDialog with request code 1; the other two items
        // open screens without expecting a result.
        if (item.getItemId() == ViewIds.mnuAddProduct) {
            Intent intent2 = new Intent(getBaseContext(), FileDialog.class);
            FileDialog.setActivity(ShelfActivity.this);
            startActivityForResult(intent2, 1);
        } else if (item.getItemId() == ViewIds.mnuSetting) {
            Intent intent2 = new Intent(ShelfActivity.this, PreferencesActivity.class);
            startActivity(intent2);
        } else if (item.getItemId() == ViewIds.mnuComment) {
            Intent intent2 = new Intent(ShelfActivity.this, ContactUsActivity.class);
            startActivity(intent2);

        }
        // Returns false for every item, including handled ones.
        return false;
    }

    @Override
    public void start() {
        // Startable hook that sets up the band list adapter; stop() does nothing.
        initBandList();
    }

    @Override
    public void stop() {
    }
}
