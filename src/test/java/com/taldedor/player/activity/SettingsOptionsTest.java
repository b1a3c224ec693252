/*
 * Runs the settings activity under Robolectric's runner alone, with a bitmap shadow and no test
 * server, and changes three settings through their rows. Each test reads the preferences singleton
 * directly before and after the clicks. Results therefore depend on what that singleton holds when
 * the test starts, not on fixed values.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.res.ViewIds;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.CountryCode;
import com.taldedor.player.ShadowAlpha8Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the country, the public notifications and storage on an SD card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlpha8Bitmap.class)
public class SettingsOptionsTest {
    @Test
    public void choosingAnotherCountryReportsTheChange() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The target always differs from the current country: DE, or FR when DE is already chosen.
        CountryCode other = AppPreferences.getInstance().getAppCountry() == CountryCode.DE ? CountryCode.FR : CountryCode.DE;
        controller.get().findViewById(ViewIds.lytChangeCountry).performClick();

        // The country dialog reuses the list id of the language dialog.
        ListView countries = ShadowDialog.getLatestDialog().findViewById(ViewIds.lstLang);
        // No row view is passed. The position and id are the enum ordinal, so the list is taken to
        // follow the enum's order.
        countries.performItemClick(null, other.ordinal(), other.ordinal());

        assertEquals(other, AppPreferences.getInstance().getAppCountry());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void theNotificationsRowTurnsPublicNotificationsOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox check = settings.findViewById(ViewIds.chkShowPublicNotifications);
        boolean before = AppPreferences.getInstance().isShowPublicNotifications();
        assertEquals(before, check.isChecked());

        // Clicking the row, not the box, flips both the stored flag and the box. The second click
        // restores the starting value, leaving the singleton as it was found.
        settings.findViewById(ViewIds.lytShowPublicNotifications).performClick();
        assertEquals(!before, AppPreferences.getInstance().isShowPublicNotifications());
        assertEquals(!before, check.isChecked());
        settings.findViewById(ViewIds.lytShowPublicNotifications).performClick();
        assertEquals(before, AppPreferences.getInstance().isShowPublicNotifications());
    }

    /** Robolectric's host lists no removable card (its getExternalFilesDirs has one entry), so the card path is not reached here. */
    @Test
    public void withoutAnSdCardStorageStaysOnTheDevice() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With a single storage entry the row is hidden. Clicking it anyway changes neither the
        // box nor the stored choice.
        assertEquals(View.GONE, settings.findViewById(ViewIds.default_route_layout).getVisibility());
        settings.findViewById(ViewIds.default_route_layout).performClick();
        assertFalse(((CheckBox) settings.findViewById(ViewIds.check_default_route_status)).isChecked());
        assertFalse(AppPreferences.getInstance().isUseExternalMemory());
    }
}
