/*
 * Binds typed values to indexed statement parameters, and can be closed after use.
 */
package app.sqlite;

import java.io.Closeable;

public interface StatementBinder extends Closeable {

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
