/*
 * Shows one stored notification, chosen by the notification_id argument. onCreateView can shrink
 * the layout into a dialog-sized box. It then loads the notice from NotificationDao, marks an
 * unseen notice as seen, refreshes the badge and runs the server sync. Finally it shows the
 * subject and displays the body in one of three ways: opening a leading link, plain text in a
 * TextView, or HTML in a WebView. Link taps on the direct-link path and inside the WebView go
 * through the same WebViewClient. It prefers this app for the official host and falls back to any
 * app that handles the link.
 */
package com.taldedor.player.activity.fragment;

import events.BadgeManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;

import app.dao.NotificationDao;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Notice;
import app.util.ArabicText;
import app.util.DisplayUtils;

public class NotificationContentFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private WebView webView;
    private TextView bodyText;
    private TextView titleView;
    private ImageView backButton;
    private View bodyLayout;

    private void initViews() {
        View _backBtn = rootView.findViewById(ViewIds.btnBack);
        if (_backBtn != null) {
            backButton = (ImageView) _backBtn;
            backButton.setOnClickListener(this);
            // In right-to-left mode the back arrow is turned to point the other way.
            if (AppPreferences.getInstance().isRightToLeft()) {
                backButton.setRotation(180);
            }
        }

        titleView = rootView.findViewById(ViewIds.txtActionBar);
        webView = rootView.findViewById(ViewIds.wbvBody);
        bodyText = rootView.findViewById(ViewIds.txtBody);
        bodyLayout = rootView.findViewById(ViewIds.lytBody);
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Always returns true, so the WebView never loads a link itself; every link becomes an
            // ACTION_VIEW intent instead.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent _intent = new Intent(Intent.ACTION_VIEW, uri);
                // Links to the official host are handled by this app
                if (isOfficialHost(uri)) {
                    // Restricted to this package, the intent resolves only to this app's own
                    // activities; if none handles it, ActivityNotFoundException leads to the
                    // unrestricted retry below.
                    _intent.setPackage(getActivity().getPackageName());
                }
                try {
                    startActivity(_intent);
                } catch (ActivityNotFoundException e) {
                    Intent _browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(_browserIntent);
                    } catch (ActivityNotFoundException ee) {
                        PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, uri.toString()));
                    }
                    // Logged whenever the first intent fails, whether or not the fallback then
                    // succeeded.
                    PlayerApp.logInfo("NOTIFICATION_CONTENT_FRAGMENT", e.getMessage());
                }
                return true;
            }
        };
    }

    /**
     * Example: a resource value of *.example.com becomes .example.com, then example.com once the
     * leading dots are stripped. Hosts example.com and news.example.com match, but badexample.com
     * does not, because a subdomain match needs the dot. Comparison ignores case. A URI without a
     * host, or an empty official value, never matches.
     */
    private boolean isOfficialHost(Uri uri) {
        String _host = uri.getHost();
        String _official = getActivity().getString(StringResourceIds.public_url_official_host).replace("*", "");
        while (_official.startsWith(".")) {
            _official = _official.substring(1);
        }
        if (_host == null || _official.isEmpty()) {
            return false;
        }
        _host = _host.toLowerCase();
        _official = _official.toLowerCase();
        return _host.equals(_official) || _host.endsWith("." + _official);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (view == backButton) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        if (viewGroup == null) {
            return null;
        }

        boolean isDialog = false;
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // The flag is cleared on the intent after reading, so a later fragment created from
            // the same intent opens in normal mode.
            isDialog = intent.getBooleanExtra("dialogMode", false);
            intent.putExtra("dialogMode", false);
        }

        rootView = layoutInflater.inflate(LayoutIds.frg_notification_content, viewGroup, false);

        if (isDialog) {
            rootView.findViewById(ViewIds.lytMain).setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.transparent));

            // Size the box relative to the screen, leaving out the title bar height
            ViewGroup.LayoutParams param = rootView.findViewById(ViewIds.lytBox).getLayoutParams();
            int screenWidth = DisplayUtils.getScreenWidth();
            int screenHeight = DisplayUtils.getScreenHeight();


            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            View view = window.getDecorView();
            view.getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;
            int contentViewTop =
                    window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            // The visible frame's top is the status bar height, so the title bar height is the
            // rest of the gap above the content view.
            int titleBarHeight = contentViewTop - statusBarHeight;

            // Example: a portrait 1080 by 1920 screen with a title bar of 0 gives a box of 864 by
            // 1344; a landscape 1920 by 1080 screen gives 960 by 972.
            if (screenWidth < screenHeight) {
                param.width = (int) (screenWidth * 0.8);
                param.height = (int) ((screenHeight - titleBarHeight) * 0.7);
            } else {
                param.width = (int) (screenWidth * .5);
                param.height = (int) ((screenHeight - titleBarHeight) * 0.9);
            }
        }

        initViews();

        Bundle _args = getArguments();
        // A missing argument or an id of 0 closes the screen but still returns the inflated view.
        if (_args == null || _args.getInt("notification_id") == 0) {
            activity.onBackPressed();
            ArabicText.fixView(rootView);
            return rootView;
        }

        final int _messageId = _args.getInt("notification_id");
        NotificationDao _dao = new NotificationDao();
        Notice _notice = _dao.getMessage(_messageId);
        if (_notice != null) {
            // Only a notice in state 0 is moved to state 2 and saved, so the badge refresh and
            // sync run only while it was in that state.
            if (_notice.getState() == 0) {
                _notice.setState(2);
                _dao.updateMessage(_notice);
                BadgeManager.getInstance().refresh(0);

                NotificationReceiver.syncNotifications(_notice.getMessageId());
            }
            titleView.setText(_notice.getSubject());

            String _createDate = _notice.getCreateDate();
            if (_createDate != null && _createDate.contains("-")) {
                ArabicText.formatParsedDate(_createDate);
            }

            String _body = _notice.getBody();

            // Both body views are hidden first, so that only the branch chosen below makes one of
            // them visible.
            webView.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            if (_body != null) {
                WebViewClient _webClient = createWebViewClient();
                // A body starting with a link opens its first line; plain text is shown as text, anything else as HTML
                if (_body.startsWith("http")) {
                    activity.onBackPressed();
                    // Example: a body made of a link, a newline and then some text keeps only the
                    // link line.
                    if (_body.contains("\n")) {
                        _body = _body.substring(0, _body.indexOf("\n"));
                    }
                    _webClient.shouldOverrideUrlLoading(webView, _body);
                } else if (_body.trim().equals(StringUtils.stripHtml(_body).trim())) {
                    bodyLayout.setVisibility(View.VISIBLE);
                    bodyText.setText(_body);
                    ArabicText.fixView(bodyText);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    webView.setWebViewClient(_webClient);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(false);
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    // With the asset folder as base URL, relative references resolve against the
                    // app's assets, while the file-access settings above stay off.
                    webView.loadDataWithBaseURL("file:///android_asset/", _body, "text/html", "UTF-8", "");
                }
            }
        }

        ArabicText.fixView(rootView);
        return rootView;
    }
}
