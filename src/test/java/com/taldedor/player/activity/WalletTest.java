/*
 * Tests the wallet on ProfileActivity against the test server, which keeps each account's credit.
 * Before each test signIn loads the shop info and logs in; server.getCredit(DEMO) reads that
 * account's credit. redeem opens the charge card dialog, submits a code and idles. The bank test
 * goes through RechargeDialog, and then confirms the payment on the server side with
 * markPaymentPaid. Each test reads the credit first and checks only the change.
 */
package com.taldedor.player.activity;

import static com.taldedor.player.activity.BasketTest.idle;
import static com.taldedor.player.activity.BasketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.taldedor.player.ServerTest;

import app.dialog.ChargeCardDialog;
import app.dialog.RechargeDialog;
import app.res.ViewIds;
import app.util.ArabicText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: a charge card tops up the credit once; a bank top-up counts only once the bank confirms. */
public class WalletTest extends ServerTest {
    /**
     * The account whose credit the tests read; it must be the account logIn signs in.
     */
    static final String DEMO = "09120000000";

    @Before
    public void signIn() throws Exception {
        BasketTest.shopInfo();
        logIn();
    }

    static ProfileActivity profile() {
        // An empty Intent: the profile screen needs no extras here.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        idle();
        return profile;
    }

    static void redeem(ProfileActivity profile, String code) {
        profile.findViewById(ViewIds.btnCardCharge).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        // The charge card button must open ChargeCardDialog and no other dialog.
        assertTrue(card instanceof ChargeCardDialog);
        ((EditText) card.findViewById(ViewIds.edtChargeSerial)).setText(code);
        card.findViewById(ViewIds.btnSubmit).performClick();
        idle();
    }

    @Test
    public void aChargeCardTopsUpTheCreditOnce() {
        ProfileActivity profile = profile();
        // The credit before redeeming, so the test checks the change rather than an absolute
        // amount.
        long credit = server.getCredit(DEMO);
        String shown = text(profile, ViewIds.txtCredit);
        redeem(profile, "GIFT-5000");
        // The card adds 50000 to the credit, and the shown credit changes with it.
        assertEquals(credit + 50000, server.getCredit(DEMO));
        assertNotEquals(shown, text(profile, ViewIds.txtCredit));

        // Redeeming the same card again is refused with a message that it has already been used.
        redeem(profile, "GIFT-5000");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already been used"));
        redeem(profile, "NO-SUCH-CARD");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not valid"));
        // Neither failed attempt changes the credit.
        assertEquals(credit + 50000, server.getCredit(DEMO));
    }

    @Test
    public void aBankTopUpShowsTheBankPageAndCountsOnceTheBankConfirms() {
        ProfileActivity profile = profile();
        long credit = server.getCredit(DEMO);
        profile.findViewById(ViewIds.btnCharge).performClick();
        idle();
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertTrue(recharge instanceof RechargeDialog);
        ((Spinner) recharge.findViewById(ViewIds.spPrices)).setSelection(0);
        // The first amount's label states what it charges, in the unit prices show in.
        assertEquals(ArabicText.toLatinDigits(ArabicText.formatPrice(50000, true)), ((Spinner) recharge.findViewById(ViewIds.spPrices)).getSelectedItem().toString());
        // The first gate (the bank gateway) is checked; adding asks for its banks, then a bank is chosen.
        recharge.findViewById(ViewIds.btnAddCharge).performClick();
        idle();
        RadioGroup banks = recharge.findViewById(ViewIds.rgpPaymentGates);
        // The group's second child is checked as the chosen bank.
        banks.check(banks.getChildAt(1).getId());
        // The second click goes to the bank with the chosen bank.
        recharge.findViewById(ViewIds.btnAddCharge).performClick();
        idle();

        Intent bank = shadowOf(profile).getNextStartedActivity();
        assertEquals(PaymentGatewayActivity.class.getName(), bank.getComponent().getClassName());
        // The gateway screen receives the bank's page as HTML in html_text.
        assertTrue(bank.getStringExtra("html_text").contains("Waiting for the bank"));
        // Nothing is credited while the bank page waits.
        assertEquals(credit, server.getCredit(DEMO));

        // Confirming the last payment on the server adds the 50000 once.
        server.markPaymentPaid(server.getLastPaymentId());
        assertEquals(credit + 50000, server.getCredit(DEMO));
    }
}
