/*
 * Downloads an application update APK in the background and then starts the system installer. It
 * opens an app store instead when the install referrer or a missing install permission rules out a
 * direct install. A static instance keeps start to one download at a time, and the static URL and
 * totalBytes are shared with getProgressText. The download resumes into a temp file with a Range
 * request and follows 301 and 302 redirects. It reports codes 0, 1, 2 and 4 through handleProgress
 * and renames the temp file to the APK when done, and onPostExecute then acts on the returned
 * code.
 */
package app.download;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import events.UpdateManager;

import app.res.StringResourceIds;
import app.util.ArabicText;
import app.util.PermissionHelper;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

public class UpdateFiles extends AsyncTask<Void, Integer, Integer> {

    /**
     * Reread on every start call, even while a running download keeps its instance.
     */
    private static String downloadUrl;
    private static UpdateFiles instance;

    private final Context context;

    /**
     * Expected full size, counting bytes already saved when resuming; it stays 0 until a reply
     * arrives, so no percent is shown before then.
     */
    public static long totalBytes;

    public UpdateFiles(Context context) {
        this.context = context;
    }

    public static File getApkFile() {
        // From API 24 the files live in the app cache directory, which installUpdate shares
        // through a FileProvider; older versions use the storage directory with a plain file URI.
        return new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PlayerApp.getAppCacheDir() : PlayerApp.getStorageDir(), "app_new_ver.apk");
    }

    public static File getTempFile(boolean create) {
        File file = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PlayerApp.getAppCacheDir() : PlayerApp.getStorageDir(), "app_new_ver.tmp");
        // A failed create is only logged; the caller still gets the File.
        if (create && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                PlayerApp.logError("SAMPLEBOOK_APP_UPDATER", e.getMessage(), e.fillInStackTrace());
            }
        }
        return file;
    }

    /**
     * Gets the update progress text, with the download percent once it is known
     * @return the progress text
     */
    public static String getProgressText()
    {
        int percent = 0;
        if(totalBytes > 0)
        {
            // Derived from the temp file size: 2,500,000 of 10,000,000 bytes gives 25 and the text
            // " 25%". After the rename to the APK the temp length reads 0, so only the message
            // remains.
            percent = (int)((getTempFile(false).length() / (float)totalBytes) * 100.0);
        }
        String result = percent == 0?
                ArabicText.getRtlString(StringResourceIds.player_msg_application_update_processing) :
                ArabicText.getRtlString(StringResourceIds.player_msg_application_update_processing) + " " + percent + "%";
        return  result;
    }

    public static boolean isRunning() {
        return instance != null && instance.getStatus() == Status.RUNNING;
    }

    public static void start(Context context) {
        downloadUrl = AppPreferences.getInstance().getUpdateUrl();
        // A new task starts only if none exists or the last one finished; repeated calls during a
        // download only update downloadUrl.
        if (instance == null || instance.getStatus() == Status.FINISHED) {
            instance = new UpdateFiles(context);
            ApiClient.executeTask(instance, new Void[0]);
        }
    }

    /**
     * Handle the download process
     * @param params unused
     * @return
     * 0: successful
     * 2: the update has to be taken from the store
     * any other: failed downloading
     */
    protected Integer downloadUpdate(Void... params)
    {
        int responseCode;
        HttpURLConnection httpConnection;
        try {
            publishProgress(0);
            // For these referrers, or without the install-packages permission, nothing is
            // downloaded and 2 makes installUpdate open the store.
            if ("Cafebazaar.ir".equals(AppPreferences.getInstance().getFirstReferrer())
                    || "Myket.ir".equals(AppPreferences.getInstance().getFirstReferrer()))
                return 2;
            if(!PermissionHelper.isPermissionDeclared(Manifest.permission.REQUEST_INSTALL_PACKAGES))
                return 2;
            // Created if absent; the length of an existing temp file is the resume offset.
            File tempFile = getTempFile(true);

            URL URL = new URL(downloadUrl);
            // Create a URL connection and try by either connecting to url if the url is redirecting we handle it.
            // in the while statement. This looping shall break either when we successfully connect or throw an error.
            while (true)
            {
                httpConnection = (HttpURLConnection) URL.openConnection();
                httpConnection.setRequestMethod("GET");
                httpConnection.setRequestProperty("UserAgent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
                if (tempFile.length() > 0) {
                    httpConnection.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
                }
                httpConnection.connect();
                // Only 301 and 302 are followed, each by reconnecting to the decoded Location
                // header with the same Range header; any other code ends the loop.
                if(httpConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM
                        && httpConnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP)
                {
                    responseCode = httpConnection.getResponseCode();
                    break;
                }
                String newUrl = URLDecoder.decode(httpConnection.getHeaderField("Location"), "UTF-8");
                URL = new URL(newUrl);
            }

            if(responseCode >= 200 && responseCode <= 299)
            {
                // A 206 reply appends to the saved bytes, while a 200 reply overwrites the temp
                // file with the full body. For example, 4,000,000 bytes saved plus a 206
                // Content-Length of 6,000,000 gives totalBytes 10,000,000.
                boolean append = responseCode == HttpURLConnection.HTTP_PARTIAL;
                totalBytes = (append ? tempFile.length() : 0) + httpConnection.getContentLength();
                InputStream input = httpConnection.getInputStream();
                InputStream in = new BufferedInputStream(input);

                FileOutputStream fos = new FileOutputStream(tempFile, append);

                int numRead;
                byte[] b = new byte[512];
                long lastTime = new Date().getTime();
                while ((numRead = in.read(b)) != -1) {
                    fos.write(b, 0, numRead);

                    long currentTime = new Date().getTime();
                    // At most one progress update per second, whatever the read rate.
                    if ((currentTime - lastTime) > 1000) {
                        lastTime = currentTime;

                        publishProgress(1);
                    }
                }
                // Completion is reported before the stream closes and the rename happens.
                publishProgress(4);
                fos.flush();
                fos.close();
                input.close();
                // Any older APK is removed before the temp file takes its name.
                File file = getApkFile();
                if(file.exists())
                    file.delete();
                tempFile.renameTo(file);
                return 0;
            }
            else
            {
                // Non-2xx replies report code 2 and return -1; the temp file stays for a later
                // resume.
                publishProgress(2);
                return -1;
            }

        } catch (IOException e) {
            // Connection or mid-stream read failures end up in the same failure report.
            PlayerApp.logError("SAMPLEBOOK_APP_UPDATER", e.getMessage(), e.fillInStackTrace());
        }
        publishProgress(2);
        return -1;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return downloadUpdate(params);
    }

    protected void handleProgress(Integer... values) {
        // Maps progress codes to UpdateManager states with the same numbers; code 2 also shows a
        // general error toast.
        switch (values[0]) {
            case 0:
                UpdateManager.getInstance().notifyState(0);
                break;
            case 1:
                UpdateManager.getInstance().notifyState(1);
                break;
            case 2:
                PlayerApp.showLongToast(StringResourceIds.public_err_application_general_exception);
                UpdateManager.getInstance().notifyState(2);
                break;
            case 4:
                // The completion toast is skipped for store referrers, because openStore also
                // sends code 4.
                if (!"Cafebazaar.ir".equals(AppPreferences.getInstance().getFirstReferrer())
                        && !"Myket.ir".equals(AppPreferences.getInstance().getFirstReferrer()))
                    PlayerApp.showLongToast(StringResourceIds.shop_msg_download_complete);
                UpdateManager.getInstance().notifyState(4);
                break;
        }
    }

    /**
     * Runs on the main thread with the code from downloadUpdate; -1 needs nothing here because the
     * failure was already published.
     */
    protected void installUpdate(Integer result) {
        if (result == 0) {
            File file = getApkFile();
            Intent intent;
            // API 24 and above needs a content URI from the FileProvider named after the package,
            // with a read grant; older versions take a file URI with the APK MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri packageURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(packageURI);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        else if (result == 2) {
            // Uses the application context, while the install path uses the constructor's context.
            openStore(PlayerApp.getAppContext());

       }
    }

    public void openStore(Context context) {
        Intent intent  = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Tries the store app's URI scheme first and falls back to its web page when no
            // activity handles it; any other failure is only printed.
            intent.setData(Uri.parse("bazaar://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
                intent.setData(Uri.parse("http://cafebazaar.ir/app/?id=" + context.getPackageName()));
                context.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Sends code 4 so UpdateManager sees the update flow end even without a download.
        publishProgress(new Integer[]{4});
    }

    @Override
    protected void onPostExecute(Integer result) {
        installUpdate(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }
}
