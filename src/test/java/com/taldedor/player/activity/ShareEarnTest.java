/*
 * Covers share and earn against the test server. It checks the share screen built from a share
 * item, the broadcast receiver that turns the chooser's report into a share record, and the
 * revenue screen that reads the server's install and sale figures. The start helper builds the
 * share screen as the host would. The revenue tests first create attribution records through the
 * app's own API calls, then open the revenue screen, switching the session to the sharer where
 * needed.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import app.api.ContentApi;
import app.api.UserService;
import app.dialog.ProfileDialog;
import app.util.ArabicText;
import app.util.UserSession;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.R;
import com.taldedor.player.ServerTest;
import com.taldedor.player.data_access.structure.ShareItem;
import com.taldedor.player.receivers.ShareIntentReceiver;
import com.taldedor.player.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share and earn: the share screen started as the host starts it, with a share item. */
public class ShareEarnTest extends ServerTest {
    private static ShareActivity start() {
        ShareItem item = new ShareItem(3, "55", "", "The Garden", "A book about gardens.", false);
        // The class name is set under the host package id org.example.reader, matching how the
        // host launches the screen.
        Intent intent = new Intent().setClassName("org.example.reader", ShareActivity.class.getName()).putExtra("shareItem", item);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        settle();
        return share;
    }

    @Test
    public void aShareItemOpensTheFlowWithItsTitleAndText() {
        ShareActivity share = start();
        // The title is the formatted intro string built from the item's title. The flow opens
        // straight on step 2, with the item's text prefilled.
        assertEquals(StringUtils.formatResource(R.string.intro_title_lbl, "The Garden"),
                ((TextView) share.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.layoutStep2).getVisibility());
        assertEquals("A book about gardens.", ((EditText) share.findViewById(R.id.edtShareText)).getText().toString());
    }

    /** The chooser reports the user's pick to the app's receiver, which sends the share to the server. */
    @Test
    public void thePickedAppAndTheTextReachTheServer() throws Exception {
        logIn();
        // Counting records first lets the assertions ignore any left by earlier tests.
        int before = server.getAttributions().size();
        // An explicit broadcast to the receiver carrying what the chooser would report: the
        // content id, referrer, text and the picked component.
        Intent picked = new Intent().setClassName("org.example.reader", ShareIntentReceiver.class.getName())
                .setType("text/plain")
                .putExtra("contentId", 3L)
                .putExtra("referrer", "55")
                .putExtra(Intent.EXTRA_TEXT, "Read this book")
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity"));
        PlayerApp.getAppContext().sendBroadcast(picked);
        // Settling delivers the broadcast and lets the receiver's request reach the server.
        settle();

        List<JSONObject> all = server.getAttributions();
        assertEquals(before + 1, all.size());
        // The newest record is the one this broadcast created. Its social_media is the package of
        // the picked component.
        JSONObject share = all.get(all.size() - 1);
        assertEquals("share", share.getString("kind"));
        assertEquals(3, share.getLong("content_id"));
        assertEquals("55", share.getString("referrer"));
        assertEquals("Read this book", share.getString("text"));
        assertEquals("org.telegram.messenger", share.getString("social_media"));

        // Without a picked app (an older host) nothing is sent.
        picked.removeExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        PlayerApp.getAppContext().sendBroadcast(picked);
        settle();
        // The count is unchanged, so the receiver needs the chosen component to send anything.
        assertEquals(before + 1, server.getAttributions().size());
    }

    /** A visit through the user's link counts as an install in the revenue report the server computes. */
    @Test
    public void theRevenueScreenShowsTheServersInstalls() throws Exception {
        logIn();
        String me = UserSession.getUserId();
        // Records a visit for content 3 with this user as the referrer. The loop then counts such
        // visits, which the revenue screen must report as installs.
        ContentApi.sendAttribution(null, 3, me, new Answer());
        long installs = 0;
        for (JSONObject a : server.getAttributions())
            if (a.getString("kind").equals("visit") && a.getString("referrer").equals(me))
                installs++;
        assertTrue(installs > 0);

        RevenueActivity revenue = Robolectric.buildActivity(RevenueActivity.class).setup().get();
        settle();
        // The label ends with the count in localized digits, and the daily chart's peak equals the
        // same count.
        assertTrue(revenue.binding.txtTotalInstall.getText().toString()
                .endsWith(": " + ArabicText.localizeDigits(String.valueOf(installs))));
        assertEquals(installs, (long) revenue.binding.chartDailyInstall.getData().getYMax());
        // The no-connection view stays hidden, so the report loaded.
        assertEquals(View.GONE, revenue.binding.noConnectionView.getVisibility());
    }

    /** A purchase through the user's link earns their share: the charts show it, and the account opens its dialog. */
    @Test
    public void aSaleThroughTheLinkShowsInTheRevenueAndTheAccountOpens() throws Exception {
        BasketTest.shopInfo();
        Answer sharer = new Answer();
        // Registers a second user who will earn from the sale. The answer's data holds that user's
        // id and ticket.
        UserService.register(Robolectric.buildActivity(Activity.class).setup().get(), "09125550000", "", "09125550000", "share123", 1, sharer);
        settle();
        JSONObject me = sharer.json.getJSONObject("data");
        // A different user then signs in, adds item 301 with the sharer's id as referrer and
        // completes the sale.
        logIn();
        ContentApi.addToBasketWithReferrer(null, 0, 301, me.getString("user_id"), new Answer());
        settle();
        ContentApi.createSell(null, 0, new Answer());
        settle();
        // The session is replaced by the sharer's, so the revenue screen reports the sharer's
        // earnings.
        UserSession.logout();
        UserSession.saveLogin(me.getString("user_id"), "09125550000", me.getString("ticket"), "");

        RevenueActivity revenue = Robolectric.buildActivity(RevenueActivity.class).setup().get();
        settle();
        // 10 percent of the 120,000 paid for the book.
        assertEquals(12000f, revenue.binding.chartDailyRevenue.getData().getYMax(), 0f);
        assertEquals("A Short History of Tea", revenue.binding.chartRevenue.getData().getDataSetByIndex(0).getEntryForIndex(0).getLabel());
        assertTrue(revenue.binding.txtMonthRevenue.getText().toString().endsWith(ArabicText.formatPrice(12000, true)));
        // The profile button opens a ProfileDialog, which is showing at once.
        revenue.binding.btnProfileEdit.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutASignInTheReportIsRefused() {
        // Opened with no session: a sign-in toast appears and the install chart never receives
        // data.
        RevenueActivity revenue = Robolectric.buildActivity(RevenueActivity.class).setup().get();
        settle();
        assertTrue(ShadowToast.showedToast("Please sign in first."));
        assertNull(revenue.binding.chartDailyInstall.getData());
    }

    @Test
    public void aTextOverTheLimitShowsTheHint() {
        ShareActivity share = start();
        EditText text = share.findViewById(R.id.edtShareText);
        View hint = share.findViewById(R.id.txtHint);
        // 951 characters show the hint and 950 hide it, so 950 is the longest text accepted
        // without the hint.
        text.setText(new String(new char[951]).replace('\0', 'a'));
        assertEquals(View.VISIBLE, hint.getVisibility());
        text.setText(new String(new char[950]).replace('\0', 'a'));
        assertEquals(View.GONE, hint.getVisibility());
    }
}
