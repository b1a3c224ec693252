package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.res.ViewIds;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Product details (J6): a product tile's intent opens the product the server holds. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start(18765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runRequestsInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setPaused(true);
    }

    static ShopContentDetailActivity open(int contentId) {
        Intent tile = new Intent().putExtra("contentId", contentId);
        ShopContentDetailActivity a = Robolectric.buildActivity(ShopContentDetailActivity.class, tile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void tileOpensTheProductFromTheServer() {
        ShopContentDetailActivity a = open(1);
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.lytScroll).getVisibility());
        assertEquals("The Silent Desert", ((TextView) a.findViewById(ViewIds.txtContentName)).getText().toString());
    }
}
