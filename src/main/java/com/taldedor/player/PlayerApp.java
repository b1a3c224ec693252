/*
 * Application subclass that sets up app-wide services and offers static helpers for context,
 * resources, dialogs, toasts, background tasks and storage folders. onCreate does most of its work
 * only in the main process, whose name equals the package name. There it stores the application
 * context, requests the security provider, checks the signing-certificate hash, schedules
 * downloads and update checks, and starts Firebase messaging. AppMetrica is activated in every
 * process. Most static helpers read appContext, so they need the main process's onCreate to have
 * run first. The static state shared between calls includes the cached storage and cache folders,
 * the signature hash, a single Toast, a single progress dialog and the main-thread Handler.
 */
package com.taldedor.player;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.receivers.WhatsNewsReceiver;
import com.taldedor.player.utils.StringUtils;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import app.util.AdIdProvider;
import app.util.ArabicText;
import app.util.FileUtils;
import app.util.ScreenStateMonitor;
import app.util.Startable;
import app.util.UserSession;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.res.StringResourceIds;

import net.gotev.uploadservice.UploadService;

import app.dialog.MessageDialog;

import app.dao.ProductRepository;
import app.dao.DownloadDao;

import app.download.TlsSocketFactory;

import app.api.UserService;

import util.Sha1PrngGenerator;

public class PlayerApp extends MultiDexApplication {
    /**
     * Null until onCreate runs in the main process.
     */
    public static SimpleDateFormat dateFormat;
    private static final String TAG = "EBOOK_PLAYER_APP";

    /**
     * Set only in the main process's onCreate; in other processes, and before that, getAppContext
     * returns null.
     */
    private static Context appContext;
    /**
     * Lazily filled by getSignatureHash; it stays null after a failure, so the next call tries
     * again.
     */
    private static String signatureHash;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Resources resources;
    /**
     * At most one progress dialog is tracked; null means none is showing.
     */
    private static ProgressDialog progressDialog;
    private static Toast toast;
    private static Random random;
    /**
     * Once non-null, getStorageDir returns it as is and skips selection and migration.
     */
    static File storageDir = null;
    private static File cacheDir = null;

    /**
     * Completion callback for the "public" topic subscription made in initFirebase.
     */
    private static void onTopicSubscribed(Task task) {
        if (task.isSuccessful()) {
            PlayerApp.logInfo(TAG, "Successfully subscribed to topic");
        } else {
            PlayerApp.logError(TAG, "Failed to subscribe to topic", task.getException());
        }
    }

    /**
     * A null or unchanged token returns early, so the same token is not sent again. A new token is
     * saved in UserSession, then sent to the server when logged in, or used to trigger an update
     * check when logged out.
     */
    private static void onFcmTokenFetched(Task task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = (String) task.getResult();
        if (token == null || token.equals(UserSession.getFirebaseToken())) {
            return;
        }

        UserSession.setFirebaseToken(token);
        if (!UserSession.isLoggedOut()) {
            UserService.sendPushToken(token, null);
        } else {
            WhatsNewsReceiver.checkForUpdates(PlayerApp.getAppContext(), true);
        }
    }

    /**
     * Ends the process at once; it is scheduled five seconds after the invalid-signature toast so
     * the message can be seen.
     */
    private static void exitApp() {
        System.exit(0);
    }

    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Forwards to logError with no throwable.
     */
    public static void logInfo(String TAG, String message) {
        logError(TAG, message, null);
    }

    public static void logError(String TAG, String message, Throwable throwable) {
    }

    /**
     * Cached after the first call; appContext must already be set.
     */
    public static Resources getAppResources() {
        if (resources == null) resources = appContext.getResources();
        return resources;
    }

    public static void runWithProgress(final Activity activity, final Runnable task) {
        runWithProgress(activity, task, null);
    }
    /**
     * The progress dialog from createStartable is shown before task runs in the background and
     * dismissed before afterTask runs.
     */
    public static void runWithProgress(Activity activity, final Runnable task, Runnable afterTask) {
        final Startable startable = createStartable(activity);
        runInBackground(task, afterTask, startable);
    }

    /**
     * onPreExecute runs on the thread that calls execute and starts the Startable. doInBackground
     * runs task on a worker thread. onPostExecute, on the main thread, stops the Startable and
     * then runs afterTask. A null task returns before anything runs, afterTask included. An
     * exception from task is caught, and afterTask still runs.
     */
    public static void runInBackground(final Runnable task, final Runnable afterTask, final Startable startable) {
        if(task == null)
            return;
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    task.run();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                if (startable != null)
                    startable.start();
            }

