/*
 * Keeps the signed-in user's state. Login fields are persisted in the app's SharedPreferences,
 * while the badge count and server user id live only in memory. saveLogin and logout rewrite the
 * login fields and post event codes 0 and 1 on EventBus2; setLogoAndAvatarUpdated posts 2.
 * scheduleRefresh debounces a user-info request on the main handler, and its response, through
 * FetchUserInfoCallback, fills the in-memory values.
 */
package app.util;

import android.content.SharedPreferences;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.receivers.WhatsNewsReceiver;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.Calendar;

import app.api.ContentApi;
import events.BadgeManager;
import events.EventBus2;

public abstract class UserSession
{
    /**
     * Held as one instance so scheduleRefresh can remove the pending post; a new method reference
     * each time would not match it.
     */
    public static Runnable refreshUserRunnable = UserSession::fetchUserInfo;
    private static SharedPreferences prefs;
    /**
     * Null until a user-info response arrives; it is not persisted and resets with the process.
     */
    private static Integer badgeCount;
    /**
     * In memory only; null until a response carries an id.
     */
    private static Long userServerId;

    public static String getLogoLink()
    {
        return getPrefs().getString("logo_link", "");
    }

    public static String getAvatarUpdateDate()
    {
        return getPrefs().getString("avatar_update_date", "");
    }

    public static Integer getBadgeCount()
    {
        return badgeCount;
    }

    public static String getFirebaseToken()
    {
        return getPrefs().getString("fire_base_token", "");
    }

    /**
     * Fetches the preferences from AppPreferences on first use and reuses them after that.
     */
    public static SharedPreferences getPrefs()
    {
        if (prefs == null)
        {
            prefs = AppPreferences.getInstance().getPreferences();
        }
        return prefs;
    }

    public static String getTicket()
    {
        return getPrefs().getString("ticket", "");
    }

    public static String getUserId()
    {
        // "0" is the default when no user is stored, the same value logout writes.
        return getPrefs().getString("userId", "0");
    }

    public static String getEmail()
    {
        return getPrefs().getString("email", "");
    }

    public static boolean isLoggedOut()
    {
        // A missing flag counts as logged out.
        return !getPrefs().getBoolean("loggedIn", false);
    }

    private static void fetchUserInfo()
    {
        ContentApi.getDefaultTransportMethods(null, new FetchUserInfoCallback());
    }

    /**
     * Commits the login fields and stamps the avatar date with the current time, then stores the
     * ticket in a second commit. After that it posts event 0, forces an update check and sends an
     * analytics profile. The email value is tagged "Email" when it contains "@" and "Mobile"
     * otherwise, e.g. for a phone-number login.
     */
    public static void saveLogin(String userId, String email, String ticket,
                                 String logoLink)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("userId", userId);
        editor.putString("email", email);
        editor.putString("logo_link", logoLink);
        editor.putBoolean("loggedIn", true);
        editor.putString("avatar_update_date",
                         Calendar.getInstance().getTime().toString());
        editor.commit();

        UserSession.setTicket(ticket);
        EventBus2.getInstance().post(0);
        WhatsNewsReceiver.checkForUpdates(PlayerApp.getAppContext(), true);

        UserProfile profile = UserProfile.newBuilder()
            .apply(Attribute.customString(
                email.contains("@") ? "Email" : "Mobile").withValue(email))
            .apply(Attribute.notificationsEnabled().withValue(AppPreferences.getInstance().isShowPublicNotifications()))
            .build();
        AppMetrica.setUserProfileID(userId);
        AppMetrica.reportUserProfile(profile);
    }

    /**
     * Resets every login field in one commit, with "0" for the user id and empty strings
     * elsewhere. It then posts event 1 and runs the update check only if one is due.
     */
    public static void logout()
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("userId", "0");
        editor.putString("email", "");
        editor.putBoolean("loggedIn", false);
        editor.putString("ticket", "");
        editor.putString("logo_link", "");
        editor.putString("avatar_update_date", "");
        editor.commit();

        EventBus2.getInstance().post(1);
        WhatsNewsReceiver.checkForUpdatesIfDue(PlayerApp.getAppContext());
    }

    /**
     * Debounces: repeated calls collapse into a single fetch that runs 1000 ms after the last
     * call.
     */
    public static void scheduleRefresh()
    {
        PlayerApp.mainHandler.removeCallbacks(refreshUserRunnable);
        PlayerApp.mainHandler.postDelayed(refreshUserRunnable, 1000);
    }

    public static void setLogoLink(String link)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("logo_link", link);
        editor.commit();
    }

    public static void setAvatarUpdateDate(String updateDateString)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("avatar_update_date", updateDateString);
        editor.commit();
    }

    /**
     * Updates only the in-memory count, then asks BadgeManager to refresh.
     */
    public static void setBadgeCount(int value)
    {
        badgeCount = value;
        BadgeManager.getInstance().refresh(1);
    }

    public static void setFirebaseToken(String token)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("fire_base_token", token);
        editor.commit();

    }

    /**
     * Replaces only the stored user id that getUserId reads; the rest of the login stays.
     */
    public static void setUserId(String userId)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("userId", userId);
        editor.commit();
    }

    public static void setUserServerId(Long userServerId)
    {
        UserSession.userServerId = userServerId;
    }

    /**
     * commit writes synchronously, so the ticket is stored before saveLogin posts its event.
     */
    public static void setTicket(String ticket)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("ticket", ticket);
        editor.commit();
    }

    /**
     * Like setLogoLink, but also stamps the avatar date with the current time and posts event 2.
     */
    public static void setLogoAndAvatarUpdated(String linkLogo)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("logo_link", linkLogo);
        editor.putString("avatar_update_date",
                         Calendar.getInstance().getTime().toString());
        editor.commit();

        EventBus2.getInstance().post(2);
    }
}
