/*
 * Shows the recently opened products as a searchable list, with rows that open other library
 * screens, a button that imports files through the system document picker, and a long-press menu
 * for each item. Resume events, attach events, network changes, finished deletes and activity
 * results all call scheduleRefresh. scheduleRefresh collapses bursts of those calls into one
 * delayed updateList. updateList rebuilds the list from ProductRepository. On the first call it
 * creates the adapter; after that it replaces the contents of the shared items list in place. The
 * reloadPending flag links the network and permission events to updateList so that those refreshes
 * skip the auto-scroll.
 */
package com.taldedor.player.activity.fragment;

import events.DataListener;
import events.EventBus;
import events.EventBus2;
import events.UpdateManager2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.R;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.CloudLibraryActivity;
import com.taldedor.player.activity.FavoriteActivity;
import com.taldedor.player.activity.HomeActivity;
import com.taldedor.player.activity.LibraryActivity;
import com.taldedor.player.activity.ShelfActivity;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.BandPopupMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.ArabicText;
import app.util.NetworkUtils;
import app.util.PermissionHelper;
import app.util.PermissionRequest;

import app.dialog.BaseDialog;
import app.dialog.FileDeleteDialog;
import app.dialog.SearchDialog;

import adapter.BookCoverItem;
import adapter.RecentViewAdapter;

