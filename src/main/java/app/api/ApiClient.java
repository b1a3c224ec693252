/*
 * Builds the whats_new request from the stored viewer id, the app version code, the device code,
 * the Android id and the optional push token. It hands the request to the player's shared
 * ApiClient.get together with the caller's callback. Nothing is sent when no device code is known.
 * The request is a two-element list: the code string "2", then a relative path with its query.
 */
package app.api;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.util.Startable;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class ApiClient {
    public static void fetchWhatsNew(ApiCallback callback) {
        // Without a device code the method returns at once and the callback is never invoked.
        if (StringUtils.isEmpty(PlayerApp.getDeviceCode())) {
            return;
        }
        List urls = new ArrayList();
        urls.add("2");
        AppPreferences prefs = AppPreferences.getInstance();
        StringBuffer url = new StringBuffer();
        url.append("whats_new?viewer_id=" + prefs.getViewerId());
        url.append("&viewer_version=" + prefs.getVersionCode());
        url.append("&device_code=" + PlayerApp.getDeviceCode());
        url.append("&android_id=" + PlayerApp.getAndroidId());
        // The push_token parameter is added only when a Firebase token exists, so the query may
        // end at android_id.
        if (!StringUtils.isEmpty(UserSession.getFirebaseToken())) {
            url.append("&push_token=" + UserSession.getFirebaseToken());
        }
        urls.add(url.toString());
        try {
            if (false) {
                throw (JSONException) null;
            }
            // A null Startable is passed here, unlike the ApiRequests methods, which forward the
            // caller's.
            com.taldedor.player.ApiClient.get(null, urls, null, callback);
        } catch (JSONException e2) {
            PlayerApp.logError("Service", e2.getMessage(), e2.fillInStackTrace());
        }
    }

    public static void fetchNothing(Startable startable, ApiCallback callback) {
    }
}
