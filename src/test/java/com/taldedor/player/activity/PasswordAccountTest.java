/*
 * Drives the password login, registration and SMS password reset screens end to end against the
 * server. oldLogin builds OldLoginActivity from a bare intent. open clicks one of its buttons,
 * checks which activity the resulting intent names and builds that activity from the intent, so
 * registration and reset start from the login screen exactly as a user would reach them. Each
 * screen is filled through type and submitted, and settle lets the server's answer arrive before
 * the test reads toasts, dialogs, UserSession or the server's records. Tests that need an existing
 * account first create it through UserService.register.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.ServerTest;

import app.api.UserService;
import app.res.ViewIds;
import app.util.ArabicText;
import app.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The older account screens, which nothing in the app starts: the password login (started as the
 * host starts it), and from it registration and the password reset by SMS.
 */
public class PasswordAccountTest extends ServerTest {

    private static OldLoginActivity oldLogin() {
        // Built with an empty Intent, so the screen receives no extras.
        OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class, new Intent()).setup().get();
        settle();
        return login;
    }

    /**
     * Replaces the field's whole text; the view under id must be an EditText or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void passwordLogin(OldLoginActivity login, String username, String password) {
        type(login, ViewIds.edtUsername, username);
        type(login, ViewIds.edtPassword, password);
        login.findViewById(ViewIds.btnLogin).performClick();
        // settle follows the click so the server's answer has been handled before the caller
        // checks the session.
        settle();
    }

    @Test
    public void passwordLoginSignsIn() {
        OldLoginActivity login = oldLogin();
        passwordLogin(login, "09120000000", "demo1234");
        assertFalse(UserSession.isLoggedOut());
        // A successful login finishes the screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        OldLoginActivity login = oldLogin();
        passwordLogin(login, "09120000000", "wrong-one");
        assertEquals("The username or password is not correct.", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.isLoggedOut());
        // On a wrong password the screen stays open and the session stays logged out.
        assertFalse(login.isFinishing());
    }

    /** Opens the screen the login's button starts. */
    private static <T extends Activity> T open(OldLoginActivity login, int button, Class<T> type) {
        login.findViewById(button).performClick();
        // Robolectric records started activities instead of launching them, so the next one is
        // read from the shadow and built by hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    private static RegisterActivity register(String mobile, String password) {
        RegisterActivity register = open(oldLogin(), ViewIds.btnRegister, RegisterActivity.class);
        type(register, ViewIds.edtMobile, mobile);
        type(register, ViewIds.edtPassword, password);
        // The same password goes into both fields and the terms box is ticked, so only the server
        // can refuse the submission.
        type(register, ViewIds.edtConfirmPassword, password);
        ((CheckBox) register.findViewById(ViewIds.chkTermsAndConditions)).setChecked(true);
        register.findViewById(ViewIds.btnSubmit).performClick();
        settle();
        return register;
    }

    @Test
    public void registrationFromTheLoginCreatesTheUser() {
        RegisterActivity register = register("09124440001", "secret12");
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        assertTrue(message.getText().toString().contains("You are registered."));
        // The server now holds a credit entry for the new number, which shows the account exists
        // there.
        assertTrue(server.getCredit("09124440001") >= 0);

        ShadowDialog.getLatestDialog().dismiss();
        settle();
        // Dismissing the success dialog closes the registration screen.
        assertTrue(register.isFinishing());
        // A fresh login screen with the new credentials proves the account works.
        passwordLogin(oldLogin(), "09124440001", "secret12");
        assertFalse(UserSession.isLoggedOut());
    }

    @Test
    public void aTakenUserNameGetsTheServersMessage() {
        RegisterActivity register = register("09120000000", "secret12");
        assertEquals("This user is already registered.", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    private static ForgotPasswordActivity forgotPassword(String mobile) {
        ForgotPasswordActivity forgot = open(oldLogin(), ViewIds.btnForgotPass, ForgotPasswordActivity.class);
        type(forgot, ViewIds.edtMobile, mobile);
        forgot.findViewById(ViewIds.btnSubmit).performClick();
        settle();
        return forgot;
    }

    @Test
    public void passwordResetBySmsSetsTheNewPassword() throws Exception {
        String mobile = "09124440002";
        // Registers the number directly through UserService so the reset has an existing account
        // to work on.
        UserService.register(Robolectric.buildActivity(Activity.class).setup().get(), mobile, "", mobile, "oldpass1", 1, new Answer());
        settle();
        ForgotPasswordActivity forgot = forgotPassword(mobile);
        // The shown code's digits are converted to Latin ones so it can be compared with the texts
        // below.
        String code = ArabicText.toLatinDigits(((TextView) forgot.findViewById(ViewIds.txtResetCode)).getText().toString());
        forgot.findViewById(ViewIds.btnSmsSend).performClick();
        // Without SEND_SMS permission the screen hands the code to a messaging app through an
        // intent carrying sms_body.
        Intent sms = shadowOf(forgot).getNextStartedActivity();
        assertEquals(code, sms.getStringExtra("sms_body"));

        // The messaging app (the host's) sends the code to the panel; back in the app, polling starts
        // on its own thread and posts each check to the main looper.
        assertTrue(server.receiveSms(mobile, sms.getStringExtra("sms_body")));
        // Reports the messaging app as returned with RESULT_OK, which starts the polling.
        shadowOf(forgot).receiveResult(sms, Activity.RESULT_OK, null);
        Intent next = null;
        // Tries up to 50 times, 20 ms apart, about one second in all, because the check runs on
        // another thread and its result is seen only after settle runs the posted work.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(20);
            settle();
            next = shadowOf(forgot).getNextStartedActivity();
        }
        assertNotNull(next);
        // The reset screen receives the same code as its extra.
        assertEquals(code, ArabicText.toLatinDigits(next.getStringExtra("reset_pass_code")));

        ResetForgotPasswordActivity reset = Robolectric.buildActivity(ResetForgotPasswordActivity.class, next).setup().get();
        settle();
        type(reset, ViewIds.edtNewPassword, "newpass1");
        type(reset, ViewIds.edtConfirmNewPassword, "newpass1");
        reset.findViewById(ViewIds.btnSend).performClick();
        settle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        assertTrue(message.getText().toString().contains("Your password was changed."));

        // Logging in with the new password proves the server changed it.
        passwordLogin(oldLogin(), mobile, "newpass1");
        assertFalse(UserSession.isLoggedOut());
    }

    @Test
    public void withSmsPermissionTheResetCodeIsTextedToThePanel() {
        // With SEND_SMS granted, the code is sent through SmsManager instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        String mobile = "09124440003";
        UserService.register(Robolectric.buildActivity(Activity.class).setup().get(), mobile, "", mobile, "oldpass1", 1, new Answer());
        settle();
        ForgotPasswordActivity forgot = forgotPassword(mobile);
        String code = ArabicText.toLatinDigits(((TextView) forgot.findViewById(ViewIds.txtResetCode)).getText().toString());
        forgot.findViewById(ViewIds.btnSmsSend).performClick();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(code, sms.getText());
        // In that case no messaging-app intent is started.
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void aResetForAnUnknownNumberGetsTheServersMessage() {
        ForgotPasswordActivity forgot = forgotPassword("09124449999");
        assertEquals("No account has this mobile number.", ShadowToast.getTextOfLatestToast());
        // The form stays on screen after the error.
        assertNotNull(forgot.findViewById(ViewIds.edtMobile));
    }
}
