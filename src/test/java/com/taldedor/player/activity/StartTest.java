package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.ServerTest;

import app.res.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The program's start: the launcher activity leads to Home, whose showcase shows the bands the
 * server computes. The signature check ends the process five seconds into the main looper's
 * clock, so the clock is moved by hand and frames only when it moves.
 */
public class StartTest extends ServerTest {
    /** These screens run their frames as the clock moves. */
    @Before
    public void runFrames() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void splashOpensHomeWhoseShowcaseShowsTheBands() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // One second reaches Home and stays short of the five seconds at which the signature check
        // ends the process.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Paused again for Home, so frames run only as idleMainLooper moves the clock below.
        ShadowChoreographer.setPaused(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Ten steps of 50 ms make 500 ms. That lets replies and frames alternate while staying far
        // from the five-second limit.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        RecyclerView bands = (RecyclerView) home.findViewById(ViewIds.lstBands);
        assertTrue(bands.getAdapter().getItemCount() > 0);
    }
}
