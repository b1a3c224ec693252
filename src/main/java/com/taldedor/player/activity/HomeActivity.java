/*
 * Runs the app's main tabbed screen and handles files that other apps open with or share to it.
 * onCreate binds the update panel, fetches shop and format data, shows release notes or an update
 * prompt, may open a server-configured URL on first entry, and then passes any VIEW or SEND intent
 * to handleIncomingIntent. A shared URI takes one of three paths: a readable local path is loaded
 * directly, an http(s) URI is read online, and a content URI is either reused from Downloads or
 * offered through a dialog as a copy or as an online entry. Update progress reaches the screen
 * through downloadListener, which is registered in onResume and removed in onPause. viewPager and
 * tabLayout stay null until loadShopInfo reaches setupPager, which may wait for a network reply,
 * so onDestroy, setTabView and onBackPressed check them for null.
 */
package com.taldedor.player.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.CustomViewPager;
import com.taldedor.player.utils.ui.HintPopup;
import com.taldedor.player.widget.ProductAdderTask;
import com.google.android.material.tabs.TabLayout;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.api.ContentApi;
import app.download.UpdateFiles;
import app.dialog.LogoutDialog;
import app.dialog.MessageDialog;
import app.notify.ShortcutHelper;
import app.res.ArrayIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BookProduct;
import app.shop.ContentType;
import app.shop.FileType;
import events.DataListener;
import events.UpdateManager;
import app.util.ArabicText;
import app.util.EmbedManager;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.PermissionHelper;
import app.util.PermissionRequest;
import app.util.RandomUtils;
import app.util.Startable;
import app.util.UserSession;

