/*
 * Checks how NotificationActivity shows a pushed notice's body in three ways. HTML loads into the
 * page WebView, and a body that starts with a link starts a VIEW intent for it. A popup notice
 * starts the activity in dialog mode on a transparent background. Each notice arrives through the
 * messaging service in push, and tap opens the screen from the system notification's content
 * intent.
 */
package com.taldedor.player.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.notify.NotificationId;
import app.res.ViewIds;

import com.google.firebase.messaging.RemoteMessage;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.NotificationActivity;
import com.taldedor.player.notify.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A notice's body as the user opens it: HTML in the page view, a link in the browser, a popup as a dialog. */
public class NotificationContentTest extends ServerTest {
    private Context app;

    /** WorkManager runs work inline on this application, set up as NotificationBackgroundTest does. */
    @Before
    public void startWorkManager() {
        // The shared helper runs work inline and registers the message sound with Robolectric's
        // media player, so a push's work finishes inside the call.
        app = NotificationBackgroundTest.startInlineWorkManager();
    }

    /**
     * Every push sends is_popup as the text true or false.
     */
    private void push(int id, String subject, String body, boolean popup) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("public")
                .addData("id", String.valueOf(id)).addData("subject", subject).addData("body", body).addData("is_popup", String.valueOf(popup)).build());
        settle();
    }

    /** The user taps the system notification. */
    private NotificationActivity tap() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call reads whatever notification holds the NEW_MESSAGES id now, so after a later
        // push it opens that newer notice.
        Intent tap = shadowOf(shadowOf(manager).getNotification(NotificationId.NEW_MESSAGES.getId()).contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        settle();
        return screen;
    }

    @Test
    public void htmlShowsInThePageALinkOpensAndAPopupIsADialog() {
        push(911, "Recipe", "<p>Mint <b>tea</b> for two</p>", false);
        WebView page = tap().findViewById(ViewIds.wbvBody);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("<p>Mint <b>tea</b> for two</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        push(912, "Outside offer", "https://example.org/offer\nSee you there.", false);
        Intent link = shadowOf(tap()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/offer", link.getDataString());

        push(913, "Flash sale", "Half price today.", true);
        // A popup is expected to start its activity with no tap, so the started intent is read
        // from the application's shadow.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(popup.getBooleanExtra("dialogMode", false));
        NotificationActivity dialog = Robolectric.buildActivity(NotificationActivity.class, popup).setup().get();
        settle();
        // The cast fails if dialog mode gives the main layout any background other than a
        // ColorDrawable.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialog.findViewById(ViewIds.lytMain).getBackground()).getColor());
        assertEquals("Half price today.", ((TextView) dialog.findViewById(ViewIds.txtBody)).getText().toString());
    }
}
