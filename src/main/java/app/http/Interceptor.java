/*
 * Hook given a Chain exposing the request and call, passing requests onward through proceed.
 */
package app.http;

import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {
    Response intercept(Chain chain);
    interface Chain {
        Request request();
        Response proceed(Request request);
        HttpCall call();
    }
}
