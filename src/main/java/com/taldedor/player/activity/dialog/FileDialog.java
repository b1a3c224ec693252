package com.taldedor.player.activity.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.widget.BandPopupMenu;
import com.taldedor.player.widget.ColorButtonLayout;
import com.taldedor.player.widget.ProductAdderTask;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.PermissionHelper;
import app.util.PermissionRequest;

import app.book.BookFile;

import app.dialog.MediaFileFilter;
import app.dialog.MessageDialog;

import app.shop.FileType;

import adapter.FileExplorerAdapter;
import adapter.SelectableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * File Selection Dialog
 * ---------------------
 * This class is used to navigate among device files and/or folders which user may
 * want to add as products
 *
 */
public class FileDialog extends AvaaActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * UI elements
     */
    private TextView pathText;
    private TextView selectText;
    private ListView listView;
    private FileExplorerAdapter adapter;
    private ArrayList items;
    private ColorButtonLayout selectButton;
    private ColorButtonLayout cancelButton;
    ImageView menuButton;
    /**
     * Format for message which shows [selected] / [total] items
     */
    private String countFormat = "";
    /**
     * Paths of the files which the user has selected
     */
    public static ArrayList selectedFiles;
    /**
     * Full paths of directories & files in current path
     */
    private List paths = null;
    /**
     * Path which user is currently browsing
     */
    private String currentDir = "/";
    /**
     * Useful for keeping scroll position when user goes UP in the list
     */
    private HashMap scrollPositions = new HashMap();
    /**
     * Parent of the current directory
     */
    private String lastPath;
    /**
     * Parent activity which started this dialog will be set via
     * {@link FileDialog#setActivity}
     */
    private static Activity parentActivity;
    /**
     * Set to false once the "SELECT ALL" option has been used
     */
    boolean iAllTrue = true;

    /**
     * Stores the parent activity for which the product adding task is started
     * after the selection
     *
     * @param activity Parent activity
     */
    public static void setActivity(Activity activity) {
        parentActivity = activity;
    }

    /**
     * Creates and adds a file item to this list, it creates a new holder {@link SelectableItem} for item
     * It keeps the {@link FileType} to be used by adapter for printing proper icon.
     * It extracts the file's title to print it in list.
     *
     * @param type     File type
     * @param filename File name
     * @param path     File full path
     */
    private void addItem(FileType type, String filename, String path) {
        // The holder keeps the full path in subtitle, and that same string is what goes into
        // selectedFiles, so add and remove must use the identical path.
        SelectableItem item = new SelectableItem();
        item.type = type;
        item.subtitle = filename;
        try {
            // For these five types the title comes from the file name with the known extension
            // stripped, e.g. "/a/Song.mp3" gives "Song". Any other type is opened to read its
            // title.
            if (type == FileType.TEXT_PDF || type == FileType.TEXT_EPUB || type == FileType.AUDIO_MP3 || type == FileType.VIDEO_MP4 || type == FileType.VIDEO_MKV) {
                // The replace calls act anywhere in the name, not just at the end, so "x.mp3.pdf"
                // becomes "x".
                item.title = new File(filename).getName().replace(".pdf", "").replace(".epub", "").replace(".mp3", "").replace(".mp4", "").replace(".mkv", "");
            } else {
                item.title = BookFile.readTitle(filename);
            }
            /**
             * Add new item to list
             */
            this.items.add(item);
        } catch (OutOfMemoryError e) {
            // An item that runs out of memory while its title is read is left out of items. paths
            // still holds its entry, so the two lists can fall out of step from here on.
            PlayerApp.logInfo("taldedor_file_dialog", "Error: " + e.getMessage());
        }
    }

    /**
     * This method browses a new folder
     *
     * @param new_dir Directory path to open
     */
    private void openDirectory(String new_dir) {
        /**
         * Since we need to know whether we have went UP or DOWN in the parent list,
         * we compare the path lengths to find out
         */
        boolean isUpperDirectory = false;
        // A shorter path is taken to mean a move up. Going from "/mnt/sdcard/a" to "/mnt/sdcard"
        // gives 11 < 13, so it counts as up.
        if (new_dir.length() < this.currentDir.length()) {
            isUpperDirectory = true;
        }
        // The saved scroll position is keyed by lastPath, which is the parent of the directory
        // being left, and it is read before loadDirectory overwrites lastPath.
        Integer position = (Integer) this.scrollPositions.get(this.lastPath);
        /**
         * List the new directory
         */
        this.loadDirectory(new_dir);
        if (position != null) {
            /**
             * Reset scroll to previous position, so that the user could easily
             * continue browsing the parent directory if they went UP
             */
            if (isUpperDirectory) {
                // The position is restored only when moving up, and only after the new adapter has
                // been set.
                listView.setSelection(position);
            }
        }
    }

    /**
     * This method re-iterates through the directory to list the children folders
     * and files. It sorts them in order to provide a nicer view for the user
     *
     * @param path The full-path of the folder to iterate through
     */
    private void loadDirectory(String path) {
        // This rebuilds paths and items together. Each paths index must match the adapter position
        // in onItemClick.
        this.currentDir = path;
        List listData = new ArrayList();
        this.paths = new ArrayList();
        this.items = new ArrayList();
        File currentFile = new File(this.currentDir);
        File[] files = currentFile.listFiles(new MediaFileFilter());
        class SortHelper implements Comparator {
            public int compareFiles(File o1, File o2) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }

            public int compare(Object o1, Object o2) {
                return this.compareFiles((File) o1, (File) o2);
            }
        }
        Comparator comparator = new SortHelper();
        // listFiles returns null when the directory can't be listed. In that case listing falls
        // back to the root without the media filter.
        if (files == null) {
            this.currentDir = "/";
            currentFile = new File(this.currentDir);
            files = currentFile.listFiles();
        }
        String displayPath = this.currentDir;
        // "/mnt/sdcard" is shown as "/sdcard".
        if (displayPath.startsWith("/mnt")) {
            displayPath = this.currentDir.substring(4);
        }
        this.pathText.setText(displayPath);
        // Every directory except the root gets a leading "../" row whose path is the parent
        // directory.
        if (!this.currentDir.equals("/")) {
            listData.add("../");
            this.addItem(null, "../", currentFile.getParent());
            this.paths.add(currentFile.getParent());
            lastPath = currentFile.getParent();
        }
        TreeMap directories = new TreeMap();
        TreeMap directory_paths = new TreeMap();
        TreeMap media_files = new TreeMap();
        TreeMap media_paths = new TreeMap();
        // The case-insensitive sort runs first, but the TreeMaps below reorder entries by their
        // case-sensitive natural order, so the final order comes from the TreeMaps.
        Arrays.sort(files, comparator);
        // Directories and files are split so that all folders are listed before any file. A name
        // that appears twice keeps only its last path.
        int i = 0;
        for (int length = files.length; i < length; i++) {
            File media = files[i];
            if (media.isDirectory()) {
                String dirname = media.getName();
                directories.put(dirname, dirname);
                directory_paths.put(dirname, media.getPath());
            } else {
                media_files.put(media.getName(), media.getName());
                media_paths.put(media.getName(), media.getPath());
            }
        }
        // tailMap("") covers every key, so this is all values in key order.
        listData.addAll(directories.tailMap("").values());
        listData.addAll(media_files.tailMap("").values());
        this.paths.addAll(directory_paths.tailMap("").values());
        this.paths.addAll(media_paths.tailMap("").values());
        // The adapter holds a reference to items, so the addItem calls below fill it in place.
        this.adapter = new FileExplorerAdapter(this, this.items);
        Iterator iterator = directory_paths.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry) iterator.next();
            this.addItem(null, pairs.getKey().toString(), pairs.getValue().toString());
        }
        iterator = media_paths.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry) iterator.next();
            // The filename is built from currentDir plus the name. At the root this gives
            // "//name".
            String filename = this.currentDir + "/" + pairs.getKey().toString();
            String media_path = pairs.getValue().toString();
            FileType type = FileType.fromPath(media_path);
            this.addItem(type, filename, media_path);
        }
        // The total counts only media files, never folders. With 7 files this gives "(%s / 7)".
        countFormat = "(%s / " + media_paths.size() + ")";
        /**
         * Always update selection count
         */
        FileDialog.selectedFiles = new ArrayList();
        this.adapter.notifyDataSetChanged();
        listView.setAdapter(this.adapter);
        selectText.setText(getString(StringResourceIds.public_lbl_add_product) + String.format(countFormat, FileDialog.selectedFiles.size()));
    }

    private String getStartPath() {
        // This falls back to the root when the guest directory has no path.
        String startDir = PlayerApp.getGuestDir().getPath();
        if (startDir == null) {
            startDir = "/";
        }
        return startDir;
    }

    /**
     * This marks every file row (any row with a non-null type) as selected and adds its path.
     * Paths that were already selected are not added again.
     */
    private void selectAll(BandPopupMenu popupMenu, final View view) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            SelectableItem item = (SelectableItem) it.next();
            if (item.type != null) {
                item.selected = true;
                if (!FileDialog.selectedFiles.contains(item.subtitle)) {
                    FileDialog.selectedFiles.add(item.subtitle);
                }
                popupMenu.dismiss();
                this.selectText.setText(getString(StringResourceIds.public_lbl_add_product) + String.format(this.countFormat, selectedFiles.size()));
            }
            // This flag is cleared whenever select-all runs, including when the list has no file
            // rows.
            this.iAllTrue = false;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unselects every file row and removes one copy of each of its paths from the selection.
     */
    private void deselectAll(BandPopupMenu popupMenu, final View view) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            SelectableItem item = (SelectableItem) it.next();
            if (item.type != null) {
                item.selected = false;
                selectedFiles.remove(item.subtitle);
                popupMenu.dismiss();
            }
            /**
             * Reset selection count
             */
            this.selectText.setText(getString(StringResourceIds.public_lbl_add_product) + String.format(this.countFormat, selectedFiles.size()));
            this.adapter.notifyDataSetChanged();
        }
    }

    private void showSelectMenu(View v) {
        final BandPopupMenu popupMenu = new BandPopupMenu(v);
        final View selectMenuContainer = popupMenu.inflateContent(LayoutIds.qa_select_all);
        LinearLayout btnSelectAll = (LinearLayout) selectMenuContainer.findViewById(ViewIds.lytSelectAll);
        LinearLayout btnDeselectAll = (LinearLayout) selectMenuContainer.findViewById(ViewIds.txtDiSelectAll);
        // The popup is dismissed only while a file row is being handled, so on a list with no file
        // rows it stays open.
        btnDeselectAll.setOnClickListener(view -> this.deselectAll(popupMenu, view));
        btnSelectAll.setOnClickListener(view -> this.selectAll(popupMenu, view));
        // The popup is offset to the left in right-to-left layouts and to the right otherwise.
        if (AppPreferences.getInstance().isRightToLeft()) {
            popupMenu.showAtLocation(DisplayUtils.dpToPx(-120), DisplayUtils.dpToPx(5));
        } else {
            popupMenu.showAtLocation(DisplayUtils.dpToPx(122), DisplayUtils.dpToPx(5));
        }
    }

    public void onClick(View v) {
        if (v == this.selectButton) {
            // The static selection and the static parent activity are passed to the adder task.
            // setActivity must have been called beforehand.
            if (FileDialog.selectedFiles.size() > 0) {
                new ProductAdderTask(parentActivity).execute(FileDialog.selectedFiles);
                this.finish();
            } else {
                PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_lbl_select_files));
            }
        }
        if (v == this.menuButton) {
            showSelectMenu(v);
        }
        if (v == this.cancelButton) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Remove Title Bar
         */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**
         * Explicitly set this Intent as the canceled result for this dialog activity
         */
        this.setResult(RESULT_CANCELED, this.getIntent());
        this.setContentView(LayoutIds.dlg_file_explorer);
        /**
         * Initialize UI components
         */
        this.pathText = (TextView) this.findViewById(ViewIds.txtPath);
        this.selectText = (TextView) this.findViewById(ViewIds.txtSelect);
        this.listView = (ListView) this.findViewById(ViewIds.lstFiles);
        this.selectButton = (ColorButtonLayout) this.findViewById(ViewIds.btnSelectProducts);
        this.cancelButton = (ColorButtonLayout) this.findViewById(ViewIds.btnCancel);
        this.menuButton = (ImageView) this.findViewById(ViewIds.btnMenu);
        this.selectButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
        // Request Permissions
        List permissions = new ArrayList<>();
        permissions.add(new PermissionRequest(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true));
        PermissionHelper.requestPermissions(this, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(List granted) {
                // Check if storage permission is granted
                boolean isStorageGranted = android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(granted.get(0));
                if (isStorageGranted) {
                    PlayerApp.setStorageDir(null);
                }
                // Both outcomes open the start path, so the list is shown even when permission is
                // denied.
                FileDialog.this.openDirectory(FileDialog.this.getStartPath());
            }

            @Override
            public void onPermissionsDenied(List denied) {
                FileDialog.this.openDirectory(FileDialog.this.getStartPath());
            }
        });
        /**
         * Listen for item clicks in the listView
         */
        this.listView.setOnItemClickListener(this);
        /**
         * Use a transparent cache color hint for the list
         */
        this.listView.setCacheColorHint(0);
        // Initialize RTL fixer
        ArabicText.fixActivity(this);
    }

    /**
     * An item in ListView was clicked, we need to have a few rules such as:
     * 1. If user clicked a directory, we need to open it
     * 2. Select it, if user clicked an un-selected item
     * 3. Un-select it, if user clicked a selected item
     */
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The position indexes paths, which must stay aligned with the adapter's items.
        File chosenFile = new File((String) this.paths.get(position));
        if (chosenFile.isDirectory()) {
            if (chosenFile.canRead()) {
                // The position is stored under the directory being left, so coming back up here
                // restores it.
                this.scrollPositions.put(this.currentDir, position);
                this.openDirectory((String) this.paths.get(position));
            } else {
                MessageDialog alertError = new MessageDialog(this, (String) this.getString(StringResourceIds.public_lbl_error), "[" + chosenFile.getName() + "] " + this.getText(StringResourceIds.player_err_can_not_read_folder));
                alertError.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertError.dismiss();
                    }
                });
                alertError.show();
            }
        } else {
            /**
             * Clicked on a file
             */
            SelectableItem item = (SelectableItem) this.adapter.getItem(position);
            if (item.type != null) {
                /**
                 * Activate checkbox position onItemClick as well
                 */
                item.toggleSelected();
                // The visible checkbox is updated directly through the row's holder, so the
                // adapter is not refreshed.
                FileExplorerAdapter.FileViewHolder viewHolder = (FileExplorerAdapter.FileViewHolder) v.getTag();
                viewHolder.setChecked(item.selected);
                if (item.selected) {
                    FileDialog.selectedFiles.add(item.subtitle);
                } else {
                    FileDialog.selectedFiles.remove(item.subtitle);
                }
                /**
                 * Keep selection count up-to-date
                 */
                this.selectText.setText(getString(StringResourceIds.public_lbl_add_product) + String.format(this.countFormat, selectedFiles.size()));
            }
        }
    }
}
