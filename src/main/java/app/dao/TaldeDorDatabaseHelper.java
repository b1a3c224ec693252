/*
 * Defines and migrates the app's SQLite schema, database taldeDorDB at version 49, through
 * SQLiteOpenHelper. A new database gets every table from onCreate in its newest form. An existing
 * one at an older version goes through onUpgrade, whose steps run in ascending version order so
 * each finds the tables and columns earlier steps left. The create methods serve both paths, so a
 * table rebuilt during an upgrade already carries columns that later steps would add; this is why
 * several ALTER steps have a lower version bound.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.EncryptionUtils;

public class TaldeDorDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising the version passed here makes SQLiteOpenHelper call onUpgrade with the stored
     * version on the next open. When no database exists, onCreate runs instead.
     */
    public TaldeDorDatabaseHelper() {
        super(PlayerApp.getAppContext(), "taldeDorDB", null, 49);
    }

    private void createContentTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE content" +
                " (_id INTEGER NOT NULL," +
                " name TEXT NOT NULL," +
                " type_id INTEGER DEFAULT 0," +
                " people TEXT DEFAULT ''," +
                " description TEXT DEFAULT ''," +
                " attributes TEXT DEFAULT ''" +
                ");");
    }

    /**
     * Has the same columns as product but is unique on user_id and path rather than on user_id and
     * abn, so one user cannot hold two rows with the same path.
     */
    private void createOnlineProductTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE online_product (_id INTEGER NOT NULL," +
                " name TEXT DEFAULT ''," +
                " sub_title TEXT DEFAULT ''," +
                " author TEXT DEFAULT ''," +
                " content_id INTEGER NOT NULL," +
                " content_type INTEGER DEFAULT 1," +
                " format_id INTEGER NOT NULL," +
                " user_id TEXT," +
                " abn INTEGER DEFAULT 0," +
                " key TEXT DEFAULT ''," +
                " path TEXT DEFAULT ''," +
                " last_page INTEGER DEFAULT 0," +
                " last_sentence INTEGER DEFAULT 0," +
                " last_audio_time INTEGER DEFAULT 0," +
                " last_read_date TEXT DEFAULT ''," +
                " create_date TEXT DEFAULT ''," +
                " attributes TEXT DEFAULT ''," +
                " hash_code TEXT DEFAULT ''" +
                " ,activation_type INTEGER DEFAULT 0" +
                ");");

        db.execSQL("CREATE UNIQUE INDEX unique_product_path ON online_product (user_id ASC, path ASC)");
    }

    private void createProductTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE product (_id INTEGER NOT NULL," +
                " name TEXT DEFAULT ''," +
                " sub_title TEXT DEFAULT ''," +
                " author TEXT DEFAULT ''," +
                " content_id INTEGER NOT NULL," +
                " content_type INTEGER DEFAULT 1," +
                " format_id INTEGER NOT NULL," +
                " user_id TEXT," +
                " abn INTEGER DEFAULT 0," +
                " key TEXT DEFAULT ''," +
                " path TEXT DEFAULT ''," +
                " last_page INTEGER DEFAULT 0," +
                " last_sentence INTEGER DEFAULT 0," +
                " last_audio_time INTEGER DEFAULT 0," +
                " last_read_date TEXT DEFAULT ''," +
                " create_date TEXT DEFAULT ''," +
                " attributes TEXT DEFAULT ''," +
                " hash_code TEXT DEFAULT ''" +
                " ,activation_type INTEGER DEFAULT 0" +
                ");");

        // A second product row with the same user_id and abn is rejected. onUpgrade adds the same
        // index to databases older than version 25.
        db.execSQL("CREATE UNIQUE INDEX unique_product_user ON product (user_id ASC, abn ASC)");
    }

    /**
     * Each annotation gets its own autoincrement id. onUpgrade also calls this after dropping the
     * table at the version 23 step.
     */
    public void createAnnotationTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE annotation (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " product_id INTEGER NOT NULL," +
                " hash_code TEXT DEFAULT ''," +
                " user_id TEXT," +
                " type INTEGER DEFAULT -1," +
                " page INTEGER NOT NULL," +
                " annot_start INTEGER NOT NULL," +
                " annot_end INTEGER NOT NULL," +
                " annot_text TEXT NOT NULL," +
                " sentence INTEGER NOT NULL," +
                " selection_text TEXT NOT NULL," +
                " state INTEGER NULL," +
                " action TEXT DEFAULT ''" +
                ");");
    }

    /**
     * audio_position is part of this definition, so a table created here never needs the version
     * 38 ALTER.
     */
    public void createBookmarkTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmark (" +
                "product_id INTEGER NOT NULL," +
                " hash_code TEXT DEFAULT ''," +
                " user_id TEXT," +
                " page INTEGER NOT NULL," +
                " content TEXT NOT NULL," +
                " audio_position INTEGER," +
                " state INTEGER NULL," +
                " action TEXT DEFAULT ''" +
                ");");
    }

    public void createDownloadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " product_id INTEGER NOT NULL," +
                " content_id INTEGER NOT NULL," +
                " format_id INTEGER NOT NULL," +
                " user_id TEXT," +
                " title TEXT DEFAULT ''," +
                " sub_title TEXT DEFAULT ''," +
                " size INTEGER DEFAULT 0," +
                " status INTEGER DEFAULT 0," +
                " path TEXT NOT NULL," +
                " cover_link TEXT," +
                " attributes TEXT DEFAULT ''," +
                " url TEXT DEFAULT ''" +
                ");");
    }

    public void createErrorTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE error (" +
                "user_id TEXT," +
                " category TEXT NOT NULL," +
                " message TEXT NOT NULL" +
                ");");
    }

    public void createFavoriteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite (" +
                "content_id INTEGER NOT NULL," +
                " user_id TEXT," +
                " state INTEGER" +
                ");");
    }

    public void createLibraryCategoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE library_category (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " name TEXT DEFAULT ''," +
                " product_list_id TEXT DEFAULT ''," +
                " product_list_abn TEXT DEFAULT ''" +
                ");");
    }

    /**
     * Runs only for a new database and builds all twelve tables, plus the indexes and trigger
     * their create methods add, so none of the onUpgrade steps apply to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createContentTable(db);
        createProductTable(db);
        createOnlineProductTable(db);
        createLibraryCategoryTable(db);
        createAnnotationTable(db);
        createBookmarkTable(db);
        createFavoriteTable(db);
        createNotificationTable(db);
        createDownloadTable(db);
        createErrorTable(db);
        createNewsTable(db);
        createRequestCacheTable(db);
    }

    /**
     * Each block runs when the stored version is below the one that brought its change, so a
     * database several versions behind gets every missing step in order. For example, a version 27
     * database renames temp_download to download before the version 34 step adds cover_link to it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 22) {
            createLibraryCategoryTable(db);
        }
        // Dropping annotation and bookmark discards their rows; both are rebuilt from the current
        // definitions.
        if (oldVersion < 23) {
            db.execSQL("ALTER TABLE product ADD COLUMN hash_code TEXT DEFAULT ''");
            db.execSQL("DROP TABLE annotation");
            db.execSQL("DROP TABLE bookmark");
            createAnnotationTable(db);
            createBookmarkTable(db);
        }
        // If existing products clash with the new unique index, creation throws. Every product row
        // is then deleted and the index is built again on the empty table.
        if (oldVersion < 25) {
            try {
                db.execSQL("CREATE UNIQUE INDEX unique_product_user ON product (user_id ASC, abn ASC)");
            } catch (SQLException e) {
                db.execSQL("delete from product");
                db.execSQL("CREATE UNIQUE INDEX unique_product_user ON product (user_id ASC, abn ASC)");
            }
        }
        // Runs for stored versions 22 to 25. It replaces each product key with
        // EncryptionUtils.encryptLocal of its current value and matches the row by _id and
        // user_id.
        if (oldVersion > 21 && oldVersion < 26) {
            // encrypt existing keys
            Cursor cursor = db.query("product", new String[]{"_id", "user_id", "key"}, null, null, null, null,
                    null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key = EncryptionUtils.encryptLocal(cursor.getString(2));
                ContentValues values = new ContentValues();
                values.put("key", key);
                db.update("product", values, "_id=" + cursor.getString(0) + " AND user_id='" + cursor.getString(1)
                        + "'", null);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Renames only when a temp_download table is present; otherwise download is left as it is.
        if (oldVersion < 28) {
            if (tableExists(db, "temp_download"))
                db.execSQL("ALTER TABLE temp_download RENAME TO download");
        }

        if (oldVersion < 29) {
            // Recreating the notification table before 29 drops all notifications. Later column
            // additions (31, 32, 39) are already present in the new definition, so their ALTERs
            // are skipped.
            db.execSQL("DROP TABLE notification");
            createNotificationTable(db);
        }

        if (oldVersion < 30) {
            db.execSQL("ALTER TABLE product ADD COLUMN last_audio_time INTEGER DEFAULT 0");
        }

        // For a stored version of 30 both status_notify and user_id are added, while version 31
        // gets only user_id.
        if (oldVersion >= 29 && oldVersion < 31) {
            db.execSQL("ALTER TABLE notification ADD COLUMN status_notify INTEGER DEFAULT 0");
        }

        if (oldVersion >= 29 && oldVersion < 32) {
            db.execSQL("ALTER TABLE notification ADD COLUMN user_id INTEGER DEFAULT 0");
        }

        if (oldVersion < 33) {
            db.execSQL("ALTER TABLE product ADD COLUMN activation_type INTEGER DEFAULT 0");
        }

        if (oldVersion < 34) {
            db.execSQL("ALTER TABLE download ADD COLUMN cover_link TEXT");
        }

        // Rebuilds notification without losing rows: the old table becomes tmp, the current
        // definition is created, rows are copied back and tmp is dropped. INSERT ... SELECT *
        // matches columns by position, so tmp's columns must line up with the new definition.
        if (oldVersion < 35) {
            db.execSQL("ALTER TABLE notification RENAME TO tmp");
            createNotificationTable(db);
            db.execSQL("Insert Into notification select * from tmp");
            db.execSQL("DROP TABLE tmp");
        }

        if (oldVersion < 36) {
            createRequestCacheTable(db);
        }

        if (oldVersion < 37) {
            db.execSQL("ALTER TABLE content ADD COLUMN description TEXT");
        }

        // Bookmark tables older than version 23 were recreated at that step with audio_position
        // already present, so only versions 23 to 37 add it here.
        if (oldVersion >= 23 && oldVersion < 38) {
            db.execSQL("ALTER TABLE bookmark ADD COLUMN audio_position INTEGER");
        }

        // Databases below version 35 went through the rebuild above, which already created
        // big_pic_url.
        if (oldVersion >= 35 && oldVersion < 39) {
            db.execSQL("ALTER TABLE notification ADD COLUMN big_pic_url  TEXT DEFAULT ''");
        }

        if (oldVersion < 40) {
            createFavoriteTable(db);
        }

        // Any failure, such as the column already being present, is ignored so that the remaining
        // steps still run.
        if (oldVersion < 42) {
            try {
            db.execSQL("ALTER TABLE product ADD COLUMN content_type  INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 47) {
            db.execSQL("ALTER TABLE product ADD COLUMN sub_title TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE product ADD COLUMN author TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE download ADD COLUMN sub_title TEXT DEFAULT ''");
        }
        // Below version 48 the table is created whole. At exactly 48 it already exists and only
        // gains the missing columns. The else keeps the two apart, since adding these columns to a
        // freshly created table would fail on duplicates.
        if (oldVersion < 48) {
            createOnlineProductTable(db);
        }  else if (oldVersion == 48) {
            db.execSQL("ALTER TABLE online_product ADD COLUMN name TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE online_product ADD COLUMN author TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE online_product ADD COLUMN sub_title TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE online_product ADD COLUMN content_id INTEGER");
            db.execSQL("ALTER TABLE online_product ADD COLUMN content_type INTEGER DEFAULT 1 ");
            db.execSQL("ALTER TABLE online_product ADD COLUMN format_id INTEGER");
            db.execSQL("ALTER TABLE online_product ADD COLUMN abn INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE online_product ADD COLUMN attributes TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE online_product ADD COLUMN hash_code TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE online_product ADD COLUMN activation_type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE online_product ADD COLUMN key TEXT DEFAULT ''");
        }
    }

    public void createNewsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE news (id TEXT NOT NULL," +
                " status INTEGER DEFAULT 0," +
                " creation_time TEXT NOT NULL" +
                ");");
    }

    /**
     * onCreate and the version 29 and 35 upgrade steps all build notification from this
     * definition, so changing it changes what those steps produce.
     */
    public void createNotificationTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notification (id INTEGER NOT NULL," +
                " user_id INTEGER DEFAULT 0," +
                " subject TEXT DEFAULT ''," +
                " body TEXT DEFAULT ''," +
                " type INTEGER DEFAULT 0," +
                " status_read INTEGER DEFAULT 0," +
                " status_notify INTEGER DEFAULT 0," +
                " create_date TEXT DEFAULT ''," +
                " big_pic_url TEXT DEFAULT ''" +
                ");");
    }

    /**
     * cache_date defaults to the insert time, and the trigger resets it to the current time after
     * any update of a row, so it tracks the last write. SQLite's recursive triggers are off by
     * default, so the trigger's own UPDATE does not fire it again.
     */
    public void createRequestCacheTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE request_cache " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " etag TEXT NOT NULL," +
                " request_url TEXT NOT NULL," +
                " cache_date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                ");");

        db.execSQL("CREATE  TRIGGER update_time_trigger AFTER UPDATE ON request_cache FOR EACH ROW  BEGIN " +
                "UPDATE  request_cache SET cache_date = CURRENT_TIMESTAMP WHERE _id = old._id; END");
    }

    /**
     * Reports whether a table named tableName exists by counting matching sqlite_master entries,
     * with the name bound as a parameter. A null name, a null database or a closed database gives
     * false without a query.
     */
    boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{
                "table", tableName});
        if (!cursor.moveToFirst()) {
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

}
