package com.taldedor.player.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leaving Home: the second back press exits. The Bazaar rating prompt is kept, as the code has it,
 * for the package "org.example.reader" only, so this app exits without it even with Bazaar
 * installed and no rating given.
 */
public class RateOnExitTest extends ServerTest {
    @Test
    public void theSecondBackPressExitsWithoutAskingThisPackageForARating() {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home.getPackageManager()).installPackage(bazaar);
        settle();
        assertFalse(AppPreferences.getInstance().isScoredBefore());
        shadowOf(home).clearNextStartedActivities();

        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
