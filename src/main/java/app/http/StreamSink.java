/*
 * Empty abstract base for output sinks that are both closable and flushable.
 */
package app.http;

import java.io.Closeable;
import java.io.Flushable;

public abstract class StreamSink implements Closeable, Flushable {
}
