package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.ServerTest;

import app.res.ViewIds;
import app.util.ArabicText;
import app.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The account: sign-in by a code sent by SMS (the number, the code the server sent, the welcome gift,
 * RESULT_OK), logout from the drawer, the profile.
 */
public class AccountTest extends ServerTest {
    /** These screens run their frames as the clock moves. */
    @Before
    public void runFrames() {
        // Runs after ServerTest's @Before, which paused the Choreographer; these screens need
        // frames while the clock moves.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Runs what is due and moves the clock by a frame's worth: with the Choreographer paused, a
     * pending layout pass holds later messages (request answers) until a frame runs.
     */
    private static void idle() {
        // 50 ms per call, more than the 20 ms that settle moves.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Opens the login as Home does and asks for a code for this number. */
    private static LoginActivity requestCode(String mobile) {
        // Built with an empty intent, as Home opens it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(ViewIds.edtEmail)).setText(mobile);
        login.findViewById(ViewIds.btnSubmit).performClick();
        idle();
        return login;
    }

    @Test
    public void phoneCodeSignsInANewUser() {
        LoginActivity login = requestCode("09121234567");
        ((EditText) login.findViewById(ViewIds.edtCode)).setText(server.getLastLoginCode("09121234567"));
        // The server keeps the last code it issued for each number; typing that code in is enough
        // to submit it, with no button pressed.
        idle();

        assertFalse(UserSession.isLoggedOut());
        Dialog gift = ShadowDialog.getLatestDialog();
        // The welcome message states the gift the catalogue gives: 50 000 Rial.
        assertTrue(((TextView) gift.findViewById(ViewIds.txtMessage)).getText().toString().contains(ArabicText.formatNumber(50000)));
        // The result code is checked only after the welcome dialog is closed.
        gift.findViewById(ViewIds.btnNegative).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    /**
     * Signs a new user in through the login screen and closes the welcome dialog; then pauses the
     * Choreographer, so the looping animations of the screens that follow (the waiting spinners,
     * Home's bands) draw only when the clock moves.
     */
    private static void signIn(String mobile) {
        LoginActivity login = requestCode(mobile);
        ((EditText) login.findViewById(ViewIds.edtCode)).setText(server.getLastLoginCode(mobile));
        idle();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnNegative).performClick();
        // Paused only after sign-in, because the login screen itself needs frames to run.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void logoutFromTheDrawerReturnsToTheLoggedOutDrawer() {
        signIn("09121110000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        idle();
        View logout = home.findViewById(ViewIds.btnLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // Logout asks for confirmation, and only Yes goes on.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnYes).performClick();
        idle();
        assertTrue(UserSession.isLoggedOut());
        // The same view hides, so the drawer updates in place rather than through a new activity.
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void profileFromTheDrawerAvatarShowsAndSavesTheEdit() {
        signIn("09121112222");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        idle();
        home.findViewById(ViewIds.imgAvatar).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        // Two idles: the profile's answers can start further requests before its fields are
        // filled.
        idle();
        idle();
        assertEquals("09121112222", text(profile, ViewIds.txtPhoneNumberProfile));
        assertFalse(text(profile, ViewIds.txtCredit).isEmpty());

        profile.findViewById(ViewIds.imgProfileUpdate).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(ViewIds.edtFirstNameDialogProfile)).setText("Sara");
        ((EditText) edit.findViewById(ViewIds.edtLastNameDialogProfile)).setText("Karimi");
        edit.findViewById(ViewIds.btnSaveDialogProfile).performClick();
        idle();
        assertEquals("Your profile was saved.", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("Sara Karimi", text(profile, ViewIds.txtUserNameProfile));
    }

    @Test
    public void aStaleTicketLogsOutAndTheProfileAsksToSignIn() {
        signIn("09121113333");
        // The server never issued this ticket, so the profile's first request is refused and the
        // session is dropped.
        UserSession.setTicket("stale");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
        idle();
        assertTrue(UserSession.isLoggedOut());
        assertEquals(View.VISIBLE, profile.findViewById(ViewIds.lytLoginProfile).getVisibility());
    }

    /** The text of a view, with the Persian digits the app shows read as Latin ones. */
    private static String text(Activity activity, int id) {
        return ArabicText.toLatinDigits(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndCreatesNoUser() {
        String mobile = "09127654321";
        LoginActivity login = requestCode(mobile);
        // Picks a code that differs from the issued one, whatever that code is.
        String wrong = server.getLastLoginCode(mobile).equals("0000") ? "1111" : "0000";
        ((EditText) login.findViewById(ViewIds.edtCode)).setText(wrong);
        idle();

        assertEquals("The code is not correct.", ShadowToast.getTextOfLatestToast());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.txtMessage);
        assertTrue(message.getText().toString().contains("The code is not correct."));
        // getCredit returns -1 when the server has no user for the number.
        assertEquals(-1, server.getCredit(mobile));
        assertFalse(login.isFinishing());
    }
}
