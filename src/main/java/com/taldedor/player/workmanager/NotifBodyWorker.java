/*
 * Runs in the background once the network is connected, asks NotificationReceiver to fetch notices
 * starting just before a given id, and then blocks on the shared static bodySemaphore. The
 * semaphore is created before the fetch is requested and cleared afterwards, so the worker thread
 * stays held until some other code releases it. Any exception fails the work, and a missing or
 * zero id fails it at once.
 */
package com.taldedor.player.workmanager;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldedor.player.receivers.NotificationReceiver;

import java.util.concurrent.Semaphore;

public class NotifBodyWorker extends Worker {

    public NotifBodyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each call enqueues a separate one-time request under the "notificationId" key. Repeated
     * calls for the same id are not merged.
     */
    public static void schedule(final Context context, int notificationId) {
        WorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotifBodyWorker.class)
                .setInputData(new Data.Builder().putInt("notificationId", notificationId).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        WorkManager.getInstance(context).enqueue(myWorkRequest);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            int notificationId = getInputData().getInt("notificationId", 0);
            // The default of 0 means a missing key fails here, and so does a real id of 0.
            if (notificationId == 0) return ListenableWorker.Result.failure();

            // The zero-permit semaphore exists before the fetch starts, so a release made while
            // the fetch is still running is counted and acquire returns at once.
            bodySemaphore = new Semaphore(0);
            // The server answers the notices after the id it is given, so one less fetches this
            // notice too.
            NotificationReceiver.scheduleWithRetry(notificationId - 1);

            // blocks until the body has been handled elsewhere
            try {
                // The field is public and static and can be replaced or nulled by other code, so
                // it is read once into a local before the check and acquire.
                Semaphore semaphore = bodySemaphore;
                if (semaphore != null)
                    semaphore.acquire();
            } catch (InterruptedException ignored) {
            }
            // An interrupt also reaches this line, so an interrupted wait still ends in success.
            bodySemaphore = null;

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure();
        }
    }

    /**
     * Null except while a worker is waiting, and each run overwrites it with its own semaphore.
     */
    public static Semaphore bodySemaphore;
}
