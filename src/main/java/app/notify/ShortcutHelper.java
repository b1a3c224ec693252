package app.notify;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.res.MipmapIds;
import app.res.StringResourceIds;

/**
 * Asks the launcher to pin a home-screen shortcut that starts the app.
 */
public abstract class ShortcutHelper {
  /**
   * Set once the launcher accepted a request, so a process asks only once until reset() clears
   * it.
   */
  private static boolean requested;

  /**
   * Does nothing when the launcher cannot pin shortcuts, when a request was already accepted in
   * this process, or when the package has no launch activity.
   */
  public static void pinShortcut(Context context) {
    if (requested || !ShortcutManagerCompat.isRequestPinShortcutSupported(context))
      return;
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (intent == null)
      return;
    ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "launcher")
        .setShortLabel(context.getString(StringResourceIds.public_app_name))
        .setIcon(IconCompat.createWithResource(context, MipmapIds.ic_launcher))
        .setIntent(intent)
        .build();
    // A refused request leaves the flag false, so the next call asks again.
    requested = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
  }

  public static void reset() {
    requested = false;
  }
}
