/*
 * Turns a list of Notice objects into either a popup screen or a system notification, and plays
 * the app's message sound. showNewMessagesNotification picks the title and text: for one notice,
 * its subject and plain-text body; for several, a count message. It then scales the launcher icon.
 * A popup notice with a positive id opens NotificationActivity in dialog mode through
 * PlayerApp.mainHandler instead of posting anything. Otherwise a notification is posted under
 * NotificationId.NEW_MESSAGES; it gets a big picture (from the cache dir or loaded by Glide, in
 * which case posting waits for the Glide callback) or, for text over 200 characters, a big-text
 * style. The sound is then posted to the main handler and plays only in normal ringer mode.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.NotificationActivity;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.ResourceBitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.MipmapIds;
import app.res.RawIds;
import app.res.StringResourceIds;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import util.Security;

import app.shop.Notice;

/**
 * Has only static members and, being abstract, cannot be instantiated directly.
 */
public abstract class NotificationHelper {

  /**
   * Silent and vibrate ringer modes match no case, so nothing plays; only RINGER_MODE_NORMAL plays
   * the raw message sound once.
   */
  private static void playRingtone() {
    AudioManager mAudioManager = (AudioManager) PlayerApp.getAppContext().getSystemService(
        Context.AUDIO_SERVICE);
    switch (mAudioManager.getRingerMode()) {
      case AudioManager.RINGER_MODE_NORMAL:
        Ringtone ringtone = RingtoneManager.getRingtone(PlayerApp.getAppContext(),
            getMessageSoundUri());
        ringtone.play();
        break;
    }
  }

  /**
   * Glide 3 style request: the decoded Bitmap reaches the target's onResourceReady, or
   * onLoadFailed is called. into() must run on the main thread, which is why callers post this to
   * PlayerApp.mainHandler.
   */
  private static void loadBitmapIntoTarget(Context context, String url, Target target) {
    Glide.with(context).load(url).asBitmap().into(target);
  }

  static void playRingtoneAfterNotify() {
    postRingtone();
  }

  public static Uri getMessageSoundUri() {
    return Uri.parse("android.resource://" + PlayerApp.getAppContext().getPackageName() + "/" + RawIds.message_sound);
  }

  /**
   * Posting to the main looper makes the sound play on the UI thread after the current work, such
   * as the notify call, has finished, whatever thread called this.
   */
  private static void postRingtone() {
    PlayerApp.mainHandler.post(NotificationHelper::playRingtone);
  }

