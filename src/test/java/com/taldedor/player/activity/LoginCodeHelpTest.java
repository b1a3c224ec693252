/*
 * Drives the login activity against the test server from a phone number to a signed-in session.
 * Every test calls requestCode first to reach the code screen. One test then presses resend and
 * types the server's newest code. The other two open the problem path through sendCodeBySms and
 * hand the messaging app's result back by hand: OK after the server received the text, or
 * cancelled before it did.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.ServerTest;

import app.res.ViewIds;
import app.util.ArabicText;
import app.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The code screen after a phone number: the resend button and its countdown, and the "problem
 * receiving the code" path (channel 2), where the user sends the code by SMS to the shop.
 */
public class LoginCodeHelpTest extends ServerTest {

    /**
     * The first settle lets the screen finish its startup work before the number is typed. The
     * second lets the submit reach the server, so the code screen is showing when the caller
     * continues.
     */
    private static LoginActivity requestCode(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        settle();
        ((EditText) login.findViewById(ViewIds.edtEmail)).setText(mobile);
        login.findViewById(ViewIds.btnSubmit).performClick();
        settle();
        return login;
    }

    /**
     * Digits are turned into Latin ones so the assertions can match plain patterns such as
     * (01:29), whatever digits the screen shows.
     */
    private static String text(Activity activity, int id) {
        return ArabicText.toLatinDigits(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void resendCountsDownAndTheNewCodeSignsIn() {
        String mobile = "09122220001";
        LoginActivity login = requestCode(mobile);
        // One second on the main looper's clock ticks the resend countdown once, which the next
        // assertion reads as 01:29.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertTrue(text(login, ViewIds.txtBtnErorCode), text(login, ViewIds.txtBtnErorCode).endsWith("(01:29)"));

        login.findViewById(ViewIds.btnRequestNewCode).performClick();
        settle();
        // The resend leaves the button disabled. The code typed next is the server's latest one,
        // so only the resent code is tried.
        assertFalse(login.findViewById(ViewIds.btnRequestNewCode).isEnabled());
        ((EditText) login.findViewById(ViewIds.edtCode)).setText(server.getLastLoginCode(mobile));
        settle();
        // No submit click follows: entering the code and settling is enough for the session to be
        // saved.
        assertFalse(UserSession.isLoggedOut());
    }

    /** Opens the SMS screen of the problem path: the code to send, and the messaging app it opens. */
    private static Intent sendCodeBySms(LoginActivity login, String mobile) {
        login.findViewById(ViewIds.lytProblemIn).performClick();
        settle();
        String code = text(login, ViewIds.txtMobileActivationCode);
        assertFalse(code.isEmpty());
        login.findViewById(ViewIds.btnSmsSend).performClick();
        // The messaging app is started for a result, so it is read from the started-for-result
        // queue. Its body must be exactly the code the screen displays.
        Intent sms = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(code, sms.getStringExtra("sms_body"));
        return sms;
    }

    @Test
    public void aCodeSentByTheUsersSmsSignsIn() {
        String mobile = "09122220002";
        LoginActivity login = requestCode(mobile);
        Intent sms = sendCodeBySms(login, mobile);
        // The messaging app (the host's) sends the text to the shop's panel number.
        assertTrue(server.receiveSms(mobile, sms.getStringExtra("sms_body")));
        // Robolectric returns no result by itself, so the OK from the messaging app is handed to
        // the activity. Since the server already holds the text, the activity then signs in.
        shadowOf(login).receiveResult(sms, Activity.RESULT_OK, null);
        settle();

        assertFalse(UserSession.isLoggedOut());
        // On success the login screen closes itself with RESULT_OK for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void beforeTheSmsArrivesTheScreenWaitsWithTheTimeLeft() {
        String mobile = "09122220003";
        LoginActivity login = requestCode(mobile);
        Intent sms = sendCodeBySms(login, mobile);
        // Cancelled before the server got any text: the user stays signed out, and the screen
        // keeps counting the seconds left instead of closing.
        shadowOf(login).receiveResult(sms, Activity.RESULT_CANCELED, null);
        settle();

        assertTrue(UserSession.isLoggedOut());
        assertTrue(text(login, ViewIds.txtRemaining), text(login, ViewIds.txtRemaining).matches("Remaining time: \\d+ Second"));
        assertFalse(login.isFinishing());
    }
}
