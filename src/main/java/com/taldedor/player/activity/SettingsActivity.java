/*
 * Shows the settings screen and writes each change straight to the AppPreferences singleton.
 * onCreate restores the result flag from the intent, then initViews binds the widgets and
 * updateViews copies the current preference values into them. Clicks are dispatched by view id to
 * two choice dialogs (language, country) and two toggles (notifications, external storage). A
 * language or country change sets RESULT_OK, stores the flag as an intent extra and recreates the
 * activity, so the rebuilt instance reads the flag back in onCreate and reports the same result.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ChooseItemsDialog;
import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.FileUtils;
import app.util.UserSession;

import com.taldedor.player.AppLanguage;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.CountryCode;
import com.taldedor.player.PlayerApp;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

public class SettingsActivity extends AvaaActivity {
    /**
     * Set once a language or country pick differs from the old value; it is carried across
     * recreate() through the "changeStatus" intent extra.
     */
    protected boolean statusChanged = false;
    private TextView languageText, countryText;
    private CheckBox showPublicNotificationsCheck, defaultRouteCheck;
    private LinearLayout defaultRouteLayout;
    private ImageView backButton;
    private View externalButtonDivider;

    private void showCountryDialog() {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        // The old value is captured before the dialog opens, so the callback compares it with the
        // value just saved; picking the same row leaves statusChanged, the result and the screen
        // untouched.
        final CountryCode oldCountry = appPreferences.getAppCountry();
        // The initial selection is the current country's ordinal, so ArrayIds.countryTitles must
        // be ordered like CountryCode.
        new ChooseItemsDialog(this, StringResourceIds.player_lbl_choose_country, ArrayIds.countryTitles,
                oldCountry.ordinal(), (parent, view, position, id) -> {
            AppPreferences.getInstance().setAppCountry(CountryCode.fromOrdinal(position));
            if (!oldCountry.equals(appPreferences.getAppCountry())) {
                statusChanged = true;
                // Result and extra are set before recreate() so the rebuilt instance, which reads
                // the extra in onCreate, reports the same RESULT_OK.
                setResult(Activity.RESULT_OK);
                getIntent().putExtra("changeStatus", statusChanged);
                recreate();
            }
        }
        ).show();
    }

    /**
     * Works like showCountryDialog, but for AppLanguage and languageTitles.
     */
    private void showLanguageDialog() {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        final AppLanguage appLanguage = appPreferences.getAppLanguage();
        new ChooseItemsDialog(this, StringResourceIds.player_lbl_choose_language, ArrayIds.languageTitles,
                appLanguage.ordinal(), (parent, view, position, id) -> {
            AppPreferences.getInstance().setAppLanguage(AppLanguage.fromOrdinal(position));
            if (!appLanguage.equals(appPreferences.getAppLanguage())) {
                statusChanged = true;
                setResult(Activity.RESULT_OK);
                getIntent().putExtra("changeStatus", statusChanged);
                recreate();
            }
        }
        ).show();
    }

    private void toggleNotifications() {
        // Flips the stored flag rather than the checkbox state, then makes the checkbox match, so
        // the two cannot drift apart.
        boolean checked = !AppPreferences.getInstance().isShowPublicNotifications();
        showPublicNotificationsCheck.setChecked(checked);
        AppPreferences.getInstance().setShowPublicNotifications(checked);
        // The analytics profile is updated only for a logged-in user; the user id is set first so
        // the notificationsEnabled attribute is attached to that profile.
        if (!UserSession.isLoggedOut()) {
            UserProfile profile = UserProfile.newBuilder()
                    .apply(Attribute.notificationsEnabled().withValue(checked)).build();
            AppMetrica.setUserProfileID(UserSession.getUserId());
            AppMetrica.reportUserProfile(profile);
        }
    }

    private void initViews() {
        showPublicNotificationsCheck = (CheckBox) findViewById(ViewIds.chkShowPublicNotifications);
        languageText = (TextView) findViewById(ViewIds.txtLanguage);
        countryText = (TextView) findViewById(ViewIds.txtCountry);
        defaultRouteCheck = (CheckBox) findViewById(ViewIds.check_default_route_status);
        defaultRouteLayout = (LinearLayout) findViewById(ViewIds.default_route_layout);
        externalButtonDivider = findViewById(ViewIds.external_button_divider);
        backButton = findViewById(ViewIds.btnBack);
        // In right-to-left layouts the back arrow is turned to point the other way.
        if (AppPreferences.getInstance().isRightToLeft()) {
            backButton.setRotation(180f);
        }
        // The whole activity gets one font first, then the title subtree gets another, so the
        // title's font wins.
        ArabicText.fixActivityWithFont(this, "IRANSansMobile.ttf");
        ArabicText.fixViewTree(findViewById(ViewIds.txtSettingsTitle), "IRANYekanMobileMedium.ttf");
    }

    private void updateViews() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The external-storage row and its divider are shown only when an external SD card is
        // found.
        if (FileUtils.findExternalSdCard() == null) {
            defaultRouteLayout.setVisibility(View.GONE);
            externalButtonDivider.setVisibility(View.GONE);
        } else {
            defaultRouteLayout.setVisibility(View.VISIBLE);
            externalButtonDivider.setVisibility(View.VISIBLE);
        }
        showPublicNotificationsCheck.setChecked(appPreferences.isShowPublicNotifications());
        defaultRouteCheck.setChecked(appPreferences.isUseExternalMemory());
        // Indexed by enum ordinal: e.g. the AppLanguage constant with ordinal 2 shows the third
        // entry of languageTitles.
        languageText.setText(getResources().getStringArray(ArrayIds.languageTitles)
                [appPreferences.getAppLanguage().ordinal()]);
        countryText.setText(getResources().getStringArray(ArrayIds.countryTitles)
                [appPreferences.getAppCountry().ordinal()]);
    }

    private void toggleDefaultRoute() {
        // Unchecking is always allowed; checking succeeds only while an external SD card is found,
        // otherwise the box stays unchecked.
        if (defaultRouteCheck.isChecked()) {
            defaultRouteCheck.setChecked(false);
        } else {
            if (FileUtils.findExternalSdCard() != null) {
                defaultRouteCheck.setChecked(true);
            }
        }
        // Saved from the box's final state, so the preference is false whenever no card was found.
        AppPreferences.getInstance().setUseExternalMemory(defaultRouteCheck.isChecked());
        // Runs after every toggle, even when the box state did not change.
        PlayerApp.setStorageDir(null);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first for every id; the ids below are then checked as
        // well.
        super.onClick(v);
        if (v.getId() == ViewIds.lytChangeLanguage) {
            showLanguageDialog();
        } else if (v.getId() == ViewIds.lytChangeCountry) {
            showCountryDialog();
        } else if (v.getId() == ViewIds.lytShowPublicNotifications) {
            toggleNotifications();
        } else if (v.getId() == ViewIds.default_route_layout) {
            toggleDefaultRoute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_settings);
        // Only when the intent carries "changeStatus" is a result set here: true gives RESULT_OK,
        // false gives RESULT_CANCELED.
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("changeStatus")) {
            statusChanged = getIntent().getExtras().getBoolean("changeStatus");
            setResult(statusChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
        // initViews must run before updateViews, which uses the fields it assigns.
        initViews();
        updateViews();
    }
}
