/*
 * Lists stored download records, opens a detail screen when a row is tapped, and lets the user
 * delete one row from a long-press popup or every row after confirming a dialog. Each resume
 * pauses all downloads through DownloadManager, reloads the rows from DownloadDao into a new
 * adapter, and registers one listener with ContentEventHub for event types 0 to 4. Pausing
 * unregisters that same listener instance. The listener copies status and downloaded bytes onto
 * the row with the matching contentId. Both the listener and the popup handler read the items and
 * adapter fields, which every reload replaces.
 */
package com.taldedor.player.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.DownloadAdapter;

import app.dao.DownloadDao;
import app.dao.ProductRepository;
import app.dialog.MessageDialog;
import app.download.DownloadManager;
import events.ContentEventHub;
import events.DataListener;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.DownloadInfo;
import app.util.ArabicText;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.widget.BandPopupMenu;

import java.util.Iterator;
import java.util.List;

public class DownloadsActivity extends AvaaActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ListView listView;
    /**
     * Holds the DownloadInfo rows from DownloadDao, and the adapter is built over this same list.
     * Removing a row here therefore shows in the list after notifyDataSetChanged, without a
     * reload.
     */
    private List items;
    private ImageView removeAllButton;
    private DownloadAdapter adapter;
    /**
     * Created once and kept, so registering in onResume and unregistering in onPause pass the same
     * object.
     */
    private DataListener dataListener;

    private void initViews() {
        TextView txtTitle = (TextView) findViewById(ViewIds.txtTitle);
        ImageView btnBack = (ImageView) findViewById(ViewIds.btnBack);
        removeAllButton = (ImageView) findViewById(ViewIds.btnRemoveAll);
        // For right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (AppPreferences.getInstance().isRightToLeft()) {
            btnBack.setRotation(180.0F);
        }
        btnBack.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
        ArabicText.fixViewTree(txtTitle, "IRANYekanMobileMedium.ttf");

        listView = (ListView) findViewById(ViewIds.lstDownloads);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        TextView txtEmptyMessage = (TextView) findViewById(ViewIds.txtEmpty);
        // The ListView shows this text instead of rows whenever the adapter is empty.
        listView.setEmptyView(txtEmptyMessage);
    }

    /**
     * Lazily builds the listener on first call and returns the cached one after that.
     */
    private DataListener getDataListener() {
        if (dataListener == null) {
            dataListener = new DataListener() {
                @Override
                public boolean onEvent(int eventType, Object eventData) {
                    boolean done = false;
                    // Scans the rows linearly and updates only the first one whose contentId
                    // equals the event's. eventData is cast to DownloadInfo, so every event type
                    // registered for this listener must carry one.
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        DownloadInfo item = (DownloadInfo) iterator.next();
                        if (item.contentId == ((DownloadInfo) eventData).contentId) {
                            item.status = ((DownloadInfo) eventData).status;
                            item.setDownloadedBytes(((DownloadInfo) eventData).getDownloadedBytes());
                            done = true;
                            break;
                        }
                    }
                    // Refreshes the list even when no row matched; the return value only reports
                    // whether a row was updated.
                    adapter.notifyDataSetChanged();
                    return done;
                }
            };
        }
        return dataListener;
    }

    private void showRemoveAllDialog() {
        final MessageDialog dialog = new MessageDialog(this,
                ArabicText.getRtlString(StringResourceIds.public_lbl_notice),
                ArabicText.getRtlString(StringResourceIds.delete_item_total));
        dialog.setButton(Dialog.BUTTON_POSITIVE,
                ArabicText.getRtlString(StringResourceIds.public_lbl_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the table, then reloads so a new, empty list and adapter replace
                        // the old ones before the dialog closes.
                        new DownloadDao().deleteAll();
                        loadDownloads();
                        dialog.dismiss();
                    }
                });
        dialog.setButton(Dialog.BUTTON_NEGATIVE,
                ArabicText.getRtlString(StringResourceIds.public_lbl_no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The remove-all button is matched by reference and the back button by id, after the base
        // class has handled the click.
        if (view == removeAllButton) {
            showRemoveAllDialog();
        } else if (view.getId() == ViewIds.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_downloads_list);
        ArabicText.fixView(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        Object item = adapterView.getAdapter().getItem(position);
        if (item instanceof DownloadInfo) {
            DownloadInfo downloadInfo = (DownloadInfo) item;
            // Rows with effective status 5 open the local detail screen for every user product
            // whose id equals the row's contentId, after setting it as the current product; if
            // none match, nothing opens. Any other status opens the shop detail screen.
            if (downloadInfo.getEffectiveStatus() == 5) {
                for (BookProduct product : (new ProductRepository()).getUserProducts()) {
                    if (product.getId() == downloadInfo.contentId) {
                        LocalContentDetailActivity.setCurrentProduct(product);
                        startActivity(new Intent(this, LocalContentDetailActivity.class));
                    }
                }
            } else {
                Intent intent = new Intent(this, ShopContentDetailActivity.class);
                intent.putExtra("contentId", ((DownloadInfo) item).version);
                // CLEAR_TOP reuses an existing shop detail screen in the task and removes the
                // screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        BandPopupMenu popupMenu = new BandPopupMenu(view);
        popupMenu.inflateContent(LayoutIds.qa_download_mgr);
        popupMenu.setClickableIds(ViewIds.btnDelete, ViewIds.txtDelete);
        popupMenu.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ViewIds.btnDelete || v.getId() == ViewIds.txtDelete) {
                    // The position is captured when the long-click happens. The row is removed
                    // from the shared list, its records are deleted by product id, and then the
                    // list is refreshed.
                    DownloadInfo downloadInfo = (DownloadInfo) items.get(position);
                    items.remove(downloadInfo);
                    DownloadDao downloadDao = new DownloadDao();
                    downloadDao.deleteByProduct(downloadInfo.contentId);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Shows the popup under the pressed row, offset by 5 and -5.
        popupMenu.showAsDropDown(5, -5);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentEventHub.getInstance().unregisterListener(getDataListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses all downloads before the rows are read, so the loaded statuses are taken after
        // the pause.
        DownloadManager.getInstance().pauseAll();
        loadDownloads();
        // Registration comes after loadDownloads, so items and adapter already exist when the
        // first event arrives.
        ContentEventHub.getInstance().registerListener(
                getDataListener(),
                1,
                3,
                2,
                4,
                0);
    }

    public void loadDownloads() {
        DownloadDao dao = new DownloadDao();
        items = dao.getAllDownloads();
        adapter = new DownloadAdapter(this, items);
        listView.setAdapter(adapter);
        // Scrolls to the first row whose status is 1. If no row has that status, no selection is
        // set.
        for (int i = 0; i < items.size(); i++) {
            if (((DownloadInfo) items.get(i)).status == 1) {
                listView.setSelection(i);
                break;
            }
        }
    }
}
