/*
 * Loads a notice by id, downloads its image URL into the app cache, and then moves the notice
 * along one of two paths. If the body is empty it schedules NotifBodyWorker to fetch it; otherwise
 * it records the id through NotificationReceiver.applyLastId. A download failure is only printed,
 * so the next step still runs and the work reports success. Only a notice missing from the DAO
 * returns failure, and in that case nothing further is scheduled.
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

import com.taldedor.player.PlayerApp;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.dao.NotificationDao;

import util.Security;

import app.shop.Notice;

public class NotifPictureWorker extends Worker {

    public NotifPictureWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(final Context context, int notificationId) {
        WorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotifPictureWorker.class)
                .setInputData(new Data.Builder().putInt("notificationId", notificationId).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        WorkManager.getInstance(context).enqueue(myWorkRequest);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A missing key gives 0, which is still passed to the lookup.
        int notificationId = getInputData().getInt("notificationId", 0);
        Notice notice = new NotificationDao().getMessage(notificationId);
        if (notice == null) return ListenableWorker.Result.failure();

        try {
            String myurl = notice.getImageUrl();
            HttpURLConnection conn = (HttpURLConnection) new URL(myurl).openConnection();
            conn.setDoInput(true);
            // Both timeouts are in milliseconds: 60 s to connect and 50 s between reads.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(50000);
            conn.connect();

            InputStream inputStream = conn.getInputStream();

            // Naming the file after the MD5 of the URL means the same image URL always maps to the
            // same cache file.
            String hashedMessageId = Security.computeMD5Hash(myurl);
            File imageFile = new File(PlayerApp.getAppCacheDir(), hashedMessageId + ".jpg");
            // Deleting first means a new download never appends to an older copy, and each run
            // rewrites the file completely.
            if (imageFile.exists()) imageFile.delete();
            imageFile.createNewFile();
            OutputStream output = new FileOutputStream(imageFile);

            byte data[] = new byte[4096];
            int count;
            // The stream is copied in 4096-byte chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(data)) > 0) {
                output.write(data, 0, count);
            }
            output.close();
            inputStream.close();
        } catch (Exception e) {
            // Bad URLs, HTTP errors and I/O errors all end up here, and no retry is requested.
            e.printStackTrace();
        }

        // An empty body hands the chain on to the body worker. A filled body means the notice is
        // complete, so its id is applied directly.
        if (StringUtils.isEmpty(notice.getBody())) // we schedule retrieving the body ...
            NotifBodyWorker.schedule(getApplicationContext(), notice.getMessageId());
        else
            NotificationReceiver.applyLastId(notice.getMessageId());

        return ListenableWorker.Result.success();
    }

}
