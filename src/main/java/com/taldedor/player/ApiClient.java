/*
 * Sends the app's JSON requests and multipart uploads to the API server, using one URL builder and
 * one set of identity headers. Every URL comes from buildUrl, which adds a language and country
 * segment, percent-encodes characters outside an allowed set, and appends the session ticket when
 * the user is logged in. get, post, put2 and delete check connectivity first, then run a
 * JsonRequestTask on the shared thread pool; an offline GET is answered from responseCache
 * instead. The task revalidates cached GETs with ETags and stores fresh 2xx bodies. It also copies
 * the ticket and session_id response headers into shared session state, which later requests send
 * back. Uploads go to the upload service with the same identity headers.
 */
package com.taldedor.player;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import app.util.ArabicText;
import app.util.Startable;
import app.util.NetworkUtils;
import app.util.UserSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import app.res.StringResourceIds;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import app.dao.ResponseCache;

import app.shop.ETagEntry;

import app.api.ApiCallback;

public abstract class ApiClient {
    /**
     * Shared by all requests. It is set from a session_id response header and sent as a session_id
     * request header whenever it is non-empty; while it is empty, logged-out requests send
     * viewer_id instead.
     */
    public static String sessionId = "";

    /**
     * Compiled on the first buildUrl call; each match is one character that must be
     * percent-encoded.
     */
    private static Pattern unsafeCharPattern;


    /**
     * Keyed by the full URL string, including any _ticket_ query. Holds GET bodies and their
     * ETags, used for revalidation and for offline reads.
     */
    private static ResponseCache responseCache = new ResponseCache();
    /**
     * Default base URL, read from a string resource when the class loads; used whenever buildUrl
     * gets a null serverUrl.
     */
    public static String serverUrl = PlayerApp.getAppContext().getString(StringResourceIds.public_url_server_request);


    /**
     * Used as both the core and the maximum thread count, so the pool is fixed at one thread per
     * available processor.
     */
    private static int corePoolSize = Runtime.getRuntime().availableProcessors();
    /**
     * Used only as the executor's keep-alive time, in seconds.
     */
    public static int maxPoolSize = 5;

    // A queue of Runnables
    private static BlockingQueue workQueue = new LinkedBlockingQueue();
    private static ThreadPoolExecutor executor;

    static {
        // Core and maximum sizes are equal and the queue is unbounded, so tasks beyond the running
        // threads wait in workQueue instead of starting new threads or being rejected.
        executor = new ThreadPoolExecutor(
                corePoolSize,
                corePoolSize,
                maxPoolSize, TimeUnit.SECONDS,
                workQueue
        );
    }

    /**
     * Reads the whole stream as text: the \A delimiter (start of input) makes the Scanner return
     * everything as one token. An empty stream yields null. Closing the Scanner also closes the
     * stream.
     */
    public static String readStream(InputStream inputStream) {
        @SuppressWarnings("resource")
        java.util.Scanner s = new java.util.Scanner(inputStream).useDelimiter("\\A");
        String result = s.hasNext() ? s.next() : null;

        s.close();
        return result;
    }

    /**
     * Runs the task on the shared pool instead of AsyncTask's default serial executor, so several
     * requests can be in flight at once.
     */
    public static void executeTask(AsyncTask task, Object... objects) {
        task.executeOnExecutor(executor, objects);
    }

    /**
     * Current time in milliseconds as a string; sent as the request_uid header and used in
     * temporary upload file names.
     */
    private static String timestampRequestId() {
        return "" + System.currentTimeMillis();
    }