import adapter.SectionsPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends DrawerActivity implements Startable {
    CustomViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Set by the first back press on the start tab and cleared 2000 ms later by a posted Runnable;
     * a second press while it is true leaves the screen.
     */
    Boolean backPressedOnce = false;
    /**
     * Set from the URI count of the last intent that handleIncomingIntent processed.
     */
    Boolean hasSharedUris = false;
    private RelativeLayout updatePanel;
    private ImageView updateImage;
    private TextView updateText;
    private HintPopup hintView;
    /**
     * openShopContent acts only when this is above zero.
     */
    private int contentId;
    /**
     * Added as an extra to the detail screen only when it is not null.
     */
    private String referrer;
    /**
     * Built with this activity in both arguments; this class is a Startable whose start and stop
     * show and dismiss a wait dialog.
     */
    private EmbedManager embedManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_home);
        
        PlayerApp.hideKeyboard(this);
        PlayerApp.setStorageDir(null);

        // Views are bound before checkForUpdate runs, because its waiting path makes updatePanel
        // visible at once.
        bindUpdateViews();

        // Builds the pager now, or later when the viewer request returns.
        loadShopInfo();

        loadCurrencies();

        updateLoginState();

        // The hint is created before checkForUpdate, because showUpdateWaiting posts a Runnable
        // that calls showHint on it.
        hintView = new HintPopup(this);
        hintView.setHintInfoMessages(getString(StringResourceIds.player_hlp_welcome_message));
        hintView.setShowArrow(false);

        checkForUpdate();

        openLastUrl();

        embedManager = new EmbedManager(this, this);
        embedManager.load();

        // Only view and send actions carry files; handleIncomingIntent clears the action on this
        // intent, so the same intent is not handled twice.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) ||
                Intent.ACTION_SEND.equals(getIntent().getAction()) ||
                Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
            handleIncomingIntent(getIntent());
        }

        // The Handler is created on the main thread, so the permission request runs there 5000 ms
        // after creation.
        new Handler().postDelayed(this::requestNotificationPermission, 5000);
    }

    /**
     * Takes URIs from the intent's data first, else from its clip data, else from EXTRA_STREAM as
     * a single Uri or a list, and then strips them from the intent. A URI whose resolved path is
     * readable is loaded at once; otherwise http(s) URIs are read online and content URIs go
     * through the Downloads check and the copy-or-link dialog. A loaded book is opened only when
     * exactly one URI arrived, so a multiple share adds entries without opening any of them.
     */
    private void handleIncomingIntent(Intent intent) {
        intent.setAction(null);

        final ArrayList<Uri> uris = new ArrayList<>();

        if (intent.getData() != null) { // get single item
            uris.add(intent.getData());
        } else if (intent.getClipData() != null) { // get multi items
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                uris.add(intent.getClipData().getItemAt(i).getUri());
            }
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
            } else if (intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
                uris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            }
        }

        // With no URIs the method returns before touching the intent's data, clip data or extras.
        hasSharedUris = uris.size() > 0;
        if (!hasSharedUris) return;

        // Data, clip data and the stream extra are removed so that the same files are not picked
        // up again from this intent.
        intent.setData(null);
        intent.setClipData(null);
        intent.removeExtra(Intent.EXTRA_STREAM);

        for (Uri file : uris) {
            String path = FileUtils.getPath(HomeActivity.this, file);
            if (path != null && new File(path).canRead()) {
                try {
                    // loadContent may return null, and then nothing opens; OutOfMemoryError is
                    // caught together with IOException, so a very large or malformed file shows a
                    // toast with its path.
                    BookProduct b = ProductAdderTask.loadContent(path);
                    if (b != null && uris.size() == 1) {
                        b.checkStorageAndOpen(this, null, null);
                    }
                } catch (OutOfMemoryError | IOException e) {
                    PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_file_format) + " " + path);
                }
            } else {
                // File.getName keeps only the last segment of the display name; for example,
                // "docs/book.epub" becomes "book.epub".
                path = new File(FileUtils.getDisplayName(this, file)).getName();
                // append an extension from the MIME type when the name has none
                if (!path.contains("."))
                    path = path + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(file));

                // startsWith("http") matches both http and https URIs.
                if (file.getScheme().startsWith("http")) {
                    try {
                        // The name is URL-decoded before it is passed on; for example,
                        // "my%20book.pdf" becomes "my book.pdf".
                        NetworkUtils.startOnlineReadFromUrl(this, new URL(file.toString()), URLDecoder.decode(path), -1, null, null, ContentType.Unknown);
                    } catch (MalformedURLException e) {
                        PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_file_format) + " " + file.toString());
                    }
                } else if (file.getScheme().startsWith("content")) {
                    File fileName2;
                    // Without the write-storage permission the Downloads check is skipped and the
                    // dialog is always shown.
                    if (PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        fileName2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), path);
                        // If a file with the same name and size already exists in Downloads, it is
                        // reused and the copy prompt is skipped. continue then moves on to the
                        // next URI in the loop.
                        if (fileName2.exists() && fileName2.length() == FileUtils.getFileSize(this, file) && fileName2.canRead()) {
                            // If loadContent throws here, continue is skipped and control falls
                            // through to the dialog, as if no copy existed.
                            try {
                                BookProduct b = ProductAdderTask.loadContent(fileName2.getAbsolutePath());
                                if (b != null && uris.size() == 1) {
                                    b.checkStorageAndOpen(this, null, null);
                                }
                                continue;
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // Both dialog buttons read this URI later from their callbacks, so read access
                    // is granted to this package first.
                    grantUriPermission(getPackageName(), file, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    MessageDialog dialog = new MessageDialog(this, getString(StringResourceIds.home_add_to_entries_title),
                            StringUtils.formatNamed(getString(StringResourceIds.home_add_to_entries_msg), path));

                    // The lambdas need an effectively final copy of path, because path was
                    // reassigned above.
                    String finalName = path;
                    // Yes copies the content into app storage through downloadContent; No adds an
                    // online entry that keeps pointing at the content URI.
                    dialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_yes, v -> onDownloadConfirmed(dialog, finalName, file, uris, v));
                    dialog.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.public_lbl_no, v -> addEntryFromUri(dialog, file, finalName, uris, v));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns true unless PackageManager throws NameNotFoundException for the package name, which
     * turns the default true into false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Compares the installed version code with the last server version stored in preferences. If
     * the two differ while a download is running, it only shows the waiting panel. Otherwise it
     * deletes leftover temp and APK files and then shows either release notes or an update dialog.
     */
    private void checkForUpdate() {
        AppPreferences prefs = AppPreferences.getInstance();
        int i = prefs.getVersionCode();
        int serverVersion = prefs.getServerLastVersion();
        if (i != serverVersion && UpdateFiles.isRunning()) {
            showUpdateWaiting();
        } else {
            File apkFile = UpdateFiles.getApkFile();
            File updateFile = UpdateFiles.getTempFile(false);
            if (updateFile.exists())
                //noinspection ResultOfMethodCallIgnored
                updateFile.delete();
            if (apkFile.exists())
                //noinspection ResultOfMethodCallIgnored
                apkFile.delete();
            // Release notes are considered when the device is offline or the server has nothing
            // newer; the update dialog needs both a connection and a higher server version.
            if (!NetworkUtils.isNetworkConnected() || serverVersion <= i) {
                // Notes appear once per newer installed version, because lastVersion is raised to
                // i at the end of this block.
                if (i > prefs.getLastVersion()) {
                    int lastVersion = prefs.getLastVersion();
                    StringBuilder msg = new StringBuilder();
                    // A line such as "ver:12:1.2.0" splits on ":" into ["ver","12","1.2.0"];
                    // temp[1] is compared as a code and temp[2] is shown in green. Reading stops
                    // at the first header at or below lastVersion, so headers must run newest
                    // first; for example, with lastVersion 11 and headers 13, 12, 11 only the 13
                    // and 12 sections are shown.
                    for (String line : getResources().getStringArray(ArrayIds.releaseNotes)) {
                        if (line.startsWith("ver:")) {
                            if (msg.length() > 0)
                                msg.append("<br/>\ufe0e");
                            String[] temp = line.split(":");
                            if (Integer.parseInt(temp[1]) <= lastVersion)
                                break;
                            msg.append(StringUtils.formatNamed("<font color=\"#52b65e\">{0}</font>\ufe0e", temp[2]));
                        } else if (!StringUtils.isEmpty(line)) {
                            if (msg.length() > 0)
                                msg.append("<br/>\ufe0e");
                            msg.append(StringUtils.formatNamed("  \u29bf {0}", line));
                        }
                    }
                    // On the first entry into the app the notes dialog is not shown, but
                    // lastVersion is still updated, so the notes do not appear later.
                    if (msg.length() > 0 && !prefs.isFirstEntryInApp())
                        PlayerApp.showConfirmDialog(this, 0, getString(StringResourceIds.public_lbl_release_notes), msg.toString());
                    prefs.setLastVersion(i);
                }
            } else {
                // A forced update changes the message and the button label, passes false as the
                // dialog's third argument and adds no negative button.
                boolean forceUpdate = prefs.isUpdateRequired();

                MessageDialog cfmDialog = new MessageDialog(this, getString(StringResourceIds.public_lbl_update),
                        getString(forceUpdate ?
                                StringResourceIds.player_cfm_update_alert_message_force :
                                StringResourceIds.player_cfm_update_alert_message), !forceUpdate);
                cfmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(forceUpdate ? StringResourceIds.public_lbl_confirm : StringResourceIds.public_lbl_yes), v -> onUpdateConfirmed(cfmDialog, v));
                if(!forceUpdate)
                    cfmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringResourceIds.public_lbl_no), v -> onUpdateCancelled(cfmDialog, v));
                // In both cases the dialog cannot be cancelled, so it closes only through its
                // buttons.
                cfmDialog.setCancelable(false);
                cfmDialog.show();
            }
        }
    }

    /**
     * Acts only on the first entry into the app and then clears that flag. The config arrives as a
     * JSON string inside data.config and is parsed a second time; last_url is opened unless it is
     * missing or expire_date is already past. openShopContent and the flag reset run right after
     * the request is sent, without waiting for the reply, and they also run when the device is
     * offline.
     */
    private void openLastUrl() {
        if (AppPreferences.getInstance().isFirstEntryInApp()) {
            if (NetworkUtils.isNetworkConnected()) {
                ApiRequests.fetchViewerConfig(null, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (!response.has("data") || !response.getJSONObject("data").has("config")) {
                                return;
                            }

                            JSONObject config = new JSONObject(response.getJSONObject("data").getString("config"));
                            if (!config.has("last_url")) {
                                return;
                            }

                            // expire_date is parsed with PlayerApp.dateFormat; a value it cannot
                            // parse throws ParseException, and nothing opens.
                            if (config.has("expire_date") && (PlayerApp.dateFormat.parse(config.getString("expire_date")).before(new Date()))) {
                                return;
                            }

                            String last_url = config.getString("last_url");
                            Uri uri = Uri.parse(last_url);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                            // Any "*" in the host resource is replaced with "/" before the
                            // substring test; matching URLs are limited to this package so that
                            // its own activities handle them.
                            if (last_url.contains(getBaseContext().getString(StringResourceIds.public_url_official_host).replace("*", "/"))) {
                                launchBrowser.setPackage(getPackageName());
                            }
                            try {
                                startActivity(launchBrowser);
                            } catch (ActivityNotFoundException e) {
                                // When no activity in this package handles the URL, it is retried
                                // without a package restriction. If that second start also
                                // fails, the URL is not opened.
                                launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(launchBrowser);
                                } catch (ActivityNotFoundException ignored) {
                                }
                                PlayerApp.logInfo("HOME_ACTIVITY", e.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                    }
                });
            }

            openShopContent();
            AppPreferences.getInstance().setFirstEntryInApp(false);
        }
        PlayerApp.doNothing();
    }

    /**
     * Copies a content URI into the app storage directory under the bare file name. Free space is
     * checked against the URI's size first. The copy runs through PlayerApp.runWithProgress with
     * copyStream as the work and onDownloadedFile as the follow-up; single decides whether the
     * result is opened.
     */
    private void downloadContent(String fileName, Uri uri, final boolean single)
            throws FileNotFoundException {
        if (FileUtils.hasSpaceFor(FileUtils.getFileSize(this, uri))) {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            File file = null;

            try {
                // getName drops any directory part, so "a/b.pdf" is stored as "b.pdf"; an existing
                // file with that name is deleted and recreated empty.
                file = new File(PlayerApp.getStorageDir(), new File(fileName).getName());
                if (file.exists())
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
                // deleteOnExit marks the copy for removal when the JVM exits normally.
                file.deleteOnExit();
            } catch (IOException e) {
                PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, fileName));
            }
            if (inputStream != null) {
                final File dest = file;
                // dest and inputStream are captured by both lambdas; dest is a final copy because
                // file was reassigned inside the try block.
                PlayerApp.runWithProgress(this, () -> copyStream(dest, inputStream, fileName), () -> onDownloadedFile(dest, single, fileName));
            } else {
                PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, fileName));
            }
        } else {
            PlayerApp.showLongToast(StringResourceIds.shop_err_not_free_space_for_download);
        }
    }

    /**
     * Sets click-to-hide and no arrow again before dismissing, undoing the settings that
     * showUpdateWaiting applied.
     */
    protected void hideUpdateHint() {
        hintView.setShowArrow(false);
        hintView.setClickToHide(true);

        hintView.dismiss();
    }

    /**
     * Shows the panel at once; 200 ms later the hint appears, anchored to updatePanel with an
     * arrow and with click-to-hide off, so it stays until hideUpdateHint.
     */
    protected void showUpdateWaiting() {
        updatePanel.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setShowArrow(true);
                hintView.setClickToHide(false);
                hintView.showHint(updatePanel, getString(StringResourceIds.player_msg_update_waiting));
            }
        }, 200);
    }

    /**
     * Copies in 4096-byte chunks; the > 0 test ends the loop when read returns -1 at end of
     * stream. An IOException shows a toast that names the file.
     */
    private static void copyStream(File file, InputStream readStream, String fileName) {
        try {
            OutputStream writeStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = readStream.read(buffer)) > 0)
                writeStream.write(buffer, 0, read);
            writeStream.close();
            readStream.close();
        } catch (IOException e) {
            PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, fileName));
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the current tab index as the default before teardown; this step is skipped if the
        // pager was never built.
        if (viewPager != null)
            AppPreferences.getInstance().setDefaultApp(viewPager.getCurrentItem());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // 4921 is the request code onClick uses for settings. A RESULT_OK from there clears user
        // data, resets the formats and posts recreate after 1 ms instead of calling it inside this
        // callback.
        switch (requestCode) {
            case 4921:
                AppPreferences.getInstance().clearUserData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileType.setFormats(null);
                        recreate();
                    }
                }, 1);
                break;
        }
    }

    /**
     * Requests viewer data only when no shop id is stored. A reply stores the shop id and the
     * currency's name, id and round digits, and then builds the pager. A network error still
     * builds the pager, but a JSONException from an incomplete reply only logs, and setupPager is
     * not called.
     */
    private void loadShopInfo() {
        if (AppPreferences.getInstance().getShopId().equals("")) {
            ApiRequests.fetchViewer(this, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject shop = response.getJSONObject("data").getJSONObject("shop");
                        AppPreferences.getInstance().setShopId(shop.getString("id"));

                        JSONObject shopCurrency = shop.getJSONObject("currency");

                        AppPreferences.getInstance().setCurrency(shopCurrency.getString("name"));
                        AppPreferences.getInstance().setCurrencyId(shopCurrency.getInt("id"));
                        AppPreferences.getInstance().setCurrencyRoundDigits(shopCurrency.getInt("round_digits"));

                        setupPager();
                    } catch (JSONException e) {
                        PlayerApp.logError("", e.getMessage(), e.fillInStackTrace());
                    }
                }

                @Override
                public void onError(int code, String errorMessage) {
                    setupPager();
                }
            });
        } else {
            setupPager();
        }
    }

    /**
     * Fetches the format list and maps each id to its name; for example, [{id:1,name:"PDF"}]
     * becomes {1:"PDF"} and is passed to FileType.setFormats. A network error or a JSONException
     * leaves the earlier formats in place.
     */
    private void loadCurrencies() {
        ContentApi.getFormats(null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jFormats = response.getJSONArray("data");
                    HashMap<Integer, String> payload = new HashMap<>();
                    for (int i = 0; i < jFormats.length(); i++) {
                        JSONObject jFormat = jFormats.getJSONObject(i);
                        payload.put(jFormat.getInt("id"), jFormat.getString("name"));
                    }
                    FileType.setFormats(payload);
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {

            }
        });
    }

    private void bindUpdateViews() {
        updatePanel = (RelativeLayout) findViewById(ViewIds.panelUpdate);
        updateImage = (ImageView) findViewById(ViewIds.imgUpdate);
        updateText = (TextView) findViewById(ViewIds.txtUpdate);
    }

    /**
     * Inflates the tab's custom view once and reuses it on later calls. When selected is false,
     * the tabColor indicator is set INVISIBLE, not GONE, so the layout keeps its space.
     */
    private void setTabView(int position, int iconResId, CharSequence title, boolean selected) {
        if (tabLayout == null) return;

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        View customView = tab.getCustomView();
        if (customView == null) {
            customView = getLayoutInflater().inflate(LayoutIds.tablayout_item, null);
            tab.setCustomView(customView);
        }

        ((ImageView) customView.findViewById(ViewIds.svg_image_tab_icon)).setImageResource(iconResId);
        ((TextView) customView.findViewById(ViewIds.txtTabTitle)).setText(title);
        customView.findViewById(ViewIds.tabColor).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Paging by swipe is turned off, so pages change only through the tabs or setCurrentItem. Tab
     * 2 is the start page: the loop gives it the selected icon and indicator, and the listener
     * swaps icons and indicator as the selection moves.
     */
    private void setupPager() {
        viewPager = (CustomViewPager) findViewById(ViewIds.viewPager);
        final SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(false);

        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

        // Selecting tab 2 happens before the loop, which styles that tab as selected to match.
        viewPager.setCurrentItem(2);

        for (int i = 0; i < pagerAdapter.getCount(); i++)
            setTabView(i, i == 2 ? pagerAdapter.getSelectedIcon(i) : pagerAdapter.getIcon(i), pagerAdapter.getPageTitle(i), i == 2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                setTabView(position, pagerAdapter.getSelectedIcon(position), pagerAdapter.getPageTitle(position), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                setTabView(position, pagerAdapter.getIcon(position), pagerAdapter.getPageTitle(position), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ArabicText.fixActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is attached only while the activity is in the foreground, so update events
        // never touch views of a paused screen.
        UpdateManager.getInstance().removeListener(downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes to messages 0, 1, 4 and 2, which are the cases that downloadListener handles.
        UpdateManager.getInstance().addListener(downloadListener, 0, 1, 4, 2);
    }

    /**
     * Any exception from downloadContent, including FileNotFoundException for a URI that cannot be
     * opened, becomes a toast with the URI's display name.
     */
    private void onDownloadConfirmed(MessageDialog dialog, String fileName, Uri file, ArrayList uris, View v) {
        dialog.dismiss();
        try {
            downloadContent(fileName, file, uris.size() == 1);
        } catch (Exception e) {
            PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, FileUtils.getDisplayName(this, file)));
        }
    }

    /**
     * Builds an online BookProduct that points at the content URI without copying it, after
     * checking through a file descriptor that its size is above zero. Order matters here:
     * contentId takes the book's id before setId replaces it with the negation of a random int,
     * and parentId then copies the new id. The book is opened only when exactly one URI was
     * shared.
     */
    private void addEntryFromUri(MessageDialog dialog, Uri file, String fileName, ArrayList uris, View v) {
        dialog.dismiss();
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(file, "r");
            if (parcelFileDescriptor.getStatSize() > 0) {
                parcelFileDescriptor.close();

                BookProduct book = new BookProduct();
                book.setContentType(file.toString());
                book.setTitle(FileUtils.getDisplayName(this, file));
                book.setContentId((int) book.getId());
                book.setSourceCode(getContentResolver().getType(file));
                book.setFormatId(FileType.fromFileName(fileName).getId());
                book.setId(-RandomUtils.randomInt(Integer.MAX_VALUE));
                book.setParentId(book.getId());
                book.setEncryptedKey("");
                book.setSource(BookProduct.SourceType.UnKnown);
                book.setOnline(true);

                if (uris.size() == 1) {
                    book.checkStorageAndOpen(this, null, null);
                }
            } else {
                PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, FileUtils.getDisplayName(this, file)));
            }
        } catch (IOException e) {
            PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, FileUtils.getDisplayName(this, file)));
        }
    }

    /**
     * Resets shortcuts, starts the update download and shows the waiting panel before it closes
     * the dialog.
     */
    private void onUpdateConfirmed(MessageDialog u, View v2) {
        ShortcutHelper.reset();
        UpdateFiles.start(this);
        showUpdateWaiting();
        u.dismiss();
    }

    private static void onUpdateCancelled(MessageDialog u, View v2) {
        u.dismiss();
    }

    /**
     * Follow-up to copyStream: it loads the copy only if the file exists, and opens it only when
     * single is true and loadContent returned a book. A load failure shows the file's path.
     */
    private void onDownloadedFile(File dest, boolean single, String fileName) {
        try {
            if (dest.exists()) {
                BookProduct b = ProductAdderTask.loadContent(dest.getAbsolutePath());
                if (b != null && single) {
                    b.checkStorageAndOpen(this, null, null);
                }
            } else {
                PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, fileName));
            }
        } catch (IOException e) {
            PlayerApp.showShortToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_file_format) + " " + dest.getAbsolutePath());
        }
    }

    /**
     * Handles UpdateManager messages. Message 0 shows the panel with an animated image and a
     * processing text; 1 shows a static image with UpdateFiles' progress text; 4 hides the panel
     * and the hint; 2 does the same and also deletes the temp update file. Every message returns
     * true, and updateImage is looked up again from the layout each time.
     */
    private final DataListener downloadListener = new DataListener() {
        @Override
        public boolean onEvent(int message, Object data) {
            switch (message) {
                case 0: {
                    updatePanel.setVisibility(View.VISIBLE);
                    updateImage = (ImageView) findViewById(ViewIds.imgUpdate);
                    updateImage.setImageResource(DrawableIds.app_download_anim);
                    // The cast requires the drawable set just above to be an AnimationDrawable;
                    // start() runs its frames.
                    AnimationDrawable animatedDrawable = (AnimationDrawable) updateImage.getDrawable();
                    animatedDrawable.start();
                    updateText.setText(ArabicText.toDisplayText(getString(StringResourceIds.player_msg_application_update_processing)));
                }
                break;
                case 1: {
                    // Unlike message 0, this case changes visibility only if the panel is GONE.
                    if (updatePanel.getVisibility() == View.GONE) {
                        updatePanel.setVisibility(View.VISIBLE);
                    }
                    updateImage = (ImageView) findViewById(ViewIds.imgUpdate);
                    updateImage.setImageResource(DrawableIds.app_download_light);
                    updateText.setText(UpdateFiles.getProgressText());
                }
                break;
                case 4: {
                    updatePanel.setVisibility(View.GONE);
                    hideUpdateHint();
                }
                break;
                case 2: {
                    updatePanel.setVisibility(View.GONE);
                    File updateFile = UpdateFiles.getTempFile(false);
                    if (updateFile.exists())
                        //noinspection ResultOfMethodCallIgnored
                        updateFile.delete();
                    hideUpdateHint();
                }
                break;
            }
            return true;
        }
    };

    /**
     * Orders and book code need a login; a logged-out user gets LoginActivity with request code 0
     * instead. Settings is started for a result with 4921, the code that onActivityResult checks.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ViewIds.btnDashboardContactUs) {
            startActivity(new Intent(HomeActivity.this, ContactUsActivity.class));
        } else if (v.getId() == ViewIds.btnDashboardNews) {
            startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
        } else if (v.getId() == ViewIds.btnDownloadManager) {
            startActivity(new Intent(HomeActivity.this, DownloadsActivity.class));
        } else if (v.getId() == ViewIds.btnOrders) {
            if (UserSession.isLoggedOut())
                openLogin(0);
            else
                startActivity(new Intent(HomeActivity.this, OrderActivity.class));
        } else if (v.getId() == ViewIds.btnBookCode) {
            if (UserSession.isLoggedOut())
                openLogin(0);
            else {
                Intent intent = new Intent(HomeActivity.this, BasketActivity.class);
                intent.setAction("BookCode");
                startActivity(intent);
            }
        } else if (v.getId() == ViewIds.btnSettings) {
            startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), 4921);
        } else if (v.getId() == ViewIds.btnSend) {
            shareApp();
        } else if (v.getId() == ViewIds.btnAbout) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (v.getId() == ViewIds.btnLogout) {
            new LogoutDialog(this).show();
        }
    }

    /**
     * Depending on the stored first referrer, shares either a text message with a store link or
     * the installed APK itself.
     */
    private void shareApp() {
        Intent shareIntent;
        if ("Cafebazaar.ir".equals(AppPreferences.getInstance().getFirstReferrer())) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringResourceIds.public_app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "لینک دانلود "
                    + getString(StringResourceIds.public_app_name) + " در :\n\nhttps://play.google.com/store/apps/details?id="
                    + getPackageName() + "\n\nنصب کن لطفا!");
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> files = new ArrayList<Uri>();

            shareIntent.setType("application/vnd.android.package-archive");
            File originalApk = new File(getPackageCodePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File tempFile = new File(PlayerApp.getAppCacheDir(), "shared_app.apk");
                try {
                    FileChannel src = new FileInputStream(originalApk).getChannel();
                    FileChannel dst = new FileOutputStream(tempFile).getChannel();
                    // transferFrom copies src.size() bytes starting at position 0 of the
                    // destination, so the whole APK is copied.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } catch (FileNotFoundException e) {
                    PlayerApp.logError("HOME_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                } catch (IOException e) {
                    PlayerApp.logError("HOME_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                } catch (IllegalArgumentException e) {
                    PlayerApp.logError("HOME_ACTIVITY", e.getMessage(), e.fillInStackTrace());
                }
                files.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile));
            } else {
                files.add(Uri.fromFile(originalApk));
            }
            // Receivers get read access to the shared URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        this.startActivity(Intent.createChooser(shareIntent, getString(StringResourceIds.player_lbl_send_app)));
    }

    /**
     * Leaving takes two presses within 2000 ms, and a first press on any tab other than 2 only
     * returns to tab 2. On the second press a rating dialog may appear, if not yet answered, for
     * one specific package when a given store app is installed; closing that dialog in any way
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            AppPreferences prefs = AppPreferences.getInstance();
            if (!prefs.isScoredBefore()
                    && getPackageName().equals("org.example.reader")
                    && isPackageInstalled("com.farsitel.bazaar")) {
                final MessageDialog dialog = new MessageDialog(
                        this,
                        getString(StringResourceIds.home_score_title),
                        getString(StringResourceIds.home_score_msg)
                );

                dialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        getString(StringResourceIds.home_score_positive_button),
                        v -> {
                            Intent intent =
                                    new Intent(Intent.ACTION_EDIT,
                                            Uri.parse(StringUtils.formatNamed("bazaar://details?id={0}", getPackageName())));

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                                // The answer is recorded only after the store activity starts; if
                                // it fails to start, a toast appears and the prompt can appear
                                // again.
                                prefs.setScoredBefore();
                            } catch (Exception e) {
                                PlayerApp.showShortToast(StringUtils.formatResourcePairs(StringResourceIds.player_err_market_not_installed, ""));
                            }
                            dialog.dismiss();
                        });

                dialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        getString(StringResourceIds.home_score_negative_button),
                        v -> {
                            // Declining also marks the prompt as answered; the neutral button does
                            // not, so the dialog returns on a later exit.
                            prefs.setScoredBefore();
                            dialog.dismiss();
                        });

                dialog.setButton(
                        DialogInterface.BUTTON_NEUTRAL,
                        getString(StringResourceIds.home_score_neutral_button),
                        v -> {
                            dialog.dismiss();
                        });

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                // Every button dismisses the dialog, and so does a touch outside or a cancel, so
                // each path ends in finish().
                dialog.setOnDismissListener(dialog1 -> finish());
                dialog.show();
            } else {
                super.onBackPressed();
            }
            return;
        }

        if (viewPager != null && viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2);
        } else {
            backPressedOnce = true;
            PlayerApp.showShortToast("برای خروج دکمه بازگشت را مجددا لمس کنید");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Applies the same action filter as onCreate to intents delivered to the running instance.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                Intent.ACTION_SEND.equals(intent.getAction()) ||
                Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            handleIncomingIntent(intent);
        }
    }

    /**
     * Startable callbacks that show and dismiss a wait progress dialog.
     */
    @Override
    public void start() {
        PlayerApp.showProgressDialog(this, getString(StringResourceIds.public_lbl_wait));
    }

    @Override
    public void stop() {
        PlayerApp.dismissProgressDialog(this);
    }

    /**
     * resultCode is used as the request code; with 0, the switch in onActivityResult ignores the
     * result.
     */
    private void openLogin(int resultCode) {
        startActivityForResult(new Intent(this, LoginActivity.class), resultCode);
    }

    private void openShopContent() {
        if (contentId <= 0) {
            return;
        }

        Intent intent = new Intent(this, ShopContentDetailActivity.class);
        intent.putExtra("contentId", contentId);
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        // CLEAR_TOP makes an instance of the detail activity already in the task come forward,
        // closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs only on API 33 (TIRAMISU) and later, where POST_NOTIFICATIONS is a runtime permission,
     * and only when it is not yet granted.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !PermissionHelper.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            List<PermissionRequest> permissions = new ArrayList<>();
            permissions.add(new PermissionRequest(Manifest.permission.POST_NOTIFICATIONS, false));
            PermissionHelper.requestPermissions(this, permissions, new PermissionCallbackImpl(this));
        }
    }
}
