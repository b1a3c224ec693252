/*
 * Network helpers: MIME lookup by file extension, connectivity checks, a reflective mobile-data
 * toggle and an online-read flow. The flow starts from a content id, fetching product details and
 * taking the first product's download link, or from a given URL. Both paths meet in
 * probeUrlAndOpen, which asks the server for a single byte in the background. On success it builds
 * an online BookProduct and opens it; otherwise it shows a toast and stops the Startable.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.model.parse.JsonParser;
import app.res.StringResourceIds;
import app.shop.BookProduct;
import app.shop.ContentType;
import app.shop.FileType;
import app.shop.ShopProduct;
import app.shop.ShopProduct2;

public abstract class NetworkUtils
{
    /**
     * Get the mime type of given file name
     * @param fileName the exact file name (with path)
     * @return the mime type of the file
     */
    public static String getMimeType(String fileName)
    {
        if (StringUtils.isEmpty(fileName))
        {
            return "";
        }

        // Without a dot, lastIndexOf gives -1 and the whole name is used as the extension, e.g.
        // "song.mp3" gives "mp3" but "song" gives "song".
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        String type = extension != null ?
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : "";
        // MimeTypeMap returns null for unknown extensions. That becomes an empty string so callers
        // can use startsWith and isEmpty directly.
        return type != null ? type : "";
    }

    /**
     * Returns the active network's type name, or the marker "dc" when there is no manager or no
     * active network.
     */
    public static String getActiveNetworkTypeName()
    {
        ConnectivityManager manager = (ConnectivityManager)
            PlayerApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null && manager.getActiveNetworkInfo() != null)
        {
            return manager.getActiveNetworkInfo().getTypeName();
        }
        else
        {
            // no connection
            return "dc";
        }

    }

    public static boolean isNetworkConnected()
    {
        ConnectivityManager manager = (ConnectivityManager)
            PlayerApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null)
        {
            return false;
        }

        // Connected means only that an active network exists; reachability of any server is not
        // checked.
        return manager.getActiveNetworkInfo() != null;
    }

    /**
     * Requests content details for contentId. On success it parses the product and passes the
     * first sub-product's link and file name, the product id, its large back-cover link and its
     * content type to probeUrlAndOpen. Request errors and parse exceptions end quietly, with no
     * callback.
     */
    private static void fetchBookInfo(final Context context, int contentId, final Startable progress)
    {
        ContentApi.getContent(progress, contentId, new ApiCallback()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                try {
                    JSONObject contentObj = result.getJSONObject("data");

                    if (contentObj != null) {
                        ShopProduct item = JsonParser.parseProduct(contentObj);

                        if (item != null && item.getProducts() != null && item.getProducts().size() >= 0) {

                            try {
                                // The cast assumes the first sub-product is a ShopProduct2; any
                                // exception from it lands in the outer catch.
                                ShopProduct2 product2 = (ShopProduct2) item.getProducts().get(0);
                                URL url = new URL(product2.getDownloadLink());

                                // The large back-cover link fills probeUrlAndOpen's checksum
                                // parameter, so it ends up in BookProduct.setChecksum.
                                probeUrlAndOpen(context, url, progress, product2.getFileName(), item.getId(),
                                                item.getLargeBackCoverLink(), ContentType.fromIndex(item.getTypeId()));
                            }
                            catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                catch (Exception e) {
                    // ignored
                }
            }

            @Override
            public void onError(int errorCode, String message)
            {
                // ignored
            }
        });
    }

    /**
     * Runs a reachability probe on a background task, then on the main thread either opens the URL
     * as an online product or reports it unavailable. The startable is started before the probe.
     * On failure it is stopped here; on success it is handed to checkStorageAndOpen.
     */
    private static void probeUrlAndOpen(final Context context, URL url,
                                        Startable startable,
                                        final String filename,
                                        final int contentId,
                                        final String checksum, ContentType contentType)
    {
        ApiClient.executeTask(new AsyncTask()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                if (startable != null)
                {
                    startable.start();
                }
            }

            @Override
            protected Object doInBackground(Object[] objects)
            {
                return checkUrl((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object aBoolean)
            {
                handleResult((Boolean) aBoolean);
            }

            protected Boolean checkUrl(Void... strings)
            {
                try
                {
                    HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                    huc.setRequestMethod("GET");

                    huc.setRequestProperty("UserAgent",
                                            AppPreferences.getInstance().getDeviceInfo());
                    // Connect and read each wait at most 5000 ms, so an unresponsive host fails
                    // the probe within roughly that time per stage.
                    huc.setConnectTimeout(5000);
                    huc.setReadTimeout(5000);
                    // Asking for bytes 0-0 makes a range-capable server answer 206 Partial Content
                    // with length 1. That shows the file exists and supports ranged reads without
                    // downloading it.
                    huc.setRequestProperty("Range", "bytes=0-0");
                    huc.setDoInput(true);
                    huc.connect();

                    // Any other status or length, and any exception, counts as not readable
                    // online.
                    if (huc.getResponseCode() == HttpURLConnection.HTTP_PARTIAL &&
                        huc.getContentLength() == 1)
                    {
                        huc.disconnect();
                        return true;
                    }

                    huc.disconnect();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }

            protected void handleResult(Boolean canReadOnline)
            {
                super.onPostExecute(canReadOnline);
                if (canReadOnline)
                {
                    BookProduct product = new BookProduct();

                    // The URL string itself is what the product stores through setContentType.
                    product.setContentType(url.toString());

                    product.setTitle(filename);

                    product.setContentId(contentId);

                    FileType fileType = FileType.fromFileName(filename);

                    product.setFormatId(fileType.getId());

                    // setSourceCode is called only when the name has a dot and MimeTypeMap knows
                    // the extension.
                    if (filename != null && filename.contains("."))
                    {
                        String mimeType = getMimeType(filename);
                        if (!StringUtils.isEmpty(mimeType))
                        {
                            product.setSourceCode(mimeType);
                        }
                    }

                    ContentType type;

                    // With no known type, the kind is guessed from the URL's MIME type, e.g. a
                    // .mp4 URL gives video/mp4 and so Movie, while an unknown extension gives ""
                    // and falls through to Book.
                    if (contentType == ContentType.Unknown)
                    {
                        String mimeType = getMimeType(url.toString());

                        if (mimeType.startsWith("audio"))
                        {
                            type = ContentType.Music;
                        }
                        else if (mimeType.startsWith("video"))
                        {
                            type = ContentType.Movie;
                        }
                        else if (mimeType.startsWith("image"))
                        {
                            type = ContentType.Image;
                        }
                        else if (mimeType.contains("mpegURL"))
                        {
                            type = ContentType.Live;
                        }
                        else
                        {
                            type = ContentType.Book;
                        }
                    }
                    else
                    {
                        type = contentType;
                    }

                    product.setContentKind(type);

                    product.setChecksum(checksum);

                    // randomInt gives 0 to 2^31-2, so the negated id is never positive; the
                    // product is also set as its own parent.
                    product.setId(-RandomUtils.randomInt(Integer.MAX_VALUE));
                    product.setParentId(product.getId());
                    product.setEncryptedKey("");
                    product.setSource(BookProduct.SourceType.UnKnown);
                    product.setOnline(true);

                    product.checkStorageAndOpen(context, startable, null);
                }
                else
                {
                    // Failure shows a toast and stops the startable, so the caller is not left in
                    // a started state.
                    PlayerApp.showLongToast(StringResourceIds.player_msg_online_read_not_available);

                    if (startable != null)
                    {
                        startable.stop();
                    }
                }
            }
        }, new Void[0]);
    }

    /**
     * Entry point by content id; the download URL and metadata come from the content API.
     */
    public static void startOnlineRead(Context context, int contentId, Startable startable)
    {
        fetchBookInfo(context, contentId, startable);
    }

    /**
     * Entry point when the URL is already known; the content lookup is skipped.
     */
    public static void startOnlineReadFromUrl(final Context context, URL url,
                                              final String filename,
                                              final int contentId,
                                              Startable startable,
                                              final String checksum, ContentType contentType)
    {
        probeUrlAndOpen(context, url, startable, filename, contentId, checksum, contentType);
    }

    /**
     * Tries to switch mobile data through the connectivity service's setMobileDataEnabled method,
     * reached by reflection. Returns true only when invoke completes. A missing manager or any
     * reflective failure gives false.
     */
    public static boolean setMobileDataEnabled(boolean status)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager)
                PlayerApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                return false;
            }

            // Class.forName on the runtime class name finds the concrete manager class. Its
            // private mService field holds the service object whose method is then invoked.
            final Class conmanClass = Class.forName(manager.getClass().getName());
            final Field iConnectivityManagerField =
                conmanClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iConnectivityManagerField.get(manager);
            final Class iConnectivityManagerClass =
                Class.forName(iConnectivityManager.getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, status);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
