/*
 * Signs in by an e-mail code, reached as a user reaches it. Home's login button is clicked, its
 * dialog confirmed, and the LoginActivity that Home started is built. The form is then switched to
 * e-mail and an address is submitted. The success test reads the code the stub server issued for
 * that address and types it in. The failure test submits a phone number in the e-mail field.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.taldedor.player.ServerTest;

import app.res.ViewIds;
import app.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by a code sent by e-mail (channel 4). */
public class EmailLoginTest extends ServerTest {

    /** Home's login button opens the sign-in screen, where "Sign in with e-mail" puts the e-mail form over the phone form. */
    private static LoginActivity emailForm(String email) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShopListTest.idle();
        home.findViewById(ViewIds.btnLogin).performClick();
        // Home asks first in a dialog; its positive button is what starts the login screen built
        // on the next line.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // After switching forms, settle lets the switch finish before the address is typed.
        login.findViewById(ViewIds.btnLoginByEmail).performClick();
        settle();
        ((EditText) login.findViewById(ViewIds.edtEmail)).setText(email);
        login.findViewById(ViewIds.btnSubmit).performClick();
        // Settles so the server's answer to the code request reaches the screen before the helper
        // returns it.
        settle();
        return login;
    }

    @Test
    public void emailCodeSignsInANewUser() {
        String email = "reader.one@example.com";
        LoginActivity login = emailForm(email);
        // An e-mail code has no "problem receiving it" path: that one is for phones.
        assertEquals(View.GONE, login.findViewById(ViewIds.lytProblemIn).getVisibility());

        ((EditText) login.findViewById(ViewIds.edtCode)).setText(server.getLastLoginCode(email));
        // Typing the code is enough to send it, with no button clicked; settle delivers the
        // server's answer.
        settle();
        assertFalse(UserSession.isLoggedOut());
        // The welcome dialog is closed with its negative button before the result code and
        // finishing state are checked.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnNegative).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAddressThatIsNoEmailGetsTheServersMessageAndNoCode() {
        // A phone number in the e-mail field is refused by the server, which issues no code for
        // it, and the e-mail field stays on screen.
        LoginActivity login = emailForm("09121230000");
        assertEquals("The e-mail address is not valid.", ShadowToast.getTextOfLatestToast());
        assertNull(server.getLastLoginCode("09121230000"));
        assertTrue(login.findViewById(ViewIds.edtEmail).isShown());
    }
}
