/*
 * Base for repositories that share one lazily opened, writable SQLite handle, kept in static
 * fields.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * @apiNote کلاس انتزاعی برای مدیریت پایگاه داده ها
 */
public abstract class DatabaseRepositoryBase {

    protected static SQLiteDatabase database;

    protected static TaldeDorDatabaseHelper dbHelper;

    /**
     * Every method that touches database calls this first; the null checks mean the helper and
     * handle are each created once and then reused by every instance.
     */
    protected void openDatabase() {
        if (dbHelper == null) {
            dbHelper = new TaldeDorDatabaseHelper();
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
    }

    protected void releaseDatabase() {
    }
}
