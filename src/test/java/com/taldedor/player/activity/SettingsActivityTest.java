package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** Settings: choosing another language stores it and reports RESULT_OK to Home. */
public class SettingsActivityTest extends ServerTest {
    @Test
    public void choosingAnotherLanguageReportsTheChange() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        AppLanguage before = AppPreferences.getInstance().getAppLanguage();
        settings.findViewById(ViewIds.lytChangeLanguage).performClick();

        ListView languages = ShadowDialog.getLatestDialog().findViewById(ViewIds.lstLang);
        int arabic = AppLanguage.ar.ordinal();
        assertTrue(before != AppLanguage.ar);
        languages.performItemClick(languages.getChildAt(arabic), arabic, arabic);

        assertEquals(AppLanguage.ar, AppPreferences.getInstance().getAppLanguage());
        assertTrue(AppPreferences.getInstance().isRightToLeft());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    /**
     * Home, told by settings of a change, forgets the viewer, shop and referrer before it builds
     * itself again (the rebuild itself Robolectric cannot run: its controller's recreate finds no
     * view root for the new window).
     */
    @Test
    public void homeForgetsTheUserDataAfterAChange() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(ViewIds.btnSettings).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        AppPreferences.getInstance().setFirstReferrer("Cafebazaar.ir");

        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("", AppPreferences.getInstance().getShopId());
        assertNotEquals("Cafebazaar.ir", AppPreferences.getInstance().getFirstReferrer());
    }
}
