package com.taldedor.player.workmanager;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.b_2;
import androidx.work.c_2;

import b1.d_2;
import b1.g_2;
import b1.p_2;
import b1.y_2;

import badge.BadgeManager;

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
        int[] notificationIds = new int[notices.size()];
        for (int i = 0; i < notificationIds.length; i++)
            notificationIds[i] = notices.get(i).getMessageId();

        p_2 myWorkRequest = new p_2.a_2(NotifShowWorker.class)
                .j(new b_2.a_2().f("notificationIds", notificationIds).a())
                .h(new d_2.a_2().c(false).a()).a();
        // Unique work with REPLACE cancels any pending show request, so only the latest batch of
        // ids is shown.
        y_2.e(context).c("faraketabNotif", g_2.REPLACE, myWorkRequest);
    }

    @Override
    public c_2.a_2 p() {
        NotificationDao notificationsDao = new NotificationDao();
        // Ids may refer to notices already gone; an empty result skips showing, marking and
        // rescheduling.
        ArrayList<Notice> unreadNotices = notificationsDao.getMessagesByIds(f().j("notificationIds"));
        if (unreadNotices.size() > 0) {
            NotificationHelper.showNewMessagesNotification(a(), unreadNotices);
            for (Notice notice : unreadNotices) {
                notice.markRead();
                notificationsDao.updateMessage(notice);
            }
            // The badge is reset to zero only after every fetched notice is marked read and saved.
            BadgeManager.getInstance().setCount(0);
            NotificationReceiver.scheduleNextAlarm();
        }
        return c_2.a_2.c();
    }

}
