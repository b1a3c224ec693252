/*
 * Shows a single notification for a batch of notices and then marks each of them read in the DAO.
 * After that it refreshes the badge and schedules the next alarm. schedule sends only the message
 * ids, and the worker reloads the notices when it runs. Because the work is unique under one name
 * with REPLACE, enqueuing a new batch cancels any earlier batch that has not finished.
 */
package com.taldedor.player.workmanager;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import events.BadgeManager;

import app.notify.NotificationHelper;

import com.taldedor.player.receivers.NotificationReceiver;

import java.util.ArrayList;

import app.dao.NotificationDao;

import app.shop.Notice;

public class NotifShowWorker extends Worker {

    public NotifShowWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(final Context context, ArrayList<Notice> notices) {
        // Work Data can carry primitive arrays but not Notice objects, so only the ids are passed.
        int[] notificationIds = new int[notices.size()];
        for (int i = 0; i < notificationIds.length; i++)
            notificationIds[i] = notices.get(i).getMessageId();

        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotifShowWorker.class)
                .setInputData(new Data.Builder().putIntArray("notificationIds", notificationIds).build())
                .setConstraints(new Constraints.Builder().setRequiresCharging(false).build()).build();
        WorkManager.getInstance(context).enqueueUniqueWork("faraketabNotif", ExistingWorkPolicy.REPLACE, myWorkRequest);
    }

    @Override
    public ListenableWorker.Result doWork() {
        NotificationDao notificationsDao = new NotificationDao();
        // The notices are reloaded by id, so the worker sees their current stored state rather
        // than the copies passed to schedule.
        ArrayList<Notice> unreadNotices = notificationsDao.getMessagesByIds(getInputData().getIntArray("notificationIds"));
        // An empty result shows nothing, leaves the badge alone and schedules no next alarm, yet
        // still reports success.
        if (unreadNotices.size() > 0) {
            NotificationHelper.showNewMessagesNotification(getApplicationContext(), unreadNotices);
            for (Notice notice : unreadNotices) {
                // Each notice is marked read only after the notification has been posted, and each
                // one is saved separately.
                notice.markRead();
                notificationsDao.updateMessage(notice);
            }
            BadgeManager.getInstance().refresh(0);
            NotificationReceiver.scheduleNextAlarm();
        }
        return ListenableWorker.Result.success();
    }

}
