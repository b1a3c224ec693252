package app.http2;

import okio.Sink;
import okio.Source;

import app.connection.Connection;
import app.http.HttpRequest;
import app.http.HttpResponse;

/**
 * Codec for one HTTP exchange; headers are written before a body sink is created, and response
 * headers before the body source.
 */
public interface HttpCodec {
    Connection connection();

    void flushRequest();

    Sink createRequestBody(HttpRequest httpRequest, long contentLength);

    void finishRequest();

    long reportedContentLength(HttpResponse httpResponse);

    Source openResponseBodySource(HttpResponse httpResponse);

    /**
     * When expectContinue is true the result may be null if the server has not sent a final status
     * yet.
     */
    HttpResponse.Builder readResponseHeaders(boolean expectContinue);

    void writeRequestHeaders(HttpRequest httpRequest);

    void cancel();
}
