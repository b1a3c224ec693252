package app.http;

/**
 * A hook that can alter the request or response before passing it along the chain.
 */
public interface Interceptor {
    HttpResponse intercept(Chain chain);
    interface Chain {
        HttpRequest request();
        HttpResponse proceed(HttpRequest request);
        HttpCall call();
    }
}
