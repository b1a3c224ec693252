/*
 * Request call run synchronously via execute or asynchronously via enqueue; CallFactory creates
 * calls.
 */
package app.http;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpCall extends Cloneable {

    Response execute();

    void enqueue(Callback callback);

    void cancel();

    interface CallFactory {
        HttpCall newCall(Request request);
    }
}
