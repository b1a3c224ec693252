package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device facts for identifying the device and sending SMS: the advertising id, whether SMS may be
 * sent, and whether a SIM card is ready.
 */
public class AdIdProvider {
    private final Context context;

    private AdIdProvider(Context context) {
        this.context = context;
    }

    /**
     * Makes a new instance on each call; it holds only the context.
     */
    public static AdIdProvider get(Context context) {
        return new AdIdProvider(context);
    }

    public static AdIdProvider forActivity(Activity activity) {
        return new AdIdProvider(activity);
    }

    /**
     * The advertising id from Google Play services, or null when it cannot be had: without Play
     * services, and on the main thread, where the call is refused.
     */
    public String getId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSmsPermitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isSimSupported(Activity activity) {
        // Uses the activity passed in, not the stored context.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service, an absent card or a locked SIM all give false, because only
        // SIM_STATE_READY counts.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
