/*
 * Abstracts an SQLite connection with transactions, compiled statements, attached databases, raw
 * and structured queries, and updates with a conflict algorithm. The transaction methods follow
 * Android's begin, mark-successful and end sequence, and the cancellable query overload takes a
 * CancellationSignal.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {

    void attachDatabase(String sql);

    void beginTransaction();

    SupportStatement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql, Object[] bindArgs);

    List getAttachedDbs();

    String getPath();

    boolean inTransaction();

    boolean isOpen();

    boolean isWriteAheadLoggingEnabled();

    Cursor query(SupportSQLiteQuery query);

    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    Cursor rawQuery(String query);

    void setTransactionSuccessful();

    /**
     * conflictAlgorithm selects the ON CONFLICT behaviour, and whereArgs fill the ? placeholders
     * in whereClause.
     */
    int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);

    void yieldIfContended();
}
