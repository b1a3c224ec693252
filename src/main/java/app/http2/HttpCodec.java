/*
 * Interface for a codec that writes an okhttp request's headers and body to a connection and reads
 * the response's headers and body back, with flushing, finishing and cancelling.
 */
package app.http2;

import okio.Sink;
import okio.Source;

import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

public interface HttpCodec {
    Connection connection();

    void flushRequest();

    Sink createRequestBody(Request httpRequest, long contentLength);

    void finishRequest();

    long reportedContentLength(Response httpResponse);

    Source openResponseBodySource(Response httpResponse);

    Response.Builder readResponseHeaders(boolean expectContinue);

    void writeRequestHeaders(Request httpRequest);

    void cancel();
}
