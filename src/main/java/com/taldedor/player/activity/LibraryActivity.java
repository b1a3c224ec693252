/*
 * Lists the products of one library shelf and keeps the list in step with shelf changes. The
 * intent's special type and category id pick the source in loadProducts, which runs on every
 * resume. Taps go to BookProduct.checkStorageAndOpen and long presses to showShelfActions, and
 * both call loadProducts again after a change. A shelf is a LabelledValue read and written through
 * LibraryCategoryDao, whose value holds the product ids. removeId rebuilds that list, so an id is
 * never stored twice and can be dropped cleanly.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.BandPopupMenu;

import adapter.CategoryAdapter;
import adapter.ItemListener;
import adapter.LibraryAdapter;
import app.dao.LibraryCategoryDao;
import app.dao.ProductRepository;
import app.dialog.BaseDialog;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.LabelledValue;
import app.util.ArabicText;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of one library shelf: all downloads that are on no shelf (special type 5), or the
 * products of one user shelf (special type 0 with its category id). A tap opens the product, a
 * long press puts it on a shelf or takes it off the shown one.
 */
public class LibraryActivity extends AvaaActivity implements ItemListener {
    /**
     * Adapter positions index straight into this list, so the click handlers cast its items to
     * BookProduct. Each call to loadProducts replaces it.
     */
    private List products = new ArrayList();
    private RecyclerView listView;
    private TextView emptyView;
    /**
     * When the extra is missing this defaults to 5; only 0 selects a user shelf.
     */
    private int specialType;
    /**
     * When the extra is missing this is -1, and it is read only when the special type is 0.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_local_library);
        specialType = getIntent().getIntExtra("special_type", 5);
        categoryId = getIntent().getIntExtra("category_id", -1);

        TextView titleView = (TextView) findViewById(ViewIds.txtTitle);
        titleView.setText(getIntent().getStringExtra("list_title"));
        ImageView backButton = (ImageView) findViewById(ViewIds.btnBack);
        // In right-to-left layouts the back arrow is turned round so it points the right way.
        if (AppPreferences.getInstance().isRightToLeft())
            backButton.setRotation(180);
        backButton.setOnClickListener(this);
        emptyView = (TextView) findViewById(ViewIds.txtEmpty);
        listView = (RecyclerView) findViewById(ViewIds.lstProducts);
        listView.setLayoutManager(new LinearLayoutManager(this));
        ArabicText.fixActivityWithFont(this, "IRANYekanMobileMedium.ttf");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that after the reader or another screen, the
        // list shows any shelf change. The first load also happens here, since onResume follows
        // onCreate.
        loadProducts();
    }

    private void loadProducts() {
        ProductRepository repository = new ProductRepository();
        // The list is reset first, so a shelf that no longer exists gives an empty list and the
        // empty text.
        products = new ArrayList();
        if (specialType == 0) {
            LabelledValue category = new LibraryCategoryDao().getCategory(categoryId);
            if (category != null)
                products = repository.getProductsByIds(category.value, category.label, null, null);
        } else
            products = repository.searchProducts(null);
        // A new adapter is built on every load instead of notifying the old one about changes.
        listView.setAdapter(new LibraryAdapter(this, products, this, this));
        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position) {
        BookProduct product = (BookProduct) products.get(position);
        // Only onSuccess reloads the list. A failure or a cancel leaves it as it was.
        product.checkStorageAndOpen(this, null, new BookProduct.PermissionCallback() {
            @Override
            public void onSuccess() {
                // The missing file was removed from the library.
                loadProducts();
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Outside a user shelf the category is passed as -1, which hides the leave option.
        // Returning true consumes the long press.
        showShelfActions(this, view, (BookProduct) products.get(position), specialType == 0 ? categoryId : -1, this::loadProducts);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btnBack)
            finish();
        else
            super.onClick(view);
    }

    /**
     * Offers to put the product on a user shelf and, when it is shown on one (categoryId other
     * than -1), to take it off. A shelf keeps its product ids as a comma-separated list. The
     * callback runs after a change.
     */
    public static void showShelfActions(final Activity activity, View anchor, final BookProduct product, final int categoryId, final Runnable onChanged) {
        final BandPopupMenu popupMenu = new BandPopupMenu(anchor);
        popupMenu.inflateContent(LayoutIds.qa_lib_actions);
        // Both the icon and the text of each action respond to a tap.
        popupMenu.setClickableIds(ViewIds.btnJoinToCat, ViewIds.txtJoinToCat, ViewIds.btnLeaveFromCat, ViewIds.txtLeaveFromCat);
        if (categoryId == -1)
            popupMenu.hideViews(ViewIds.btnLeaveFromCat, ViewIds.txtLeaveFromCat);
        popupMenu.setOnItemClickListener(v -> {
            // The popup is closed before any action starts, so it does not stay on screen behind
            // the shelf chooser.
            popupMenu.dismiss();
            if (v.getId() == ViewIds.btnJoinToCat || v.getId() == ViewIds.txtJoinToCat) {
                showShelfChooser(activity, product, onChanged);
            } else {
                LibraryCategoryDao dao = new LibraryCategoryDao();
                LabelledValue category = dao.getCategory(categoryId);
                // If the shelf is gone, nothing is written and the callback does not run.
                if (category != null) {
                    // For example, value "3,7,12" with product 7 becomes "3,12".
                    category.value = removeId(category.value, String.valueOf(product.getId()));
                    dao.updateCategory(category);
                    onChanged.run();
                }
            }
        });
        popupMenu.showAsDropDown(5, -5);
    }

    private static void showShelfChooser(Activity activity, final BookProduct product, final Runnable onChanged) {
        final List categories = new LibraryCategoryDao().getAllCategories();
        // With no shelves, only a toast is shown and no dialog opens.
        if (categories.isEmpty()) {
            PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_err_no_category));
            return;
        }
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(DrawableIds.bg_dialog);
        // The platform requires window features to be requested before any content is set, so this
        // must stay ahead of setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dlg_local_category_list);
        dialog.setCanceledOnTouchOutside(true);
        ListView listView = (ListView) dialog.findViewById(ViewIds.lstCategories);
        listView.setAdapter(new CategoryAdapter(activity, categories));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LabelledValue category = (LabelledValue) categories.get(position);
            String productId = String.valueOf(product.getId());
            // Removing the id first keeps it from being listed twice. For example, "3,7" plus 7
            // gives others "3", and the value stays "3,7". An empty value plus 7 gives "7".
            String others = removeId(category.value, productId);
            category.value = others.isEmpty() ? productId : others + "," + productId;
            new LibraryCategoryDao().updateCategory(category);
            // The dialog is dismissed before the callback, which reloads the caller's list.
            dialog.dismiss();
            onChanged.run();
        });
        ArabicText.fixViewTree(listView, "IRANSansMobile.ttf");
        dialog.show();
    }

    /**
     * The comma-separated list without the given id.
     */
    private static String removeId(String ids, String id) {
        // Each item is trimmed, and blank items are dropped along with every copy of the id. For
        // example, " 4, ,9" without "9" gives "4", and a null list gives "".
        StringBuilder list = new StringBuilder();
        if (ids != null) {
            for (String item : ids.split(",")) {
                if (item.trim().isEmpty() || item.trim().equals(id))
                    continue;
                if (list.length() > 0)
                    list.append(',');
                list.append(item.trim());
            }
        }
        return list.toString();
    }
}
