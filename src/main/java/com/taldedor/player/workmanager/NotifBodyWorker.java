package com.taldedor.player.workmanager;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.b_2;
import androidx.work.c_2;

import b1.d_2;
import b1.n_2;
import b1.p_2;
import b1.y_2;
import b1.z_2;

import com.taldedor.player.receivers.NotificationReceiver;

import java.util.concurrent.Semaphore;

public class NotifBodyWorker extends Worker {

    public NotifBodyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(final Context context, int notificationId) {
        z_2 myWorkRequest = new p_2.a_2(NotifBodyWorker.class)
                .j(new b_2.a_2().e("notificationId", notificationId).a())
                .h(new d_2.a_2().b(n_2.CONNECTED).a()).a();
        y_2.e(context).a(myWorkRequest);
    }

    @Override
    public c_2.a_2 p() {
        try {
            int notificationId = f().i("notificationId", 0);
            if (notificationId == 0) return c_2.a_2.a();

            // The semaphore starts with zero permits, so the acquire below waits until some other
            // code releases it or the thread is interrupted.
            bodySemaphore = new Semaphore(0);
            // The notification id is stored plus one, so zero can mean absent; subtracting one
            // recovers it, for example a stored 8 gives 7.
            NotificationReceiver.scheduleWithRetry(notificationId - 1);

            // blocks until the body has been handled elsewhere
            try {
                Semaphore semaphore = bodySemaphore;
                if (semaphore != null)
                    semaphore.acquire();
            } catch (InterruptedException ignored) {
            }
            // The field is cleared so later code sees no pending body wait; an interrupted wait
            // also reaches here and still reports success.
            bodySemaphore = null;

            return c_2.a_2.c();
        } catch (Exception e) {
            e.printStackTrace();
            return c_2.a_2.a();
        }
    }

    public static Semaphore bodySemaphore;
}
