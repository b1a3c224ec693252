package app.http;

/**
 * One HTTP request that can run synchronously or be queued.
 */
public interface HttpCall extends Cloneable {

    HttpResponse execute();

    void enqueue(Callback callback);

    void cancel();

    interface CallFactory {
        HttpCall newCall(HttpRequest request);
    }
}
