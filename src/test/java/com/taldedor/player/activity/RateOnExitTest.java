/*
 * Checks the exit path from Home: two back presses, with a rating dialog shown in between only
 * when the Bazaar package is installed and the stored preference says no rating was given yet.
 * Each test resets the preferences, opens Home through openHome and reads the dialog through
 * pressBackTwice. The first test then opens a second Home to prove that the remembered rating
 * stops the question.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.res.ViewIds;

/**
 * Leaving Home: the second back press exits. With Bazaar installed and no rating given, it first asks
 * for a rating in Bazaar; rating (or "never") is remembered, so later exits no longer ask.
 */
public class RateOnExitTest extends ServerTest {
    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // Drops whatever Home started while opening, so getNextStartedActivity later returns only
        // what the back presses started, or null.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Presses back twice and returns the dialog shown last, or null when none was shown. */
    private Dialog pressBackTwice(HomeActivity home) {
        Dialog before = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog persists across calls, so an unchanged object means the presses showed
        // none. The null result relies on this identity check.
        return latest == before ? null : latest;
    }

    @Test
    public void withBazaarTheSecondBackPressAsksForARatingOnce() throws Exception {
        BasketTest.freshPreferences();
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        HomeActivity home = openHome();
        // The package is installed after Home is built, so the check for Bazaar runs when back is
        // pressed, not when Home starts.
        shadowOf(home.getPackageManager()).installPackage(bazaar);
        assertFalse(AppPreferences.getInstance().isScoredBefore());

        Dialog rate = pressBackTwice(home);
        assertTrue(rate.isShowing());
        assertFalse(home.isFinishing());
        rate.findViewById(ViewIds.btnPositive).performClick();
        settle();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, market.getAction());
        assertEquals("bazaar://details?id=org.example.reader", market.getDataString());
        assertTrue(AppPreferences.getInstance().isScoredBefore());
        assertTrue(home.isFinishing());

        HomeActivity again = openHome();
        // A second Home reads the remembered rating: no dialog, an immediate exit and no activity
        // started.
        assertNull(pressBackTwice(again));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withoutBazaarTheSecondBackPressExitsWithoutAsking() throws Exception {
        BasketTest.freshPreferences();
        HomeActivity home = openHome();
        assertFalse(AppPreferences.getInstance().isScoredBefore());
        assertNull(pressBackTwice(home));
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