    /**
     * Builds base/L_C/p1/p2. For example, with base B, language name L, country C and paths
     * ["users","5"], the result is B/L_C/users/5. A null serverUrl means the default base. Returns
     * null if the final string is not a valid URL.
     */
    private static URL buildUrl(String serverUrl, List paths) {
        String normalizedAppLanguage = AppPreferences.getInstance().getAppLanguage().name();
        normalizedAppLanguage = normalizedAppLanguage + "_" + (AppPreferences.getInstance().getAppCountry());

        String _url = String.format("%s/%s/%s", serverUrl == null ? ApiClient.serverUrl : serverUrl, normalizedAppLanguage, TextUtils.join("/", paths));

        if (unsafeCharPattern == null)
            unsafeCharPattern = Pattern.compile("[^0-9a-zA-Z$-_\\.\\+\\!\\*'\\(\\);/\\?:@=&]");
        Matcher m = unsafeCharPattern.matcher(_url);
        int index = 0;
        StringBuilder builder = new StringBuilder();
        try {
            // Copies each run of allowed characters unchanged and replaces each matched character
            // with its UTF-8 URL encoding; for example, a space becomes '+'.
            while (m.find(index)) {
                if (index < m.start())
                    builder.append(_url.substring(index, m.start()));
                builder.append(URLEncoder.encode(m.group(), "utf-8"));
                index = m.end();
            }
            // Appends the tail after the last match; when nothing matched, this copies the whole
            // string.
            if (index < _url.length())
                builder.append(_url.substring(index, _url.length()));
            _url = builder.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // A logged-in request carries the URL-encoded ticket as a _ticket_ query parameter. It is
        // joined with & if the URL already has a query, and with ? otherwise.
        if (!UserSession.isLoggedOut()) {
            String ticket = UserSession.getTicket();
            try
            {
                ticket = URLEncoder.encode(ticket, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // An empty ticket adds no parameter.
            if (!"".equals(ticket)) {
                if (_url.contains("?"))
                    _url += "&_ticket_=" + ticket;
                else
                    _url += "?_ticket_=" + ticket;
            }
        }
        URL url = null;
        try {
            url = new URL(_url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Builds a URL against the default serverUrl.
     */
    public static URL buildDefaultUrl(List paths) {
        return buildUrl(null, paths);
    }


    /**
     * Offline, this reports code 500 with the connection message synchronously and returns null,
     * without starting the loader or a task. Online, it returns the started task, and the result
     * arrives later through handleResult.
     */
    public static JsonRequestTask delete(Startable loader, List paths, JSONObject json, Map headers, ApiCallback callback) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (callback != null)
                callback.onError(500, PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection));
            return null;
        }
        JsonRequestTask task = new JsonRequestTask(loader, buildDefaultUrl(paths), "DELETE", json, headers, callback);
        executeTask(task, new Void[0]);
        return task;
    }

    /**
     * Sends a DELETE with no request body.
     */
    public static void deleteSilently(Startable loader, List paths, Map headers, ApiCallback callback) {
        delete(loader, paths, null, headers, callback);
    }

    /**
     * Unlike the other verbs, an offline GET falls back to the cached body for this exact URL and
     * calls onSuccess synchronously on the caller's thread.
     */
    public static JsonRequestTask get(Startable loader, List paths, Map headers, ApiCallback callback) throws JSONException {
        String resultStr = "";
        // Built before the connectivity check because the URL string is the cache key.
        URL url = buildDefaultUrl(paths);
        if (!NetworkUtils.isNetworkConnected())
        {
            if (responseCache.hasEntry(url.toString()))
            {
                resultStr = responseCache.getBody(url.toString());

                try {
                    JSONObject result = new JSONObject(resultStr);

                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {

                    // An unparsable cached body is dropped, so later offline calls report a plain
                    // error instead of failing the same way.
                    responseCache.remove(url.toString());

                    if (callback != null)
                        callback.onError(500, PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection));
                }
            } else if (callback != null) {
                // With no cached copy the code is 0, unlike the 500 used when a cached body fails
                // to parse.
                callback.onError(0, PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection));
            }
            return null;
        }
        // An online GET always goes to the network; the task uses the cache only for ETag
        // revalidation.
        JsonRequestTask task = new JsonRequestTask(loader, url, "GET", null, headers, callback);
        executeTask(task, new Void[0]);
        return task;
    }

    /**
     * Same offline handling as delete; json becomes the request body.
     */
    public static JsonRequestTask post(Startable loader, List paths, JSONObject json, Map headers, ApiCallback callback) {
        if (!NetworkUtils.isNetworkConnected())
        {
            if (callback != null)
                callback.onError(500, PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection));
            return null;
        }
        JsonRequestTask task = new JsonRequestTask(loader, buildDefaultUrl(paths), "POST", json, headers, callback);
        executeTask(task, new Void[0]);
        return task;
    }

    /**
     * PUT counterpart of post, with the same offline handling.
     */
    public static JsonRequestTask put2(Startable loader, List paths, JSONObject json, Map headers, ApiCallback callback) throws JSONException {
        if (!NetworkUtils.isNetworkConnected())
        {
            if (callback != null)
                callback.onError(500, PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection));
            return null;
        }
        JsonRequestTask task = new JsonRequestTask(loader, buildDefaultUrl(paths), "PUT", json, headers, callback);
        executeTask(task, new Void[0]);
        return task;
    }

