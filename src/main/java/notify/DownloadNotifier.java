package notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.DownloadsActivity;

import app.notify.NotificationId;
import app.res.DrawableIds;
import app.res.StringResourceIds;
import app.shop.DownloadInfo;

/**
 * The system notification of the active download: a progress bar while it runs, a tap-to-open
 * message when it completes. One download runs at a time, so show remembers the item that
 * update redraws.
 */
public class DownloadNotifier {
    /**
     * Cleared by complete and cancel, so an update arriving after either does nothing.
     */
    private static DownloadInfo current;
    private static NotificationCompat.Builder builder;

    private static NotificationManager getManager() {
        return (NotificationManager) PlayerApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The channel id is the app name, as for the message notifications; tapping opens the
     * download list.
     */
    private static NotificationCompat.Builder createBuilder(DownloadInfo item) {
        Context context = PlayerApp.getAppContext();
        String channelId = context.getString(StringResourceIds.public_app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getManager().createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, DownloadsActivity.class);
        // The app context is not an activity, so the activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required from Android 12. FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent with this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(DrawableIds.ic_notification)
                .setContentTitle(item.title)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setSilent(true);
    }

    public static void show(DownloadInfo item) {
        current = item;
        builder = createBuilder(item)
                .setContentText(PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_download_started))
                .setOngoing(true);
        // Draws at once, before any progress arrives.
        update();
    }

    /**
     * Redraws the progress of the item given to show; does nothing before show or after cancel.
     */
    public static void update() {
        if (current == null || builder == null)
            return;
        // Sizes go in as kilobytes so large files stay within the int range of the progress bar.
        int total = current.getTotalKb();
        // A total of 0 or less shows an indeterminate bar. min keeps progress at most the total,
        // so 5120 of 5000 KB shows full.
        builder.setProgress(total, Math.min(current.getDownloadedKb(), total), total <= 0);
        // Same id as complete and cancel, so each replaces the progress bar in place.
        getManager().notify(NotificationId.DOWNLOAD.getId(), builder.build());
    }

    public static void complete(DownloadInfo item) {
        // Cleared first, so a late update cannot redraw progress over the done message.
        current = null;
        builder = null;
        // Not ongoing and auto-cancelled, so the user can swipe it away or tap it to clear it.
        NotificationCompat.Builder done = createBuilder(item)
                .setContentText(PlayerApp.getAppContext().getString(StringResourceIds.shop_msg_download_complete))
                .setAutoCancel(true);
        getManager().notify(NotificationId.DOWNLOAD.getId(), done.build());
    }

    public static void cancel() {
        current = null;
        builder = null;
        getManager().cancel(NotificationId.DOWNLOAD.getId());
    }
}