            protected void onPostExecute(Void aVoid) {
                if (startable != null)
                    startable.stop();
                if(afterTask != null)
                    try {
                        afterTask.run();
                    }catch (Exception t){
                    }
            }
        };
        // AsyncTask.execute runs tasks one at a time on a shared serial executor, so a long task
        // delays the ones queued after it.
        asyncTask.execute();
    }

    /**
     * A directory set here is returned by getStorageDir as is, with no creation or migration.
     */
    public static void setStorageDir(File storageDir) {
        PlayerApp.storageDir = storageDir;
    }

    /**
     * The dialog gets one positive confirm button that only dismisses it; the dialog is shown
     * before it is returned.
     */
    public static MessageDialog showConfirmDialog(Activity activity, int stringRes, String title, String message) {
        final MessageDialog dialog = new MessageDialog(activity, title, message);
        dialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_confirm, view ->
                dismissDialog(dialog, view));
        dialog.show();
        return dialog;
    }

    /**
     * Reads the first signer certificate (GET_SIGNATURES before P, signingInfo from P on), passes
     * its char string to Sha1PrngGenerator.SHA1PRNG, and encodes the result as Base64. NO_WRAP
     * leaves out the trailing newline, so the value can match isValidSignature's strings exactly.
     */
    public static String getSignatureHash() {
        if (signatureHash == null) {
            PackageManager pm = appContext.getPackageManager();
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) signatureHash = Base64.encodeToString(
                        Sha1PrngGenerator.SHA1PRNG(pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES)
                                .signatures[0].toCharsString()
                        )
                        , Base64.NO_WRAP);
                else {
                    signatureHash = Base64.encodeToString(Sha1PrngGenerator.SHA1PRNG(pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                            .signingInfo
                            .getApkContentsSigners()[0].toCharsString()), Base64.NO_WRAP);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A package without a signing certificate has no signingInfo.
                e.printStackTrace();
            }
        }
        // Still null if every attempt failed.
        return signatureHash;
    }

    /**
     * Shows a dialog only when none is tracked and the activity is a live AvaaActivity;
     * ArabicText.fixView then adjusts the dialog's view tree.
     */
    public static void showProgressDialog(Activity activity, String message) {
        if (progressDialog == null && activity instanceof AvaaActivity && !((AvaaActivity) activity).isDestroyed())
            try {
                progressDialog = ProgressDialog.show(activity, "", message);
                ArabicText.fixView(progressDialog.getWindow().getDecorView());
            } catch (Exception e){
            }
    }

    public static void dismissProgressDialog(Activity activity) {
        if (progressDialog != null && activity instanceof AvaaActivity && !((AvaaActivity) activity).isDestroyed())
            try {
                progressDialog.dismiss();
            } catch (Exception e){
            }
        // The reference is cleared even when the activity check fails, so a later
        // showProgressDialog can create a new dialog.
        progressDialog = null;
    }

    private static void showToast(String message, int duration) {
        // The first call builds the toast, which makeToast shows; later calls reuse the one Toast
        // so messages replace each other instead of queueing.
        if (toast == null)
            toast = ArabicText.makeToast(getAppContext(), message, duration);
        else {
            toast.setText(ArabicText.toDisplayText(message));
            toast.setDuration(duration);
            toast.show();
        }
    }

    /**
     * Resolves the resource id with getStringRes before showing; the short variant below does the
     * same.
     */
    public static void showLongToast(int message) {
        showLongToast(getStringRes(message));
    }

    public static void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }


    public static void showShortToast(int message) {
        showShortToast(getStringRes(message));
    }

    public static void showShortToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Exact, case-sensitive match against three fixed Base64 values; a null hash matches none and
     * returns false.
     */
    private static boolean isValidSignature(String signatureHash) {
        return "QUk4xcZxXg79qt9RnTlmRg==".equals(signatureHash) ||
                "5HtWY52Nf0ZgQNetqfBjxw==".equals(signatureHash) ||
                "kt+BXa1M7/2tVmHX8cfAJw==".equals(signatureHash);
    }

    /**
     * installIfNeededAsync reports to the listener asynchronously. The success path only creates a
     * TLSv1.2 context and engine, while the failure path changes the default socket factory.
     */
    public static void installSslProvider() {
        ProviderInstaller.installIfNeededAsync(appContext, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                /**
                 *  Provider is up-to-date, app can make secure network calls.
                 */
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslContext.createSSLEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                /**
                 * This is reached when the provider cannot be updated for some reason.
                 * App should consider all HTTP communication to be vulnerable, and take
                 * appropriate action.
                 */
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    // Every HttpsURLConnection created after this uses TlsSocketFactory wrapping a
                    // TLSv1.2 context.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public static void doNothing() {

    }

    /**
     * With no focused view, nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Returns an empty string when the setting is missing, never null.
     */
    public static String getAndroidId() {
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) id = "";
        return id;
    }


    /**
     * Prefers the external cache dir and falls back to internal cache when it is null or not
     * writable. The result is cached; it is null while appContext is unset.
     */
    public static File getAppCacheDir() {
        if (cacheDir == null && appContext != null) {
            cacheDir = appContext.getExternalCacheDir();
            if (cacheDir == null || !cacheDir.canWrite())
                cacheDir = appContext.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * From P on this uses the public API. Earlier versions call ActivityThread.currentProcessName
     * by reflection; a reflection failure becomes a RuntimeException, which would also fail
     * isMainProcess in onCreate.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return Application.getProcessName();
        else
            try {
                // Called with a null receiver because currentProcessName is static.
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
                return (String) method.invoke(null);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                    | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Startable createStartable(final Activity activity) {
        return createStartable(activity, activity.getString(StringResourceIds.public_lbl_wait));
    }

    /**
     * A null activity gives a null Startable, which runInBackground treats as no progress dialog.
     */
    public static Startable createStartable(final Activity activity, final String message) {
        if(activity == null) return null;
        return new Startable() {
            @Override
            public void start() {
                PlayerApp.showProgressDialog(activity, message);
            }

            @Override
            public void stop() {
                PlayerApp.dismissProgressDialog(activity);
            }
        };
    }

    /**
     * Uses the advertising id when it is non-empty, otherwise the Android id, which may itself be
     * "".
     */
    public static String getDeviceCode() {
        String id = AdIdProvider.get(PlayerApp.getAppContext()).getId();
        if(StringUtils.isEmpty(id))
            id = getAndroidId();
        return id;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Case-sensitive prefix removal that keeps any separator. For example, manufacturer "MFR" and
     * model "MFR X1" give " X1", while model "X1" is returned unchanged.
     */
    public static String getModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.substring(manufacturer.length());
        } else {
            return model;
        }
    }

    public static String getDeviceType() {
        return isTablet() ? "tablet" : "phone";
    }

    /**
     * Chooses the storage folder once. The order is: a folder on a removable SD card if
     * preferences ask for external memory and one is found; then a folder on mounted, writable
     * primary external storage; then a folder in internal files. It then makes sure the folder
     * exists and moves any previously saved folder into it.
     */
    public static File getStorageDir() {
        if(storageDir == null) {
            // Here and in the fallbacks below, storageDir is still null, since a non-null value
            // skips this whole block.
            if(AppPreferences.getInstance().isUseExternalMemory()) {
                String fullSdPath = FileUtils.findExternalSdCard();
                if (fullSdPath != null) {
                    String exSDPath = fullSdPath + "/mofidteb";
                    storageDir = new File(exSDPath);
                }
            }
            if (storageDir == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File externalStorage = Environment.getExternalStorageDirectory();
                if(externalStorage != null && externalStorage.canWrite()) {
                    String sdcardPath = Environment.getExternalStorageDirectory() + "/mofidteb";
                    storageDir = new File(sdcardPath);
                    // Contents of an older "taldedor" folder are moved by renaming it to the new
                    // folder.
                    File oldStorage = new File(Environment.getExternalStorageDirectory() + "/taldedor");
                    // Moved only when the old folder exists; renameTo's result is not checked
                    // here.
                    if (oldStorage.exists())
                        oldStorage.renameTo(storageDir);
                } else {
                    storageDir = null;
                }
            }

            if(storageDir == null) {
                storageDir = new File(appContext.getFilesDir().getAbsoluteFile(), "mofidteb");
                // An internal folder that already exists is kept. Otherwise the app-specific
                // external Downloads folder is used when it is writable.
                if(!storageDir.exists()) {
                    File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if(dir != null && dir.canWrite())
                        storageDir = dir;
                }
            }

            // mkdirs also creates missing parent folders; the result is not checked.
            if (!storageDir.exists()) storageDir.mkdirs();

            // getFaraketabDirectory holds the storage path saved on an earlier run and is compared
            // with the new one.
            String prefDir = AppPreferences.getInstance().getFaraketabDirectory();
            String storageDirPath = storageDir.getAbsolutePath();
            if (!prefDir.equals(storageDirPath)) {
                if (!StringUtils.isEmpty(AppPreferences.getInstance().getFaraketabDirectory())) {
                    File oldDir = new File(AppPreferences.getInstance().getFaraketabDirectory());
                    if (oldDir.exists() && oldDir.canRead()) {
                        try {
                            // A rename is quick but fails across filesystems, for example from
                            // internal storage to an SD card, so it falls back to a recursive
                            // copy.
                            boolean success = oldDir.renameTo(storageDir);
                            if(!success) {
                                // The hidden cache and image folders are deleted first, so they
                                // are not copied.
                                FileUtils.deleteRecursively(new File(oldDir, ".Cache"));
                                FileUtils.deleteRecursively(new File(oldDir, ".images"));
                                success = FileUtils.copyRecursively(oldDir, storageDir);
                                if(success) {
                                    // Saved product paths are rewritten from the old prefix to the
                                    // new folder only after the copy succeeds.
                                    new ProductRepository().replacePathPrefix(oldDir, storageDir);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The new path is saved even when no old folder existed or the move failed, so the
                // migration is not tried again on later runs.
                AppPreferences.getInstance().setFaraketabDirectory(storageDirPath);
            }

        }
        return storageDir;
    }

    private void initFirebase() {
        // FirebaseInitProvider does this first where the library manifests are merged; then the
        // call returns the app that already exists.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("public").addOnCompleteListener(PlayerApp::onTopicSubscribed);

        // Retrieve the current device push token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(PlayerApp::onFcmTokenFetched);
    }

    /**
     * An older visible "images" folder is renamed to the hidden ".images"; otherwise ".images" is
     * created if missing. The local storageDir hides the field of the same name.
     */
    public static String getImagesDir() {
        String storageDir = getStorageDir().getPath();
        File imageDir = new File(storageDir + "/images");
        File cacheDir = new File(storageDir + "/.images");
        if (imageDir.exists()) {
            imageDir.renameTo(cacheDir);
        } else if (!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir.getAbsolutePath();
    }

    /**
     * path has no extension; the ".jpg" file is returned if it exists, otherwise the ".png" name
     * is returned without checking it exists. For example, "/x/cover" gives "/x/cover.jpg" or
     * "/x/cover.png".
     */
    public static String getImagePath(String path) {
        File file = new File(path + ".jpg");
        return file.exists() ? path + ".jpg" : path + ".png";
    }

    /**
     * The folder is named after the session email, or "Guest" when the email is empty, and is
     * created if missing.
     */
    public static File getGuestDir() {
        String tebDir = getStorageDir().getPath();
        String userDir = !UserSession.getEmail().equals("") ? tebDir + "/" + UserSession.getEmail() : tebDir + "/Guest";
        File file = new File(userDir);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * Returns 0 to max-1; Random.nextInt throws IllegalArgumentException when max is not positive.
     */
    public static int randomInt(int max) {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(max);
    }

    /**
     * getText returns a CharSequence, so the cast works only for plain string resources; a styled
     * string would throw ClassCastException.
     */
    public static String getStringRes(int res) {
        return (String) getAppResources().getText(res);
    }

    public static File getEmbedsDir() {
        File embedsDir = new File(getStorageDir().getPath().concat("/Embeds"));
        if (!embedsDir.exists()) embedsDir.mkdirs();
        return embedsDir;
    }

    private void initAppMetrica() {
        // Creating an extended library configuration; the key is the string resource
        // appmetrica_api_key, set per build.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key))
                .withCrashReporting(true)
                .build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(getApplicationContext(), config);

        // Automatic tracking of user activity.
        AppMetrica.enableActivityAutoTracking(this);
    }

    /**
     * The default process is named after the package; processes declared with their own name fail
     * this test.
     */
    private boolean isMainProcess() {
        return getPackageName().equals(getProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is set first because the signature check, toasts, preferences and storage
        // calls below read it.
        if(isMainProcess()) {
            appContext = getApplicationContext();
            PlayerApp.installSslProvider();

            ScreenStateMonitor.register();
            ArabicText.init(this, AppPreferences.getInstance().getPreferences());
            // On a mismatch the app shows a long toast, then exits through exitApp five seconds
            // later.
            if (!isValidSignature(PlayerApp.getSignatureHash())) {
                PlayerApp.showLongToast(StringResourceIds.player_err_package_is_not_valid);
                Handler handler = new Handler();
                // new Handler() in onCreate binds to the main looper.
                handler.postDelayed(PlayerApp::exitApp, 5000);

            }
            // The US locale keeps the digits ASCII, and the time zone is fixed to the "Iran" ID
            // instead of the device zone.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Iran"));

            WhatsNewsReceiver.scheduleDailyCheck();
            // Pending downloads are paused at startup.
            new DownloadDao().pausePendingDownloads();
            Iconify.with(new FontAwesomeModule());
            UploadService.NAMESPACE = getPackageName();

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

            initFirebase();

        }
        // Runs in every process, unlike the setup above.
        initAppMetrica();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * Unregisters only in the main process, matching the register call in onCreate; the platform
     * does not call onTerminate on production devices.
     */
    @Override
    public void onTerminate() {
        if(isMainProcess()) {
            ScreenStateMonitor.unregister();
        }
        super.onTerminate();
    }

    /**
     * Masks out the screen size bits; large and xlarge layouts count as tablets.
     */
    public static boolean isTablet() {
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
