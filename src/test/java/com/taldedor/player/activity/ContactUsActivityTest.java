/*
 * Tests the contact-support screen against the test server. The subjects spinner fills from the
 * server; a submit posts the chosen subject, the e-mail and the text, and the server's last stored
 * contact is read back to check them. Frames are unpaused before each test so the screen's
 * scheduled work runs as the looper idles, and each check reads the message of the latest dialog.
 * The offline case removes the network through the shadow ConnectivityManager and later restores
 * the saved NetworkInfo before refreshing.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.player.ServerTest;

import app.res.ViewIds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Contact support: subjects from the server, the message stored by it, and the form's checks. */
public class ContactUsActivityTest extends ServerTest {
    /** These screens run their frames as the clock moves. */
    @Before
    public void runFrames() {
        ShadowChoreographer.setPaused(false);
    }

    private static String shownMessage() {
        // Reads whatever dialog was shown last; if a step shows no dialog, this would read an
        // earlier one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(ViewIds.txtMessage)).getText().toString();
    }

    private static void type(ContactUsActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aMessageWithSubjectAndTextIsStoredByTheServer() throws Exception {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The app states the version its manifest gives.
        assertTrue(((TextView) activity.findViewById(ViewIds.txtAppdetails)).getText().toString().endsWith(" 1.0"));
        Spinner subjects = activity.findViewById(ViewIds.spSubject);
        // The three subjects come from the server; position 1 is stored as subject_id "2".
        assertEquals(3, subjects.getCount());
        subjects.setSelection(1);
        type(activity, ViewIds.edtEmail, "reader@example.online");
        type(activity, ViewIds.edtContent, "The audio book stops after a minute.");

        activity.findViewById(ViewIds.btnSubmit).performClick();
        // Runs the queued send and its answer before the server's stored contact is read.
        ShadowLooper.idleMainLooper();

        JSONObject stored = server.getLastContact();
        assertEquals("2", stored.getString("subject_id"));
        assertEquals("reader@example.online", stored.getString("email"));
        assertEquals("The audio book stops after a minute.", stored.getString("content"));
        assertEquals("Thank you. We will answer soon.", shownMessage());
    }

    @Test
    public void theFormRefusesAMissingSubjectAndAMissingContact() {
        // Offline, the subjects never load: the connection notice shows and sending is refused.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The last stored contact is kept so the end can check, by identity, that neither refused
        // submit reached the server.
        JSONObject lastStored = server.getLastContact();
        // With no active network the screen treats itself as offline and does not load subjects.
        shadowOf(cm).setActiveNetworkInfo(null);
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.lytConnection).getVisibility());
        activity.findViewById(ViewIds.btnSubmit).performClick();
        // No subjects loaded means none is selected, so the subject check refuses first.
        assertEquals("The Subject field is required", shownMessage());

        // Back online, the refresh loads the subjects; a logged-out user must give an e-mail or a mobile.
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(ViewIds.btnRefresh).performClick();
        ShadowLooper.idleMainLooper();
        // Only the content is filled in, so the e-mail-or-mobile check is the one that refuses.
        type(activity, ViewIds.edtContent, "Hello");
        activity.findViewById(ViewIds.btnSubmit).performClick();
        assertEquals("Email or mobile is required", shownMessage());
        assertSame(lastStored, server.getLastContact());
    }
}
