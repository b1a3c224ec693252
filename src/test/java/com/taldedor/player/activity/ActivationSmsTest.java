package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;

import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The activation screen (RegisterActivationFragment) of the "problem receiving the code" path,
 * where the app may send SMS itself: it texts the code to the shop's panel and polls until the
 * server has it.
 */
public class ActivationSmsTest extends ServerTest {

    @Test
    public void withSmsPermissionTheAppTextsTheCodeToThePanelAndSignsIn() {
        // Granted first, since without SEND_SMS the app does not send the text itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        String mobile = "09122230001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        settle();
        ((EditText) login.findViewById(ViewIds.edtEmail)).setText(mobile);
        login.findViewById(ViewIds.btnSubmit).performClick();
        settle();
        // The "problem receiving the code" entry opens the activation screen after a code has been
        // requested.
        login.findViewById(ViewIds.lytProblemIn).performClick();
        settle();

        login.findViewById(ViewIds.btnSmsSend).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The text goes to the panel number named in the app's string resources.
        assertEquals(PlayerApp.getAppContext().getString(StringResourceIds.public_url_sms_panel_number), sms.getDestinationAddress());
        // The send button is disabled once the text has been sent.
        assertFalse(login.findViewById(ViewIds.btnSmsSend).isEnabled());
        // The carrier delivers the text to the shop's panel before the first check runs.
        assertTrue(server.receiveSms(mobile, sms.getText()));
        // The poll runs during this settle and finds the code the server now holds.
        settle();

        assertFalse(UserSession.isLoggedOut());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }
}