    /**
     * Starts a multipart upload of the file at path to the default server URL and returns the id
     * from startUpload. Each parameter must be a Pair of two Strings, and each header key and
     * value must be a String, or the casts throw. A failed upload is retried up to twice.
     */
    public static String uploadFile(String fileParamName,
                                    List parameters,
                                    String path,
                                    List paths,
                                    Map headers,
                                    UploadNotificationConfig notificationConfig,
                                    String method,
                                    UploadStatusDelegate uploadStatusDelegate) throws FileNotFoundException, MalformedURLException {

        MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(PlayerApp.getAppContext(), buildDefaultUrl(paths).toString())
                .addFileToUpload(
                        path, // path to file
                        fileParamName            // parameter name of file to be sent to server
                )
                .setMaxRetries(2)
                .setUtf8Charset();

        if (parameters != null)
            for (Pair pair : (List<Pair>) parameters) {
                Pair<String, String> pairType = (Pair<String, String>) pair;
                multipartUploadRequest.addParameter(pairType.first, pairType.second);
            }

        if (notificationConfig != null)
            multipartUploadRequest.setNotificationConfig(notificationConfig);

        if (headers != null) {
            Iterator iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                multipartUploadRequest.addHeader(key, (String) headers.get(key));
            }
        }

        // Identity headers match JsonRequestTask: UserAgent built from the optional referrer
        // header, then request_uid, then session_id if one is known, else viewer_id when logged
        // out.
        multipartUploadRequest.addHeader("UserAgent", AppPreferences.getInstance().getDeviceInfoWithReferrer(headers == null ? null : (String) headers.get("referrer")));
        multipartUploadRequest.addHeader("request_uid", timestampRequestId());
        // matches("") is true only for the empty string, so this checks whether a session id is
        // stored.
        if (!ApiClient.sessionId.matches(""))
            multipartUploadRequest.addHeader("session_id", ApiClient.sessionId);
        else {
            // A logged-in user without a session id sends neither header; the ticket in the URL
            // identifies them.
            if (UserSession.isLoggedOut())
                multipartUploadRequest.addHeader("viewer_id", AppPreferences.getInstance().getViewerId());
        }
        // A null method keeps the upload library's default method.
        if (method != null) {
            multipartUploadRequest.setMethod(method);
        }
        if (uploadStatusDelegate != null)
            multipartUploadRequest.setDelegate(uploadStatusDelegate);
        return multipartUploadRequest.startUpload();
    }

    /**
     * Uploads the stream's contents under fileName to the default server URL. It passes null
     * parameters, so no form fields are added.
     */
    public static String uploadStreamNamed(String fileName, List parameters, InputStream inputStream, String fileParamName, List urlSuffixes, Map headers, UploadNotificationConfig notificationConfig, String method, UploadStatusDelegate uploadStatusDelegate) throws FileNotFoundException, MalformedURLException {
        return ApiClient.uploadStreamRequest(null, fileName, null, inputStream, fileParamName, urlSuffixes, headers, notificationConfig, method, uploadStatusDelegate);
    }

    /**
     * Writes the stream in 8 KB chunks to a timestamp-named temporary file in the app cache
     * directory and returns the file's absolute path. Any IOException is rethrown as
     * FileNotFoundException with the same message, so callers handle only the declared type. The
     * input stream is left open.
     */
    private static String copyToCacheFile(InputStream inputStream) throws FileNotFoundException {
        File file = new File(PlayerApp.getAppCacheDir(), "upload_" + timestampRequestId() + ".tmp");
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, count);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return file.getAbsolutePath();
    }

    /**
     * Sets headers, retries and options the same way as uploadFile, except the base URL can be
     * chosen and the file comes from a stream. The stream is copied before the request is
     * configured, so a failing stream throws before any upload starts.
     */
    public static String uploadStreamRequest(String apiPrefix, String fileName, List parameters, InputStream inputStream, String fileParamName, List pathSegments, Map headers, UploadNotificationConfig notificationConfig, String method, UploadStatusDelegate uploadStatusDelegate) throws FileNotFoundException, MalformedURLException {

        // A null apiPrefix means the default serverUrl. The upload service takes files by path
        // only, so the stream is first copied to a cache file, which is deleted after a
        // successful upload.
        MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(PlayerApp.getAppContext(), buildUrl(apiPrefix, pathSegments).toString())
                .addFileToUpload(
                        copyToCacheFile(inputStream), // file content
                        fileParamName,            // parameter name of file to be sent to server
                        fileName
                )
                .setAutoDeleteFilesAfterSuccessfulUpload(true)
                .setMaxRetries(2)
                .setUtf8Charset();

        if (parameters != null)
            for (Pair pair : (List<Pair>) parameters) {
                Pair<String, String> pairType = (Pair<String, String>) pair;
                multipartUploadRequest.addParameter(pairType.first, pairType.second);
            }

        if (notificationConfig != null)
            multipartUploadRequest.setNotificationConfig(notificationConfig);

        if (headers != null) {
            Iterator iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                multipartUploadRequest.addHeader(key, (String) headers.get(key));
            }
        }

        multipartUploadRequest.addHeader("UserAgent", AppPreferences.getInstance().getDeviceInfoWithReferrer(headers == null ? null : (String) headers.get("referrer")));
        multipartUploadRequest.addHeader("request_uid", timestampRequestId());
        if (!ApiClient.sessionId.matches(""))
            multipartUploadRequest.addHeader("session_id", ApiClient.sessionId);
        else {
            if (UserSession.isLoggedOut())
                multipartUploadRequest.addHeader("viewer_id", AppPreferences.getInstance().getViewerId());
        }
        if (method != null) {
            multipartUploadRequest.setMethod(method);
        }
        if (uploadStatusDelegate != null)
            multipartUploadRequest.setDelegate(uploadStatusDelegate);
        return multipartUploadRequest.startUpload();
    }

    /**
     * Reorders its arguments for uploadStreamNamed; the upload goes to the default serverUrl.
     */
    public static String uploadStreamDefault(String fileName, InputStream inputStream, String fileParamName, List parameters, Map headers, UploadNotificationConfig notificationConfig, String method, UploadStatusDelegate uploadStatusDelegate) throws FileNotFoundException, MalformedURLException {
        return ApiClient.uploadStreamNamed(fileName, null, inputStream, fileParamName, parameters, headers, notificationConfig, method, uploadStatusDelegate);
    }

    /**
     * Runs one HTTP request with a JSON body and a JSON response. doInBackground calls doRequest
     * on a pool thread, which fills in responseCode and error. onPostExecute then passes the
     * parsed result to handleResult on the main thread, which chooses the callback. The loader is
     * started before the request and stopped after it.
     */
    public static class JsonRequestTask extends AsyncTask<Void, Void, JSONObject> {
        private String httpMethod;
        private JSONObject body;
        private Map headers;
        private ApiCallback callback;
        private URL url;
        /**
         * Set by doRequest. It stays 0 when no status was received, and a 304 served from cache is
         * rewritten to 200.
         */
        private int responseCode;
        /**
         * Any exception thrown during doRequest; when it is non-null the request failed and the
         * result is null.
         */
        private Exception error;
        private final Startable loader;

        public JsonRequestTask(Startable loader, URL url, String httpMethod, JSONObject body,
                               Map headers, ApiCallback callback) {
            this.loader = loader;
            this.url = url;
            this.httpMethod = httpMethod;
            this.body = body;
            this.headers = headers;
            this.callback = callback;
        }

        /**
         * Returns the parsed response, or null on failure with error set. Caller headers are added
         * first and the fixed ones after, so addRequestProperty appends duplicates instead of
         * replacing caller values.
         */
        protected JSONObject doRequest(Void... params) {
            try {
                responseCode = 0;
                HttpURLConnection urlConnection = (HttpURLConnection) this.url.openConnection();
                String json = "";
                urlConnection.setRequestMethod(this.httpMethod);
                // Allows 60 s to connect and 50 s per read; expiry raises SocketTimeoutException,
                // which is reported with the timeout message.
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(50000);

                if (this.headers != null) {
                    Iterator iterator = this.headers.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        urlConnection.addRequestProperty(key, (String) this.headers.get(key));
                    }
                }

                urlConnection.addRequestProperty("UserAgent", AppPreferences.getInstance().getDeviceInfoWithReferrer(this.headers == null ? null : (String) headers.get("referrer")));
                urlConnection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
                urlConnection.addRequestProperty("Accept-Encoding", "gzip");
                urlConnection.addRequestProperty("request_uid", timestampRequestId());
                // Same identity rule as the uploads: session_id when one is known, else viewer_id,
                // but only for logged-out users.
                if (!ApiClient.sessionId.matches(""))
                    urlConnection.addRequestProperty("session_id", ApiClient.sessionId);
                else {
                    if (UserSession.isLoggedOut())
                        urlConnection.addRequestProperty("viewer_id", AppPreferences.getInstance().getViewerId());
                }

                // Requests with a body never use the HTTP cache or send If-None-Match.
                if (this.body != null) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    try {
                        // The serialized body passes through ArabicText.toLatinDigits before it is
                        // written as UTF-8.
                        json = ArabicText.toLatinDigits(this.body.toString());

                        OutputStream outputStream = urlConnection.getOutputStream();
                        outputStream.write(json.getBytes("utf-8"));
                        outputStream.close();
                    } catch (UnsupportedEncodingException e1) {
                        PlayerApp.logError("PLAYER_G", e1.getMessage(), e1.fillInStackTrace());
                    }
                } else {
                    // Only a GET without a body that has a cached entry is revalidated; the server
                    // answers 304 if the ETag still matches.
                    if ("GET".equals(this.httpMethod) && responseCache.hasEntry(this.url.toString())) {
                        // Revalidate the cached response with its ETag
                        urlConnection.setUseCaches(true);
                        urlConnection.addRequestProperty("If-None-Match", responseCache.getETag(this.url.toString()));
                    } else {
                        urlConnection.setUseCaches(false);
                    }
                }

                // Sends the request and blocks until the status line arrives; connection failures
                // throw here and land in the outer catch.
                responseCode = urlConnection.getResponseCode();

                // On 304 the cached body is returned and the status is reported as 200, so
                // handleResult treats it as a success.
                if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    try {
                        String resultStr = responseCache.getBody(url.toString());
                        if (resultStr == null)
                            throw new Exception("Cache is Empty");
                        JSONObject result = new JSONObject(resultStr);
                        responseCode = HttpURLConnection.HTTP_OK;
                        return result;
                    } catch (Exception ex) {
                        // A missing or unparsable cache entry is removed and the request is
                        // repeated. With no entry left, the retry sends no If-None-Match and asks
                        // for a full body.
                        responseCache.remove(url.toString());
                        return doRequest();
                    }
                } else {
                    // Statuses below 400 are read from the normal stream and the rest from the
                    // error stream, so error bodies can still supply a msg field.
                    InputStream inputStream = (responseCode < HttpURLConnection.HTTP_BAD_REQUEST
                            ? urlConnection.getInputStream() : urlConnection.getErrorStream());
                    String contentEncoding = urlConnection
                            .getHeaderField("Content-Encoding");
                    // Decompresses only when the server declares gzip; the request always
                    // advertises gzip support.
                    if (contentEncoding != null
                            && contentEncoding.toLowerCase().equals("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    if (inputStream != null) {
                        json = readStream(inputStream);
                        String contentType = urlConnection.getHeaderField("Content-Type");
                        // A body whose Content-Type contains text/html, or is exactly text/plain,
                        // is wrapped as {"html_content": text}, so callers always receive a
                        // JSONObject.
                        if (contentType != null
                                && (contentType.contains("text/html") || contentType
                                .equals("text/plain"))) {
                            json = new JSONObject().put("html_content", json)
                                    .toString();
                        }
                        // An empty body, for which readStream returns null, parses as an empty
                        // object.
                        if (json == null)
                            json = "{}";
                        // A successful GET that carries an ETag updates the cache, but only when
                        // isNewETag returns true for this URL. The body is stored as it stands
                        // here, after any html_content wrapping.
                        if ("GET".equals(httpMethod) && (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= 299) && urlConnection.getHeaderField("ETag") != null) {
                            String newETag = urlConnection.getHeaderField("ETag");
                            ETagEntry newETagEntry = new ETagEntry(newETag, url.toString());

                            if (responseCache.isNewETag(newETagEntry)) {
                                responseCache.put(url.toString(), json);
                            }
                        }
                        // Any response may replace the shared ticket and session id; later
                        // buildUrl calls and requests use the new values.
                        if (urlConnection.getHeaderField("ticket") != null)
                            UserSession.setTicket(urlConnection.getHeaderField("ticket"));
                        if (urlConnection.getHeaderField("session_id") != null)
                            ApiClient.sessionId = urlConnection.getHeaderField("session_id");

                        // A body that is not valid JSON throws here and is reported through error.
                        return new JSONObject(json);
                    } else
                        return null;
                }
            } catch (Exception e) {
                // Every failure, including a JSON parse error, is kept for handleResult instead of
                // being thrown.
                error = e;
                return null;
            }
        }

        /**
         * Sends the outcome to one callback method. Failures go to onError(500, message), statuses
         * outside 2xx go to onError(status, msg field), and 2xx goes to onSuccess. For example, a
         * 404 with body {"msg":"m"} calls onError(404, "m"). Exceptions thrown by the callback are
         * logged, not rethrown.
         */
        protected void handleResult(JSONObject result) {
            // Stopped before any callback runs, so the loader ends even if the callback throws.
            if (loader != null)
                loader.stop();
            // result is null with no error when the response had no readable stream; that case
            // reports the generic unknown-error text.
            if (result == null || error != null) {
                String errMsg = PlayerApp.getAppContext().getString(StringResourceIds.player_err_unknown);
                if (error != null) {
                    if (error instanceof ConnectException || error instanceof UnknownHostException)
                        errMsg = PlayerApp.getAppContext().getString(
                                StringResourceIds.public_err_connection);
                    else if (error instanceof SocketTimeoutException || error instanceof TimeoutException) {
                        errMsg = PlayerApp.getAppContext().getString(StringResourceIds.public_err_connection_timeout);
                    } else {
                        // Any other exception reports its own message, or an empty string when it
                        // has none.
                        errMsg = error.getMessage() != null ? error.getMessage() : "";
                    }
                }

                try {
                    if (callback != null)
                        callback.onError(500, errMsg);
                } catch (Exception e) {
                    PlayerApp.logError("PLAYER_G", e.getMessage(), e.fillInStackTrace());
                }
            } else if (responseCode < HttpURLConnection.HTTP_OK
                    || responseCode > 299) {
                // A 401 ends the local session, if one is active, before the callback runs.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && !UserSession.isLoggedOut())
                    UserSession.logout();
                try {
                    if (callback != null)
                        callback.onError(responseCode, result.optString("msg"));
                } catch (Exception e) {
                    PlayerApp.logError("PLAYER_G", e.getMessage(), e.fillInStackTrace());
                }
            } else {
                try {
                    if (callback != null)
                        callback.onSuccess(result);

                } catch (Exception e) {
                    PlayerApp.logError("PLAYER_G", e.getMessage(), e.fillInStackTrace());
                }
            }
        }

        /**
         * Forwards progress updates to AsyncTask's base handler.
         */
        protected void dispatchProgress(Void... values) {
            super.onProgressUpdate(values);
        }


        /**
         * Runs on a pool thread, so doRequest must not touch UI objects.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            return doRequest(params);
        }

        /**
         * Runs on the main thread after doRequest returns.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

        /**
         * Runs on the thread that calls executeOnExecutor, before the task is queued, so the
         * loader starts at once.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.loader != null)
                this.loader.start();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            dispatchProgress(values);
        }
    }


}
