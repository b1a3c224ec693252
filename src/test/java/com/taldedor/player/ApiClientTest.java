/*
 * Checks the HTTP client's response cache against the stub server that ServerTest starts. The get
 * helper sends one GET for the given path segments, then idles the main looper so the answer
 * reaches its Answer before the helper returns. The test fetches one path twice while online, then
 * again with no active network, and finally an unfetched path while still offline. Each step
 * compares its answer with the first one.
 */
package com.taldedor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.api.ApiCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** The HTTP client's response cache: ETag revalidation online, and answers from it offline. */
public class ApiClientTest extends ServerTest {
    /** Collects one answer. */
    private static class Answer implements ApiCallback {
        JSONObject json;
        /**
         * Starts at -1, so an error reported with code 0 can be told apart from no error at all.
         */
        int errorCode = -1;

        @Override
        public void onSuccess(JSONObject json) {
            this.json = json;
        }

        @Override
        public void onError(int errorCode, String message) {
            this.errorCode = errorCode;
        }
    }

    private static Answer get(String... paths) throws Exception {
        Answer answer = new Answer();
        // The cast makes Arrays.asList treat each path string as one element of a List<Object>;
        // the first and third arguments are left null here.
        ApiClient.get(null, Arrays.asList((Object[]) paths), null, answer);
        // Runs whatever the request posted to the main looper, so the callback has fired by the
        // time the Answer is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void revalidatedAndOfflineAnswersComeFromTheCache() throws Exception {
        Answer first = get("1", "format");
        Answer revalidated = get("1", "format");
        assertEquals(first.json.toString(), revalidated.json.toString());

        ConnectivityManager manager = (ConnectivityManager) PlayerApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the client sees the device as offline for the requests that
        // follow.
        shadowOf(manager).setActiveNetworkInfo(null);
        Answer offline = get("1", "format");
        // Only the data arrays are compared, because the offline answer is not required to match
        // the first one in full.
        assertEquals(first.json.getJSONArray("data").toString(), offline.json.getJSONArray("data").toString());

        // The extra query parameter makes this a path never fetched online, so offline there is
        // nothing to answer from and the client reports error code 0 without JSON.
        Answer missing = get("1", "format?never_fetched=1");
        assertNull(missing.json);
        assertEquals(0, missing.errorCode);
    }
}
