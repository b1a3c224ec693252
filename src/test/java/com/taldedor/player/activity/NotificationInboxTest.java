/*
 * Tests NotificationActivity as reached from HomeActivity's news button. The first test posts a
 * notice on the test server, syncs the inbox, and checks that the newest entry is that notice. It
 * then deletes it through the long-press popup and checks both the stored message and the list's
 * first entry. The second test saves state, destroys the activity and rebuilds it from that state,
 * checking that the list fragment is not added twice.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.dao.NotificationDao;
import app.res.ViewIds;
import app.shop.Notice;

import com.taldedor.player.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The inbox from Home's drawer: the update button brings the server's notices in; a long press deletes one. */
public class NotificationInboxTest extends ServerTest {
    @Test
    public void theInboxSyncsAndDeletesOnLongPress() {
        // The server's id for the notice is kept, so the delete can be checked against
        // NotificationDao.
        int id = server.postNotice("Inbox offer", "A notice for the inbox.");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(ViewIds.btnDashboardNews).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        settle();

        inbox.findViewById(ViewIds.btnUpdate).performClick();
        settle();
        ListView list = inbox.findViewById(ViewIds.lstNotification);
        // The newest notice is expected at adapter position 0, so the freshly posted one should be
        // there.
        Notice newest = (Notice) list.getAdapter().getItem(0);
        assertEquals("Inbox offer", newest.getSubject());

        // Rows exist once the list is laid out; the paused frames have not laid it out yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // With fixed 480 by 800 bounds, child 0 is the row for adapter position 0.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(ViewIds.btnDelete).performClick();
        settle();

        assertNull(new NotificationDao().getMessage(id));
        // The first entry must now be a different message, showing that the adapter dropped the
        // deleted notice.
        assertFalse(((Notice) list.getAdapter().getItem(0)).getMessageId() == id);
    }

    @Test
    public void aRecreatedInboxKeepsOneList() {
        Bundle state = new Bundle();
        Robolectric.buildActivity(NotificationActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
        settle();
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup(state).get();
        settle();
        // A second add on recreation would make both counts 2.
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
    }
}
