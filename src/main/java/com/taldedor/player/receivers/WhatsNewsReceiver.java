/*
 * Runs a what's-new check against the server at most once every 12 hours, unless forced, and
 * applies the result to notification and app-update state. scheduleDailyCheck sets a repeating
 * alarm that returns to onReceive, which calls checkForUpdates. A check also walks local products
 * through license requests and server products through ProductSync, one at a time. A notification
 * last_id newer than the stored one starts a NotificationReceiver fetch, and update details go
 * into AppPreferences, with the latest version read from the Bazaar update service when the first
 * referrer is Cafebazaar.ir. The static checkInProgress flag prevents overlapping checks.
 */
package com.taldedor.player.receivers;

import events.UpdateManager2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.bazaar.UpdateCheckService;
import app.dao.ProductRepository;
import app.notify.ShortcutHelper;
import app.shop.BookProduct;
import app.sync.ProductSync;
import app.sync.SyncListener;
import app.util.NetworkUtils;
import app.util.UserSession;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.AppPreferences;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewsReceiver extends BroadcastReceiver {

    /**
     * Product last handed to the license request; it is passed back to the repository to get the
     * next one.
     */
    private static BookProduct updateDialog;
    /**
     * Product last pushed by ProductSync, used in the same way by checkPendingUpdate.
     */
    private static BookProduct pendingUpdate;
    /**
     * Set while a fetchWhatsNew request is outstanding and cleared by either callback.
     */
    static boolean checkInProgress;

    private static ServiceConnection bazaarConnection;

    /**
     * Returns the next time of day at hour:minute, moving to tomorrow when that time has passed or
     * falls in the current minute: at 23:59, (23, 58) gives tomorrow at 23:58. Seconds and
     * milliseconds stay those of the current time.
     */
    private static Calendar nextDailyTime(int hour, int minute) {
        Calendar triggerTime = Calendar.getInstance();
        if (hour < triggerTime.get(Calendar.HOUR_OF_DAY)
                || hour == triggerTime.get(Calendar.HOUR_OF_DAY) && minute <= triggerTime.get(Calendar.MINUTE))
            triggerTime.add(Calendar.DATE, 1);
        triggerTime.set(Calendar.HOUR_OF_DAY, hour);
        triggerTime.set(Calendar.MINUTE, minute);
        return triggerTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sets status 1 when offline and 0 when online, before the check runs.
        UpdateManager2.getInstance().setStatus(!NetworkUtils.isNetworkConnected() ? 1 : 0);
        checkForUpdatesIfDue(context);
    }

    public static void checkForUpdatesIfDue(Context context) {
        checkForUpdates(context, false);
    }

    public static void checkForUpdates(Context context, boolean force) {

        if (checkInProgress) return;
        if (NetworkUtils.isNetworkConnected()) {
            AppPreferences prefs = AppPreferences.getInstance();
            final int notifLastId = prefs.getNotificationLastId();
            Calendar now = Calendar.getInstance();
            Calendar lastUpdate = prefs.getLastWhatsNewsDate();
            // A check is due 12 hours after the last successful one: last at 08:00 and now 19:00
            // gives 20:00, which has not passed, so no request is sent.
            if(lastUpdate!=null) lastUpdate.add(Calendar.HOUR, 12);
            // A negative stored notification last id also forces the check, so the first response
            // can set that id.
            if (force || lastUpdate == null || now.after(lastUpdate) || notifLastId < 0) {
                checkInProgress = true;
                // Clearing the cursor starts the license walk again from the first local product.
                updateDialog = null;
                showUpdateDialog();
                if (prefs.isAutoSync() && !UserSession.isLoggedOut()) {
                    pendingUpdate = null;
                    checkPendingUpdate();
                }

                ApiClient.fetchWhatsNew(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        checkInProgress = false;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The time is recorded only on success, so a failed request leaves the
                        // check due on the next call.
                        prefs.setLastWhatsNewsDate(now);
                        checkInProgress = false;
                        try {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("notification")) {
                                JSONObject notification = data.getJSONObject("notification");
                                // With no baseline yet, the server's last_id is only stored, so
                                // older notices are not fetched; otherwise a larger server id
                                // starts a fetch from the stored id.
                                if (notifLastId < 0) {
                                    prefs.setNotificationLastId(notification.getInt("last_id"));
                                } else if (notification.getInt("last_id") > notifLastId) {
                                    NotificationReceiver.rescheduleFromSettings();
                                }
                                NotificationReceiver.syncAll();
                            }

                            if (data.has("update")) {
                                final JSONObject newsObj = data.getJSONObject("update");
                                prefs.setUpdateUrl(newsObj.getString("url"));
                                prefs.setUpdateRequired(newsObj.has("required") && newsObj.getBoolean("required"));
                                // Installs with this referrer take the latest version from the
                                // Bazaar service instead of the response's version field.
                                if ("Cafebazaar.ir".equals(prefs.getFirstReferrer())) {
                                    bindBazaarService();
                                } else {
                                    // The shortcut is pinned only when the previously stored
                                    // server version was not above the installed version code, and
                                    // the new server version is stored afterwards. A response
                                    // without an update block sets the server version to the
                                    // installed one.
                                    if (prefs.getServerLastVersion() <= prefs.getVersionCode()) {
                                        ShortcutHelper.pinShortcut(context);
                                    }
                                    prefs.setServerLastVersion(newsObj.getInt("version"));
                                }
                            } else {
                                prefs.setServerLastVersion(prefs.getVersionCode());
                            }
                        } catch (JSONException e) {
                            PlayerApp.logError("WhatsNewsReceiver", e.getMessage(), e.fillInStackTrace());
                        }
                    }
                });
            }
        }

        // Runs even when offline, not due or already in progress, so every call refreshes the
        // notice alarm.
        NotificationReceiver.scheduleNextAlarm();

    }

    private static void showUpdateDialogOnResult(Object result) {
        showUpdateDialog();
    }

    /**
     * Each license result calls back into this method, so products are requested one after another
     * until the repository returns null.
     */
    public static void showUpdateDialog() {
        updateDialog = new ProductRepository().getFirstLocalProduct(updateDialog);
        if (updateDialog == null) return;
        updateDialog.requestLicense(PlayerApp.getAppContext(), null, WhatsNewsReceiver::showUpdateDialogOnResult, true);
    }

    private static void bindBazaarService() {
        Log.i("WhatsNewsReceiver", "initService()");
        bazaarConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                UpdateCheckService mService = UpdateCheckService.Stub.asInterface(service);
                try {
                    // A result above 0 goes through the same shortcut rule as the server path, and
                    // the service is unbound after a successful query.
                    long latestVersion = mService.getLatestVersion(PlayerApp.getAppContext().getPackageName());
                    if (latestVersion > 0) {
                        AppPreferences prefs = AppPreferences.getInstance();
                        if (prefs.getServerLastVersion() <= prefs.getVersionCode()) {
                            ShortcutHelper.pinShortcut(PlayerApp.getAppContext());
                        }
                        prefs.setServerLastVersion((int) latestVersion);
                    }
                    PlayerApp.getAppContext().unbindService(bazaarConnection);
                    bazaarConnection = null;
                    PlayerApp.logInfo("WhatsNewsReceiver", "releaseService(): unbound.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlayerApp.logInfo("WhatsNewsReceiver", "onServiceConnected(): Connected");
            }
        };

        // Binds to the Bazaar app's update-check service by action and package; the bind result is
        // only logged.
        Intent i = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        i.setPackage("com.farsitel.bazaar");
        boolean ret = PlayerApp.getAppContext().bindService(i, bazaarConnection, Context.BIND_AUTO_CREATE);
        PlayerApp.logInfo("WhatsNewsReceiver", "initService() bound value: " + ret);
    }

    public static void scheduleDailyCheck() {
        Context context = PlayerApp.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WhatsNewsReceiver.class);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingFlags);
        // Sets an inexact RTC alarm that repeats every 12 hours from the next 23:58. RTC does not
        // wake the device, so the alarm fires when the device is next awake. Request code 0 with
        // FLAG_UPDATE_CURRENT means rescheduling replaces the same alarm, and the check then runs
        // at once if it is due.
        alarmManager.setInexactRepeating(AlarmManager.RTC, nextDailyTime(23, 58).getTimeInMillis(), 12 * 3600000L, pendingIntent);
        checkForUpdatesIfDue(context);
    }

    /**
     * Pushes local changes of server products one at a time; both success and error move on to the
     * next product, and the walk ends when the repository returns null.
     */
    public static void checkPendingUpdate(){
        pendingUpdate = new ProductRepository().getFirstServerProduct(pendingUpdate);
        if (pendingUpdate == null) return;
        new ProductSync(pendingUpdate, new SyncListener() {
            public void onSyncComplete(String productId) {
                checkPendingUpdate();
            }

            public void onSyncError(int errorCode, String productId) {
                checkPendingUpdate();
            }
        }).pushLocalChanges(null);

    }
}