import app.dao.ProductRepository;
import app.shop.BookProduct;
import app.shop.ContentType;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends Fragment implements View.OnClickListener
{
    /**
     * Also serves as the handler for every delayed runnable here; while it is null, before
     * onCreateView, scheduleRefresh does nothing.
     */
    RecyclerView recyclerView;
    TextView titleView;
    String searchText;
    /**
     * The same list object is handed to the adapter, so later updates must change its contents
     * rather than assign a new list; onDestroyView sets it to null so the next view gets a fresh
     * adapter.
     */
    ArrayList<BookCoverItem> items;
    RecentViewAdapter adapter;
    /**
     * Set by network or UpdateManager2 events so the next updateList replaces the items without
     * scrolling; updateList or clearReloadPending clears it.
     */
    private boolean reloadPending = false;
    FloatingActionButton addButton;
    LinearLayout firstRow, bookMyFileRow, favoritesRow, cloudLibraryRow, shelfMyFileRow;
    ImageView searchButton;
    ConnectivityManager connectivityManager;
    /**
     * Only assigned and cast on the API N and above path of registerNetworkCallback.
     */
    private Object networkCallback;
    View rootView;

    //region listener
    DataListener
            resumeListener = this::onRefreshEvent,
            attachListener = this::onAttachEvent,
            permissionListener = this::onPermissionEvent;
    //endregion
    //region runnable
    public Runnable refreshRunnable = this::updateList;
    //endregion

    //region event handling
    private boolean onPermissionEvent(int event, Object data)
    {
        // Only event codes 0 and 1 mark a reload; any other code is ignored but still reported as
        // handled by returning true.
        if ((event == 0) || (event == 1))
        {
            reloadPending = true;
            scheduleRefresh();
        }
        return true;
    }
    private boolean onAttachEvent(int event, Object data)
    {
        // Unlike onPermissionEvent, this leaves reloadPending alone, so the resulting refresh may
        // scroll to the first changed item.
        if ((event == 0) || (event == 1))
            scheduleRefresh();

        return true;
    }
    private boolean onRefreshEvent(int event, Object data)
    {
        scheduleRefresh();
        return true;
    }
    //endregion

    final void scheduleRefresh()
    {
        // Events can arrive after attach but before onCreateView has found the view.
        if (recyclerView == null)
            return;

        // Cancelling before posting debounces the refresh: a resume at 0 ms and a network event at
        // 200 ms give a single updateList at about 700 ms.
        recyclerView.removeCallbacks(refreshRunnable);
        recyclerView.postDelayed(refreshRunnable, 500);
    }
    private void onAddButtonClick(View v)
    {
        requestStoragePermission();
    }

    private void updateList()
    {
        // Runs inside the posted runnable, so the repository query and the adapter work both
        // happen on the UI thread.
        ArrayList<BookCoverItem> newItems = buildItems();
        // items is null only on the first update after a view is created.
        if (items == null)
        {
            items = newItems;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setFocusable(false);
            // The adapter keeps the items reference, and the click listeners index into that same
            // list by position.
            adapter = new RecentViewAdapter((AvaaActivity) getActivity(), firstRow, items, itemClickListener, itemLongClickListener);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // don't scroll if just reloading
            if (!reloadPending)
            {
                // Compares only the overlap of the old and new lists and scrolls to the first
                // index whose product id differs. For example, old [A,B,C] and new [C,A,B] scroll
                // to 0, while new items added only at the end cause no scroll.
                for (int i = 0; i < Math.min(newItems.size(), items.size()); i++)
                {
                    if (newItems.get(i).book.getProductId() != items.get(i).book.getProductId())
                    {
                        recyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
                replaceItems(newItems);
                adapter.notifyDataSetChanged();
            }
            else
            {
                // Cleared here so that only one refresh after a network or permission event skips
                // the scroll.
                reloadPending = false;
                replaceItems(newItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //region create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frg_local, container, false);

        recyclerView = rootView.findViewById(R.id.rvRecentView);
        addButton = rootView.findViewById(R.id.btnAddProductLib);

        PlayerApp.hideKeyboard(getActivity());
        // Hides the add button while the user scrolls down more than 5 px per step and shows it
        // again when they scroll up more than 5 px; smaller movements leave it unchanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
             @Override
             public void onScrolled(RecyclerView recyclerView, int dx, int dy)
             {
                 super.onScrolled(recyclerView, dx, dy);
                 if (dy > 5 && addButton.isShown())
                     addButton.hide();
                 else if (dy < -5 && !addButton.isShown())
                     addButton.show();
             }
        });

        addButton.setOnClickListener(this::onAddButtonClick);

        titleView = rootView.findViewById(R.id.txtTitle);
        firstRow = rootView.findViewById(R.id.lytFirstRow);
        bookMyFileRow = rootView.findViewById(R.id.lytBookMyfile);
        cloudLibraryRow = rootView.findViewById(R.id.lytCloudLibrary);
        favoritesRow = rootView.findViewById(R.id.lytFavorites);
        shelfMyFileRow = rootView.findViewById(R.id.lytShelfMyfile);
        searchButton = rootView.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        favoritesRow.setOnClickListener(this);
        cloudLibraryRow.setOnClickListener(this);
        bookMyFileRow.setOnClickListener(this);
        shelfMyFileRow.setOnClickListener(this);

        // Points the row arrows to suit the language setting before the font pass below.
        updateArrows(rootView);
        ArabicText.fixViewTree(rootView, "IRANYekanMobileMedium.ttf");

        ((LinearLayout) rootView.findViewById(R.id.lytMainContent)).removeViewAt(0);
        // Must come after recyclerView is found, because the registration posts clearReloadPending
        // onto it.
        registerNetworkCallback();
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // resumeListener is subscribed only between onResume and onPause.
        EventBus.getInstance().removeListener(resumeListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Picks up any changes made while the fragment was paused, because resume events were not
        // received then.
        scheduleRefresh();
        EventBus.getInstance().addListener(resumeListener, 0);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Subscribed to events 0 and 1 for the whole time the fragment is attached, outliving any
        // single view; onDetach removes it before calling super.
        EventBus2.getInstance().subscribe(attachListener, 0, 1);
    }

    @Override
    public void onDetach()
    {
        EventBus2.getInstance().unsubscribe(attachListener);
        super.onDetach();
    }

    @Override
    public void onDestroyView()
    {
        // Pairs with registerNetworkCallback in onCreateView. Nulling items makes the next view's
        // first update build a new adapter bound to the new RecyclerView.
        unregisterNetworkCallback();
        items = null;
        super.onDestroyView();
    }
    //endregion

    //region listeners
    private void onDialogCancel(SearchDialog dialog, View v)
    {
        hideKeyboard(dialog);
        dialog.dismiss();
    }
    private void onSearchDialogOk(SearchDialog dialog, View v)
    {
        hideKeyboard(dialog);
        // The new query only takes effect when the delayed refresh calls buildItems; the notify
        // below redraws the current items straight away.
        searchText = dialog.getQuery();
        scheduleRefresh();
        adapter.notifyDataSetChanged();
        // The title shows a non-empty query in parentheses, such as "(abc)"; an empty or null
        // query sets a single space.
        if (!StringUtils.isEmpty(searchText))
            titleView.setText("(" + searchText + ")");
        else
            titleView.setText(" ");
        dialog.dismiss();
    }
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // The position indexes the shared items list, which matches the adapter contents.
            BookProduct product = items.get(position).book;
            product.checkStorageAndOpen(getActivity(), null, new BookProduct.PermissionCallback()
            {
                @Override
                public void onSuccess()
                {
                    scheduleRefresh();
                }

                @Override
                public void onCancel()
                {
                    // If opening is cancelled, write-storage permission is requested. On grant,
                    // the same click is replayed so the open is tried again; on denial nothing
                    // happens.
                    PermissionRequest writeRequest = new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                    List<PermissionRequest> permissions = new ArrayList<>();
                    permissions.add(writeRequest);
                    PermissionHelper.requestPermissions(getActivity(), permissions, new PermissionHelper.PermissionCallback()
                    {
                        @Override
                        public void onPermissionsGranted(List grantedPermissions)
                        {
                            onItemClick(parent, v, position, id);
                        }

                        @Override
                        public void onPermissionsDenied(List deniedPermissions) {}
                    });
                }

                @Override
                public void onFailure() {}
            });
        }
    };
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The product is captured here so the menu action acts on the item that was
            // long-pressed, even if items is replaced later.
            final BookProduct product = items.get(position).book;
            BandPopupMenu actionsMenu = new BandPopupMenu(view);
            actionsMenu.inflateContent(R.layout.qa_home_actions);
            actionsMenu.setOnItemClickListener(v -> onActionClick(product, v));
            actionsMenu.setClickableIds(R.id.btnDelete, R.id.btnDetails, R.id.txtDelete, R.id.txtDetails, R.id.btnDownload, R.id.btnViewInStore, R.id.txtDownload, R.id.txtViewInStore);
            // Download is offered only for an online product that has a positive product id, and
            // only while the network is connected.
            if (!product.isOnline() || product.getProductId() <= 0 || !NetworkUtils.isNetworkConnected())
                actionsMenu.hideViews(R.id.lytDownload);
            // View in store needs a positive content id, a positive product id and a connection.
            if (product.getContentId() <= 0 || product.getProductId() <= 0 || !NetworkUtils.isNetworkConnected())
                actionsMenu.hideViews(R.id.lytViewInStore);
            actionsMenu.showAsDropDown(-5, 0);
            return true;
        }
        private void onActionClick(final BookProduct product, View v)
        {
            // Each action has both an icon id and a label id, and either one triggers it.
            if ((v.getId() == R.id.btnDetails) || (v.getId() == R.id.txtDetails))
                product.onBookOpenResult(getActivity(), 5, null);
            else if ((v.getId() == R.id.btnDelete) || (v.getId() == R.id.txtDelete))
            {
                FileDeleteDialog.Callback actionDialogCallback = new FileDeleteDialog.Callback()
                {
                    @Override
                    public void onDeleted()
                    {
                        scheduleRefresh();
                    }
                    @Override
                    public void onDeleteFailed() {}
                };
                FileDeleteDialog dialog = new FileDeleteDialog(getActivity(), product, actionDialogCallback);
                // The delete-file option starts checked only for products that are not online.
                dialog.setDeleteChecked(!product.isOnline());
                dialog.show();
            }
            else if ((v.getId() == R.id.btnDownload) || (v.getId() == R.id.txtDownload))
            {
                // Differs from the view-in-store branch only by the downloadAction extra set to
                // true.
                Intent intent = new Intent(getActivity(), ShopContentDetailActivity.class);
                intent.putExtra("contentId", product.getContentId());
                intent.putExtra("productId", product.getProductId());
                intent.putExtra("downloadAction", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else if ((v.getId() == R.id.btnViewInStore) || (v.getId() == R.id.txtViewInStore))
            {
                Intent intent = new Intent(getActivity(), ShopContentDetailActivity.class);
                intent.putExtra("contentId", product.getContentId());
                intent.putExtra("productId", product.getProductId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };
    @Override
    public void onClick(View v)
    {
        // Separate ifs rather than else-ifs; a view has one id, so at most one branch runs per
        // click.
        if (v.getId() == R.id.lytBookMyfile)
        {
            Intent intent = new Intent(getActivity(), LibraryActivity.class);
            intent.putExtra("special_type", 5);
            intent.putExtra("list_title", getString(R.string.player_lbl_category_all_downloads));
            intent.putExtra("category_id", -1);
            startActivity(intent);
        }
        if (v.getId() == R.id.lytCloudLibrary)
        {
            Intent intent = new Intent(getActivity(), CloudLibraryActivity.class);
            intent.putExtra("content_type", ContentType.Book);
            startActivity(intent);
        }
        if (v.getId() == R.id.lytFavorites)
            startActivity(new Intent(getActivity(), FavoriteActivity.class));
        if (v.getId() == R.id.lytShelfMyfile)
            startActivity(new Intent(getActivity(), ShelfActivity.class));
        if (v.getId() == R.id.btnSearch)
        {
            // The keyboard is toggled on before the search dialog opens; hideKeyboard closes it on
            // either dialog button.
            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            lManager.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            showSearchDialog();
        }
    }
    //endregion

    //region Network callback
    private void registerNetworkCallback()
    {
        // Below API N, connectivity changes are not tracked: UpdateManager2 events 0 and 1 go to
        // onPermissionEvent instead. From N on, registerDefaultNetworkCallback is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            UpdateManager2.getInstance().addListener(permissionListener, 0, 1);
        else
        {
            // The null check makes sure only one network callback is registered.
            // connectivityManager is reset when the callback is unregistered, so a recreated view registers again.
            if (connectivityManager == null)
            {
                connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Both gaining and losing a network mark a reload, so refreshes caused by
                // connectivity never auto-scroll. scheduleRefresh posts to the view, so updateList
                // still runs on the UI thread whatever thread these calls arrive on.
                networkCallback = new ConnectivityManager.NetworkCallback()
                {
                    @Override
                    public void onAvailable(Network network)
                    {
                        reloadPending = true;
                        scheduleRefresh();
                    }

                    @Override
                    public void onLost(Network network)
                    {
                        reloadPending = true;
                        scheduleRefresh();
                    }
                };
                connectivityManager.registerDefaultNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
                // reset the reload flag shortly after registering
                recyclerView.postDelayed(this::clearReloadPending, 100);
            }
        }
    }
    private void unregisterNetworkCallback()
    {
        // Follows the same API split as registration; after it, connectivityManager is null so the
        // next registration goes ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            UpdateManager2.getInstance().removeListener(permissionListener);
        else if (connectivityManager != null)
        {
            connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
            connectivityManager = null;
        }
    }
    //endregion

    //region Utility functions
    public void hideKeyboard(BaseDialog dialog)
    {
        // With no focused view, the dialog window is told to keep the keyboard hidden. Otherwise
        // the keyboard is closed through the focused view's window token.
        View view = dialog.getCurrentFocus();
        if (view == null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        else
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public ArrayList buildItems()
    {
        // Asks for up to 1000 recent products, passed as a string, filtered by the current
        // searchText.
        List<BookProduct> items = new ProductRepository().getRecentProducts(String.valueOf(1000), searchText);
        ArrayList<BookCoverItem> addedItems = new ArrayList<>();

        for (BookProduct item : items)
            addedItems.add(new BookCoverItem(item, item.getContentId()));

        return addedItems;
    }
    private void showSearchDialog()
    {
        SearchDialog dialog = new SearchDialog(getActivity());
        dialog.setDialogTitle(getString(R.string.shop_lbl_recently_search));
        // Refills the previous query so the user can edit it rather than retype it.
        if (!StringUtils.isEmpty(searchText))
            dialog.setQuery(searchText);
        dialog.setButtonListener(DialogInterface.BUTTON_NEGATIVE, v -> onDialogCancel(dialog, v));
        dialog.setButtonListener(DialogInterface.BUTTON_POSITIVE, v -> onSearchDialogOk(dialog, v));
        dialog.show();
    }
    private void updateArrows(View view)
    {
        ImageView arrowMusic = view.findViewById(R.id.arrowMusic);
        ImageView arrowBook = view.findViewById(R.id.arrowBook);
        ImageView arrowMovie = view.findViewById(R.id.arrowMovie);
        ImageView arrowShelf = view.findViewById(R.id.arrowShelf);
        // Arrows keep rotation 0 for English and are flipped 180 degrees for any other language
        // setting.
        if (AppPreferences.getInstance().isEnglish())
        {
            arrowBook.setRotation(0);
            arrowMovie.setRotation(0);
            arrowMusic.setRotation(0);
            arrowShelf.setRotation(0);
        }
        else
        {
            arrowBook.setRotation(180);
            arrowMovie.setRotation(180);
            arrowMusic.setRotation(180);
            arrowShelf.setRotation(180);
        }
    }
    public void requestStoragePermission()
    {
        List<PermissionRequest> permissions = new ArrayList<>();
        // Read permission is requested first; the picker opens only if it is granted, and a denial
        // does nothing.
        permissions.add(new PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, true));
        PermissionHelper.requestPermissions(getActivity(), permissions, new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onPermissionsGranted(List grantedPermissions)
            {
                openFilePicker();
            }
            @Override
            public void onPermissionsDenied(List deniedPermissions) {}
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 only refreshes the list; 1560 is the code that
        // openFilePicker uses.
        if (1 == requestCode)
            scheduleRefresh();
        // Picked documents are forwarded to HomeActivity as an ACTION_VIEW intent. The single URI
        // goes in data and multiple selections in the ClipData. A cancelled or empty result
        // forwards nothing.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1560))
            if (data != null)
            {
                Intent shareIntent = new Intent(getActivity(), HomeActivity.class);
                shareIntent.setAction(Intent.ACTION_VIEW);
                shareIntent.setData(data.getData());
                shareIntent.setClipData(data.getClipData());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(shareIntent);
            }
    }
    private void openFilePicker()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        String[] mimeTypes = {"audio/mp3", "audio/mpeg", "video/mp4", "video/x-matroska", "application/pdf",
                "application/epub+zip", "application/octet-stream"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // With multiple selection allowed, the picked files may come back only in ClipData, which
        // is why onActivityResult copies both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file_lbl)), 1560);
    }
    private void clearReloadPending()
    {
        // Posted 100 ms after the callback is registered. If onAvailable fires for the current
        // network before then, the flag is already cleared when the 500 ms refresh runs, so that
        // first update behaves like an ordinary one.
        reloadPending = false;
    }
    private void replaceItems(ArrayList newItems)
    {
        // Changes the list the adapter already holds instead of swapping it, so the callers'
        // notifyDataSetChanged shows the new contents.
        items.clear();
        items.addAll(newItems);
    }
    //endregion
}
