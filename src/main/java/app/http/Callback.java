/*
 * Receives the outcome of an enqueued HttpCall: an IOException failure or a response.
 */
package app.http;

import java.io.IOException;

import okhttp3.Response;

public interface Callback {
    void onFailure(HttpCall call, IOException exception);

    void onResponse(HttpCall call, Response response);
}
