/*
 * Shows a list of download records, one row each, with title, status text, cover, progress bar and
 * action buttons chosen from the record's effective status. getView fills the shared holder field
 * first. bindTags, bindClickListeners and updateButtonVisibility all read that field, so they must
 * run after it is set for the current row. Each button carries its record as a tag and has the
 * adapter as its click listener, so onClick gets the record back from the clicked view. Deleting a
 * record goes through a yes/no dialog that removes it from the database and from the backing list.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dao.DownloadDao;
import app.dao.ProductRepository;
import app.dialog.MessageDialog;
import app.download.DownloadManager;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.ContentItem;
import app.shop.DownloadInfo;
import app.util.ArabicText;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.ColorButtonLayout;
import com.bumptech.glide.Glide;

import java.util.List;

public class DownloadAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * Holds DownloadInfo objects. The same list is handed to ArrayAdapter, so removing an entry
     * here changes the adapter's count once notifyDataSetChanged runs.
     */
    private List items;
    private Activity activity;
    /**
     * Holder of the row last bound by getView. It is overwritten on every call and read by the
     * bind helpers.
     */
    private DownloadViewHolder holder;

    public DownloadAdapter(Activity activity, List items) {
        super(activity, LayoutIds.row_download, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Passes the record's content id to the download manager's downloadById. For the cancel
     * button, it is the first task given to runWithProgress.
     */
    private static void cancelDownload(DownloadInfo item) {
        DownloadManager.getInstance().downloadById(item.contentId);
    }

    private void onCancelClicked(final DownloadInfo item) {
        showDeleteConfirm(item);
    }

    /**
     * Yes deletes the product's download rows through DownloadDao, drops the record from the list
     * and refreshes it. No only closes the dialog.
     */
    private void showDeleteConfirm(final DownloadInfo item) {
        final MessageDialog dialog = new MessageDialog(activity, ArabicText.getRtlString(StringResourceIds.public_lbl_notice),
                ArabicText.getRtlString(StringResourceIds.delete_item));

        dialog.setButton(Dialog.BUTTON_POSITIVE, ArabicText.getRtlString(StringResourceIds.public_lbl_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadDao().deleteByProduct(item.contentId);
                items.remove(item);
                // The list removal must be followed by this refresh, or the list view keeps
                // drawing the old row count.
                DownloadAdapter.this.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        dialog.setButton(Dialog.BUTTON_NEGATIVE, ArabicText.getRtlString(StringResourceIds.public_lbl_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void bindClickListeners() {
        this.holder.btnDownload.setOnClickListener(this);
        this.holder.btnPause.setOnClickListener(this);
        this.holder.btnResume.setOnClickListener(this);
        this.holder.btnCancel.setOnClickListener(this);
        this.holder.btnBuy.setOnClickListener(this);
    }

    private void bindTags(final DownloadInfo item) {
        this.holder.btnDownload.setTag(item);
        this.holder.btnPause.setTag(item);
        this.holder.btnResume.setTag(item);
        this.holder.btnCancel.setTag(item);
        this.holder.btnBuy.setTag(item);
    }

    /**
     * Worked cases: status 1 shows pause and progress. Status 2 shows resume (enabled) and
     * progress. Status 5 with a stored product shows only buy, and without one it shows none of
     * these. Status 3 shows download (enabled). Status 8 shows only progress. The cancel button is
     * not touched here and keeps its layout visibility.
     */
    private void updateButtonVisibility(long productId, int effectiveStatus) {
        ProductRepository productRepository = new ProductRepository();
        // A fresh repository is queried on every bind. A null product keeps status 5 out of the
        // shop state.
        BookProduct product = productRepository.getProductById(productId, true);

        boolean cancelState = effectiveStatus == 8;
        boolean isShopState = effectiveStatus == 5 && product != null;
        boolean downloadState = (effectiveStatus == 3
                || effectiveStatus == 0
                || effectiveStatus == 4
                || effectiveStatus == 7
                || effectiveStatus == 9) && !cancelState && !isShopState;
        boolean pausedState = effectiveStatus == 2;
        boolean runningState = effectiveStatus == 1;
        boolean progressVisible = runningState || pausedState || cancelState;

        holder.btnBuy.setVisibility(isShopState ? View.VISIBLE : View.GONE);
        holder.btnPause.setVisibility(runningState ? View.VISIBLE : View.GONE);
        if (pausedState) {
            holder.btnResume.setVisibility(View.VISIBLE);
            if (cancelState) {
                holder.btnResume.setEnabled(false);
            } else {
                holder.btnResume.setEnabled(true);
            }
        } else {
            holder.btnResume.setVisibility(View.GONE);
        }
        if (downloadState) {
            holder.btnDownload.setVisibility(View.VISIBLE);
            if (cancelState) {
                holder.btnDownload.setEnabled(false);
            } else {
                holder.btnDownload.setEnabled(true);
            }
        } else {
            holder.btnDownload.setVisibility(View.GONE);
        }
        holder.progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // A new holder is made on every call, but for a recycled view it is replaced by the one
        // stored in the view's tag.
        holder = new DownloadViewHolder();

        if (view == null) {
            view = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(LayoutIds.row_download, parent, false);
            holder.title = (TextView) view.findViewById(ViewIds.txtTitle);
            holder.statusText = (TextView) view.findViewById(ViewIds.txtStatus);
            holder.cover = (ImageView) view.findViewById(ViewIds.imgCover);
            holder.btnDownload = (ColorButtonLayout) view.findViewById(ViewIds.btnDownload);
            holder.btnResume = (ColorButtonLayout) view.findViewById(ViewIds.btnResume);
            holder.btnPause = (ColorButtonLayout) view.findViewById(ViewIds.btnPause);
            holder.btnCancel = (ImageView) view.findViewById(ViewIds.btnCancel);
            holder.btnBuy = (ColorButtonLayout) view.findViewById(ViewIds.btnBuy);
            holder.progress = (ProgressBar) view.findViewById(ViewIds.prgDownload);
            holder.hideRtl = (View) view.findViewById(ViewIds.viewHideRtl);
            holder.hideLtr = (View) view.findViewById(ViewIds.viewHideLtr);

            // The RTL or LTR spacer is chosen only at inflation, so recycled views keep the choice
            // made when they were created.
            if (AppPreferences.getInstance().isRightToLeft()) {
                holder.hideRtl.setVisibility(View.VISIBLE);
            } else {
                holder.hideLtr.setVisibility(View.VISIBLE);
            }

            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }

        final DownloadInfo item = (DownloadInfo) items.get(pos);

        final String statusText = item.getStatusText(item.getEffectiveStatus());
        holder.title.setText(item.title);
        holder.statusText.setText(statusText);
        // A cached cover bitmap is used when present. Otherwise Glide loads item.getName(), with
        // the default cover as placeholder and on error.
        Bitmap cover = ContentItem.loadCachedBitmap(item.version, true, true);
        if (cover == null) {
            Glide.with(activity).load(item.getName()).asBitmap()
                    .placeholder(DrawableIds.cover).error(DrawableIds.cover).into(holder.cover);
        } else {
            holder.cover.setImageBitmap(cover);
        }
        // Both values are in kilobytes; for example, 2048 of 4096 KB fills half the bar.
        holder.progress.setMax(item.getTotalKb());
        holder.progress.setProgress(item.getDownloadedKb());
        // Indeterminate mode follows the raw status, not the effective one, and only codes 1 and 8
        // change it. Any other code keeps whatever a recycled row last had.
        if (item.status == 1) {
            holder.progress.setIndeterminate(false);
        } else if (item.status == 8) {
            holder.progress.setIndeterminate(true);
        }

        bindTags(item);
        bindClickListeners();
        this.updateButtonVisibility(item.contentId, item.getEffectiveStatus());

        // Runs after all texts are set, so the font reaches every label in the row.
        ArabicText.fixViewTree(view, "IRANSansMobile.ttf");

        return view;
    }

    @Override
    public void onClick(View v) {
        // The record comes from the tag set in bindTags, and the action is chosen by the clicked
        // view's id.
        final DownloadInfo item = (DownloadInfo) v.getTag();
        if (v.getId() == ViewIds.btnDownload) {
            // Disabling the button blocks repeat taps until a later bind re-enables it through
            // updateButtonVisibility.
            v.setEnabled(false);
            DownloadManager.getInstance().enqueue(item);
        } else if (v.getId() == ViewIds.btnPause) {
            PlayerApp.runWithProgress(activity, new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance().pause();
                }
            });
        } else if (v.getId() == ViewIds.btnResume) {
            v.setEnabled(false);
            DownloadManager.getInstance().enqueue(item);
        } else if (v.getId() == ViewIds.btnCancel) {
            // Hands runWithProgress the download-manager call first and the delete confirmation
            // second.
            PlayerApp.runWithProgress(activity,
                    () -> cancelDownload(item),
                    () -> onCancelClicked(item));
        } else if (v.getId() == ViewIds.btnBuy) {
            // Nothing happens when no product is stored for the content id.
            ProductRepository productRepository = new ProductRepository();
            BookProduct product = productRepository.getProductById(item.contentId, true);
            if (product != null) {
                product.checkStorageAndOpen(activity, null, null);
            }
        }
    }

    /**
     * Caches the row's views and is stored as the row view's tag, so recycled rows skip the
     * lookups.
     */
    static class DownloadViewHolder {
        TextView title;
        TextView statusText;
        ImageView cover;
        ColorButtonLayout btnDownload;
        ColorButtonLayout btnResume;
        ColorButtonLayout btnPause;
        ImageView btnCancel;
        ColorButtonLayout btnBuy;
        ProgressBar progress;
        View hideRtl;
        View hideLtr;
    }
}
