package com.taldedor.player.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.dao.NotificationDao;
import app.notify.NotificationHelper;
import app.notify.NotificationId;
import app.res.ViewIds;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.ServerTest;
import com.taldedor.player.activity.NotificationActivity;
import com.taldedor.player.notify.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

/**
 * Notifications: the what's-new check brings the server's notices in, a system notification shows
 * them, and opening one marks it read on the server; the inbox lists, switches and deletes; a push
 * message becomes a notice; alarms wait for a notice's due time.
 */
public class NotificationBackgroundTest extends ServerTest {
    private Context app;

    /**
     * WorkManager starts from its startup provider, which Robolectric does not run; each test gets a
     * fresh one on this application that runs work inline, as work-testing's init helper makes it.
     * Robolectric leaves the application's process name unset, so the default process is named.
     */
    @Before
    public void startWorkManager() {
        app = startInlineWorkManager();
        // Robolectric's device has no Android id while the application starts, so the start's
        // what's-new check sent nothing and left its in-progress flag set; a device has one.
        WhatsNewsReceiver.checkInProgress = false;
    }

    /** Also NotificationContentTest's: Robolectric's media player plays only the sources a test names, the message sound is one. */
    static Context startInlineWorkManager() {
        Context app = PlayerApp.getAppContext();
        // Both executors run work on the calling thread, so enqueued work has finished before
        // enqueue returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(app.getPackageName()).build();
        // Each test replaces the WorkManager singleton, so work from an earlier test cannot leak
        // in.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app, config, new WorkManagerTaskExecutor(Runnable::run)));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, NotificationHelper.getMessageSoundUri()), new ShadowMediaPlayer.MediaInfo());
        return app;
    }

    private Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notices share one notification id, so this is the latest notice, or null when none was
        // shown.
        return shadowOf(manager).getNotification(NotificationId.NEW_MESSAGES.getId());
    }

    /** The 12-hourly alarm fires, the last check being older than that. */
    private void whatsNewAlarm() {
        Calendar longAgo = Calendar.getInstance();
        // Thirteen hours back puts the last check past the 12-hour interval, so the receiver does
        // not skip it as too recent.
        longAgo.add(Calendar.HOUR, -13);
        AppPreferences.getInstance().setLastWhatsNewsDate(longAgo);
        // onReceive is called directly in place of waiting for the real alarm.
        new WhatsNewsReceiver().onReceive(app, new Intent(app, WhatsNewsReceiver.class));
        settle();
    }

    @Test
    public void aServerNoticeIsNotifiedAndOpeningItMarksItRead() throws Exception {
        // Notices belong to an account, and the read mark below is checked for 09120000000.
        logIn();
        settle();
        int id = server.postNotice("Summer sale", "Ten percent off every herbal tea this week.");
        whatsNewAlarm();

        Notification shown = shownNotification();
        assertEquals("Summer sale", shadowOf(shown).getContentTitle());
        // The saved intent is what the pending intent wraps; starting the activity with it stands
        // for the tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        settle();

        assertEquals("Summer sale", ((TextView) screen.findViewById(ViewIds.txtActionBar)).getText().toString());
        assertEquals("Ten percent off every herbal tea this week.", ((TextView) screen.findViewById(ViewIds.txtBody)).getText().toString());
        // Opening the notice has to reach the server, not only the local inbox.
        assertTrue(server.isNoticeRead("09120000000", id));
    }

    private static RemoteMessage push(int id, String subject, String createDate) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("public").addData("id", String.valueOf(id))
                .addData("subject", subject).addData("body", "Delivered by push.");
        // Without create_date the notice is due at once, as
        // aPushMessageBecomesANoticeAndANotification relies on.
        if (createDate != null)
            message.addData("create_date", createDate);
        return message.build();
    }

    @Test
    public void aPushMessageBecomesANoticeAndANotification() {
        // onMessageReceived is called directly, with no Firebase delivery involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push(901, "Flash sale", null));
        settle();

        assertEquals("Flash sale", new NotificationDao().getMessage(901).getSubject());
        assertEquals("Flash sale", shadowOf(shownNotification()).getContentTitle());
    }

    /** A notice due later is not shown yet: the alarm is set for its due time. */
    @Test
    public void aNoticeDueLaterSetsAnAlarmForItsTime() throws Exception {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR, 2);
        // The alarm time is compared with later to the millisecond after passing through the date
        // text. Zeroing milliseconds keeps that round trip from changing it.
        later.set(Calendar.MILLISECOND, 0);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push(902, "Tomorrow's offer", PlayerApp.dateFormat.format(later.getTime())));
        settle();

        // A notice not yet due shows no notification.
        assertNull(shownNotification());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The day's 23:58 check may come first: look for the alarm that shows notices.
        long due = 0;
        // Only the NotificationReceiver alarm counts. If none exists, due stays 0 and the assert
        // fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (NotificationReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                due = alarm.getTriggerAtMs();
        assertEquals(later.getTimeInMillis(), due);
    }

    /** A reboot drops the alarms; the boot broadcast sets the 12-hourly check again. */
    @Test
    public void bootRestoresTheWhatsNewAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // cancel removes an alarm only if this PendingIntent matches it (same request code and
        // intent). The empty check below proves it did.
        PendingIntent check = PendingIntent.getBroadcast(app, 0, new Intent(app, WhatsNewsReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarms.cancel(check);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // 12 × 3600000 ms = 43,200,000 ms, which is 12 hours between checks.
        assertEquals(12 * 3600000L, shadowOf(alarms).getNextScheduledAlarm().interval);
    }
}
