/*
 * Turns stored notices into shown notifications on time and keeps the server's notice list in
 * step. A fetch through requestNotifications saves the returned notices and raises the stored last
 * id through applyLastId. scheduleNextAlarm then sets a one-shot alarm for the earliest unnotified
 * notice, and that alarm comes back to onReceive, whose showDueNotifications hands the due notices
 * to NotifShowWorker. Failed fetches retry after a random sleep in DelayedRescheduleTask, and the
 * static NotifBodyWorker.bodySemaphore is released once a fetch succeeds or runs out of retries.
 * syncNotifications reports read notices to the server.
 */
package com.taldedor.player.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.workmanager.NotifBodyWorker;
import com.taldedor.player.workmanager.NotifShowWorker;

import app.api.ApiCallback;
import app.api.UserService;
import app.dao.NotificationDao;
import app.model.parse.UserParser;
import app.shop.Notice;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import events.BadgeManager;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Holds the most recently started retry task; each failed fetch that still has retries left
     * replaces it.
     */
    private static AsyncTask pendingTask;

    /**
     * Shows the unnotified notices that are already due through NotifShowWorker;
     * if none are due, schedules the next alarm.
     */
    public static void showDueNotifications() {
        Context context = PlayerApp.getAppContext();
        NotificationDao notificationDao = new NotificationDao();
        ArrayList<Notice> messages = notificationDao.getUnnotifiedMessages();
        ArrayList<Notice> dueMessages = new ArrayList<>();
        Date now = new Date();
        for (int i = 0; i < messages.size(); i++) {
            Notice notice = messages.get(i);
            // A notice counts only when isAvailable is false or the device is online, the same
            // filter that scheduleNextAlarm applies.
            if (!notice.isAvailable() || NetworkUtils.isNetworkConnected()) {
                // Public notices (access level 0) are marked read and saved instead of shown when
                // the user has turned public notifications off, so they are never handed to the
                // worker.
                if (notice.getAccessLevel() == 0 && !AppPreferences.getInstance().isShowPublicNotifications()) {
                    notice.markRead();
                    notificationDao.updateMessage(notice);
                } else {
                    Date dueDate;
                    try {
                        dueDate = PlayerApp.dateFormat.parse(notice.getCreateDate());
                    } catch (Exception ignore) {
                        Calendar twoHoursAgo = Calendar.getInstance();
                        twoHoursAgo.add(Calendar.HOUR, -2);
                        dueDate = twoHoursAgo.getTime();
                    }
                    if (dueDate.before(now)) {
                        dueMessages.add(notice);
                    }
                }
            }
        }

        // With nothing due, scheduleNextAlarm sets an alarm for the next future notice or cancels
        // the alarm when none qualify.
        if (dueMessages.size() > 0) {
            NotifShowWorker.schedule(context, dueMessages);
        } else {
            scheduleNextAlarm();
        }
    }

    private static ApiCallback createFetchCallback(int notifSlot, int retries) {
        return new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // Each retry waits in DelayedRescheduleTask and calls back with one fewer retry,
                // so starting from 5 in scheduleWithRetry gives one attempt plus up to five
                // retries. Only when retries reach 0 is the semaphore released on this error path.
                if (retries > 0) {
                    pendingTask = new DelayedRescheduleTask(notifSlot, retries);
                    pendingTask.execute();
                } else if (NotifBodyWorker.bodySemaphore != null) {
                    NotifBodyWorker.bodySemaphore.release();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The semaphore is released before parsing, so a waiting NotifBodyWorker is
                    // freed even if the JSON then fails to parse.
                    if (NotifBodyWorker.bodySemaphore != null)
                        NotifBodyWorker.bodySemaphore.release();
                    if (response.has("data")) {
                        ArrayList<Notice> notices = UserParser.parseUserListJson(response.getString("data"));
                        NotificationDao dao = new NotificationDao();
                        // Tracks the highest message id, so ids 7, 12 and 9 end at 12; starting at
                        // Integer.MIN_VALUE lets applyLastId tell that the list was empty.
                        int lastId = Integer.MIN_VALUE;
                        for (Notice n : notices) {
                            if (lastId < n.getMessageId()) lastId = n.getMessageId();
                            dao.saveMessage(n);
                        }
                        applyLastId(lastId);
                    }
                } catch (JSONException e) {
                    PlayerApp.logError("READERAPP_ALARM_RECEIVER", e.getMessage(), e.fillInStackTrace());
                }
            }
        };
    }

    public static void rescheduleFromSettings() {
        // Fetches notices after the stored last id, with five retries.
        scheduleWithRetry(AppPreferences.getInstance().getNotificationLastId());
    }

    public static void scheduleWithRetry(int notifSlot) {
        requestNotifications(notifSlot, 5);
    }

    public static void requestNotifications(int notifSlot, int retries) {
        UserService.getNotifications(null, notifSlot, createFetchCallback(notifSlot, retries));
    }

    public static void syncAll() {
        NotificationReceiver.syncNotifications(0);
    }

    /**
     * A noticeId of 0 reports every pending id from the DAO, and any other value reports just that
     * one. When offline or with no ids, nothing is sent.
     */
    public static void syncNotifications(int noticeId) {
        if (!NetworkUtils.isNetworkConnected()) return;
        final NotificationDao dao = new NotificationDao();
        ArrayList<Integer> ids;
        if (noticeId == 0) {
            ids = dao.getPendingIds();
        } else {
            ids = new ArrayList<>();
            ids.add(noticeId);
        }
        if (ids.size() <= 0) return;

        UserService.markNotificationsRead(null, ids, new ApiCallback() {
            public void onError(int errorCode, String message) {
                PlayerApp.showShortToast(message);
            }

            public void onSuccess(JSONObject response) {
                dao.markAsRead(noticeId);
            }
        });
    }

    public static void scheduleNextAlarm() {
        Context context = PlayerApp.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationDao notificationDao = new NotificationDao();
        ArrayList<Notice> messages = notificationDao.getUnnotifiedMessages();
        Calendar now = Calendar.getInstance();
        // Earliest due time among the same notices that showDueNotifications considers; null means
        // none qualify.
        Calendar earliest = null;
        for (int i = 0; i < messages.size(); i++) {
            Notice notice = messages.get(i);
            if (!notice.isAvailable() || NetworkUtils.isNetworkConnected()) {
                Calendar dueCalendar = null;
                try {
                    // The calendar is created before parsing, so if parsing throws, the notice
                    // keeps the current time and is treated as due now.
                    dueCalendar = Calendar.getInstance();
                    dueCalendar.setTime(PlayerApp.dateFormat.parse(notice.getCreateDate()));
                } catch (Exception ignore) {
                }
                if (earliest == null || earliest.after(dueCalendar)) {
                    earliest = dueCalendar;
                }
            }
        }

        // The fixed action and request code 1122 yield the same PendingIntent each time, so with
        // FLAG_UPDATE_CURRENT a new alarm replaces the old one and cancel finds it. FLAG_IMMUTABLE
        // is only defined from API 23 (M).
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("displayNotification");
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1122, intent, pendingFlags);

        if (earliest != null) {
            if (earliest.after(now)) {
                // setAndAllowWhileIdle lets the alarm fire during Doze on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, earliest.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, earliest.getTimeInMillis(), pendingIntent);
                }
            } else {
                // A due time that is not in the future means a notice is already due, so it is
                // shown now instead of setting an alarm in the past.
                showDueNotifications();
            }
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void applyLastId(int notifLastId) {
        if (notifLastId > Integer.MIN_VALUE) {
            AppPreferences prefs = AppPreferences.getInstance();
            // Math.max stops the stored last id from going backwards: stored 40 and fetched 35
            // stays 40.
            prefs.setNotificationLastId(Math.max(notifLastId, prefs.getNotificationLastId()));
            BadgeManager.getInstance().refresh(0);
        }
        // Runs whether or not anything was saved, so the alarm always matches the current
        // unnotified notices.
        scheduleNextAlarm();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        showDueNotifications();
    }

    /**
     * Waits a random delay off the main thread, then repeats the fetch on the main thread with one
     * fewer retry.
     */
    private static class DelayedRescheduleTask extends AsyncTask<Void, Void, Void> {

        int notifSlot;
        int retriesLeft;

        public DelayedRescheduleTask(int notifSlot, int retriesLeft) {
            this.notifSlot = notifSlot;
            this.retriesLeft = retriesLeft;
        }

        protected Void waitBeforeRetry(Void... params) {
            try {
                // Sleeps PlayerApp.randomInt(8000) plus 100 milliseconds, which spreads the
                // retries out.
                Thread.sleep(PlayerApp.randomInt(8000) + 100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onDelayFinished(Void aVoid) {
            requestNotifications(this.notifSlot, this.retriesLeft - 1);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected Void doInBackground(Void... voids) {
            return waitBeforeRetry(voids);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onPostExecute(Void aVoid) {
            onDelayFinished(aVoid);
        }
    }
}