  /**
   * messages is a raw list whose items are cast to Notice. An empty list takes the multi-message
   * branch with a count of "0" and leaves pagePosition at 0.
   */
  public static void showNewMessagesNotification(final Context context, ArrayList messages) {
    String title, message;
    int pagePosition = 0;
    if (messages.size() == 1) {
      title = ((Notice) messages.get(0)).getSubject();
      message = ((Notice) messages.get(0)).getBody();
      // If stripping changes the text, the body held HTML, so only the first element with class
      // "content" is stripped and used when one exists.
      String innerMessage = StringUtils.stripHtml(message);
      if (innerMessage != null && !innerMessage.equals(message)) {
        Elements content = Jsoup.parse(message).getElementsByClass("content");
        if (content.size() > 0) {
          innerMessage = StringUtils.stripHtml(content.get(0).html());
        }
      }
      // This tests the raw body, not the stripped text: a body starting with "http" is shown as a
      // generic label instead.
      if (innerMessage != null && message.startsWith("http")) {
        innerMessage = context.getString(StringResourceIds.player_lbl_message_notification);
      }
      // message may become null here if stripHtml returns null; later steps check for that.
      message = innerMessage;
      // Only a positive message id turns on the popup and image handling below.
      pagePosition = ((Notice) messages.get(0)).getMessageId();
    } else {
      title = context.getString(StringResourceIds.public_app_name);
      // The named placeholder "count" is replaced by the list size; for example, three messages
      // give "3".
      message = StringUtils.formatNamedArrays(
          context.getString(StringResourceIds.profile_msg_you_have_new_notification),
          new String[]{"count"}, new String[]{String.valueOf(messages.size())});
    }
    Bitmap largeIcon = null;
    // On O and later the launcher mipmap can be an adaptive-icon drawable, which BitmapFactory
    // cannot decode, so a helper renders it instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      largeIcon = BitmapFactory.decodeResource(context.getResources(),
          MipmapIds.ic_launcher);
    } else {
      largeIcon = ResourceBitmapUtils.loadResourceBitmap(context, MipmapIds.ic_launcher);
    }
    if (largeIcon != null) {
      Resources resources = PlayerApp.getAppContext().getResources();
      float iconHeight = resources.getDimension(android.R.dimen.notification_large_icon_height);
      float iconWidth = resources.getDimension(android.R.dimen.notification_large_icon_width);
      // Keeps the aspect ratio while fitting inside the system large-icon size. For example, a
      // 200x100 icon with 128x128 bounds gives min(0.64, 1.28) = 0.64 and is scaled to 128x64,
      // truncated by the int casts.
      float ratio = Math.min(iconWidth / largeIcon.getWidth(), iconHeight / largeIcon.getHeight());
      int scaledWidth = (int) (ratio * largeIcon.getWidth());
      int scaledHeight = (int) (ratio * largeIcon.getHeight());
      largeIcon = Bitmap.createScaledBitmap(largeIcon, scaledWidth, scaledHeight, false);
    }
    Intent intent = new Intent(context, NotificationActivity.class);
    intent.putExtra("isFromNotification", true);
    // Needed because context may not be an Activity, and starting an activity from a non-activity
    // context requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (pagePosition > 0) {
      intent.putExtra("open_notification", pagePosition);
      // A popup notice never reaches the NotificationManager; the activity is started on the main
      // thread and the method returns.
      if (((Notice) messages.get(0)).isPopup()) {
        final Intent notificationIntent = intent;
        PlayerApp.mainHandler.post(() -> startDialogWithRingtone(notificationIntent, context));
        return;
      }
    }
    final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The channel id and its visible name are both the app name. Lights and vibration apply only
    // when the channel is first created; later calls with the same id do not change them.
    final String channelId = context.getString(StringResourceIds.public_app_name);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final NotificationChannel notificationChannel =
          new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(ContextCompat.getColor(context, ColorIds.app_color));
      notificationChannel.enableVibration(true);
      notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
      notificationManager.createNotificationChannel(notificationChannel);
    }
    // FLAG_IMMUTABLE exists only from API 23. With request code 0 and FLAG_UPDATE_CURRENT, each
    // call replaces the extras of the earlier PendingIntent for this activity.
    final int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    // The notification itself is silent; the sound comes from postRingtone, only when ringer mode
    // is normal.
    final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId).setContentTitle(title)
        .setContentText(message).setTicker(message).setSmallIcon(DrawableIds.ic_notification).setLargeIcon(largeIcon).setNotificationSilent()
        .setDefaults(6).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
    if(pagePosition > 0 && !StringUtils.isEmpty(((Notice) messages.get(0)).getImageUrl())) {
      String imageUrl = ((Notice) messages.get(0)).getImageUrl();
      // The cache file name is the MD5 hash of the URL plus ".jpg", inside
      // PlayerApp.getAppCacheDir().
      String imageFile = Security.computeMD5Hash(imageUrl) + ".jpg";
      File file = new File(PlayerApp.getAppCacheDir(), imageFile);
      // On a cache miss, posting moves into the Glide callbacks, which notify with or without the
      // picture. The early return keeps the final notify from posting a second time.
      if (!file.exists()) {
        // message was reassigned earlier, so it is not effectively final; this copy lets the
        // anonymous target read it.
        String notificationText = message;
        Target target = new SimpleTarget() {
          @Override
          public void onResourceReady(Object o, GlideAnimation animation) {
            // The raw SimpleTarget callback receives Object; the cast makes overload resolution
            // call the Bitmap version below.
            this.onResourceReady((Bitmap) o, animation);
          }

          public void onResourceReady(Bitmap bmp, GlideAnimation animation) {
            notification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).setSummaryText(StringUtils.truncateTo(notificationText, 200)));
            notificationManager.notify(NotificationId.NEW_MESSAGES.getId(), notification.build());
            NotificationHelper.playRingtoneAfterNotify();
          }

          @Override
          public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failed image load still posts the notification, just without a picture.
            notificationManager.notify(NotificationId.NEW_MESSAGES.getId(), notification.build());
            NotificationHelper.playRingtoneAfterNotify();
          }
        };
        PlayerApp.mainHandler.post(() -> loadBitmapIntoTarget(context, imageUrl, target));
        return;
      } else {
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        notification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).setSummaryText(StringUtils.truncateTo(message, 200)));
      }
    } else if(message != null && message.length() > 200) {
      notification.setContentText(null).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
    }
    // The fixed NEW_MESSAGES id makes each call replace the previous message notification instead
    // of adding another.
    notificationManager.notify(NotificationId.NEW_MESSAGES.getId(), notification.build());
    postRingtone();
  }

  /**
   * Marks the intent for dialog mode, then plays the sound directly rather than posting it, with
   * the same normal-ringer check as playRingtone.
   */
  private static void startDialogWithRingtone(Intent intent, Context context) {
    intent.putExtra("dialogMode", true);
    context.startActivity(intent);
    AudioManager audioManager = (AudioManager) PlayerApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    switch (audioManager.getRingerMode()) {
      case AudioManager.RINGER_MODE_NORMAL:
        Ringtone ringtone = RingtoneManager.getRingtone(PlayerApp.getAppContext(), getMessageSoundUri());
        ringtone.play();
        break;
    }
  }

  /**
   * Removes the system notification posted under the given id, if one is showing.
   */
  public static void cancelNotification(int id) {
    // Uses the application context, so it can be called without an activity.
    NotificationManager notificationManager = (NotificationManager) PlayerApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(id);
  }
}
