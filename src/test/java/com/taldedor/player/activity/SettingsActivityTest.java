/*
 * Builds Home, follows its settings button to the settings activity, picks English from the
 * language dialog and hands the settings result back to Home by hand. It then checks that Home
 * cleared the shop id and the first referrer and recreated itself left to right. Finally it
 * restores the stored language, because the preferences singleton persists beyond this test.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.res.ViewIds;

import com.taldedor.player.AppLanguage;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Settings: choosing another language stores it and reports RESULT_OK to Home, which forgets the user data and builds itself again. */
public class SettingsActivityTest extends ServerTest {
    @Test
    public void anotherLanguageRebuildsHomeInItsDirection() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Fifty milliseconds on the main looper let Home's startup work run before it is
        // inspected.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        HomeActivity home = controller.get();
        // The starting language lays Home out right to left, and the switch to English must
        // reverse this.
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getResources().getConfiguration().getLayoutDirection());
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(ViewIds.btnSettings).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // A referrer is stored now so that its loss later shows Home forgot the user data.
        AppPreferences.getInstance().setFirstReferrer("Cafebazaar.ir");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        settings.findViewById(ViewIds.lytChangeLanguage).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(ViewIds.lstLang);
        // The test takes the dialog rows to follow the enum's order, so the ordinal serves as both
        // the position and the id of the English row.
        int english = AppLanguage.en.ordinal();
        AppLanguage before = AppPreferences.getInstance().getAppLanguage();
        assertNotEquals(AppLanguage.en, before);
        languages.performItemClick(languages.getChildAt(english), english, english);
        assertEquals(AppLanguage.en, AppPreferences.getInstance().getAppLanguage());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Robolectric delivers no result on its own, so Home receives the settings result through
        // its shadow, with the same intent it started.
        shadowOf(home).receiveResult(next, shadowOf(settings).getResultCode(), null);
        assertEquals("", AppPreferences.getInstance().getShopId());
        assertNotEquals("Cafebazaar.ir", AppPreferences.getInstance().getFirstReferrer());
        // Robolectric's recreate ends by giving the new window focus, which fails on its missing
        // view root after the new Home is created, resumed and shown.
        for (int i = 0; i < 5 && controller.get() == home; i++) {
            // Each pass settles the looper and swallows the focus failure. The loop stops once the
            // controller holds the new Home, or after five passes.
            try {
                settle();
            } catch (NullPointerException windowFocus) {
                // the new Home is in place
            }
        }
        // The controller now holds a different, freshly created Home, and the old one has been
        // destroyed.
        assertNotSame(home, controller.get());
        assertTrue(home.isDestroyed());
        assertEquals(View.LAYOUT_DIRECTION_LTR, controller.get().getResources().getConfiguration().getLayoutDirection());
        // The preferences singleton outlasts this test's application.
        AppPreferences.getInstance().setAppLanguage(before);
    }
}
