/*
 * Keeps favorite markers keyed by content id in an SQLite table. Each row maps into a StorageEntry
 * whose size field holds the content id, path holds the user id and kind holds the state.
 * insertFavorite looks the content id up first and inserts with state 1 only when nothing is
 * stored. updateFavorite rewrites the row for that content id and user. Lookups match on content
 * id alone.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.shop.StorageEntry;
import app.util.UserSession;

public class FavoriteDao extends DatabaseRepositoryBase {
    /**
     * Reads columns by name, so the query must select content_id, user_id and state.
     */
    private StorageEntry cursorToFavorite(Cursor cursor) {
        StorageEntry favorite = new StorageEntry();

        int contentIndex = cursor.getColumnIndex("content_id");
        int userIndex = cursor.getColumnIndex("user_id");
        int stateIndex = cursor.getColumnIndex("state");

        favorite.size = cursor.getLong(contentIndex);
        favorite.path  = cursor.getString(userIndex);
        favorite.kind = cursor.getInt(stateIndex);

        return favorite;
    }

    public FavoriteDao() {
    }

    /**
     * True when any row has this content id, whatever its state or user. The loop keeps only the
     * last row.
     */
    public boolean isFavorite(long contentId) {
        openDatabase();

        String[] columns = {"content_id", "user_id", "state"};

        String criteria = "content_id='" + contentId + "'";

        Cursor cursor = database.query("favorite", columns, criteria, null, null, null, null);

        cursor.moveToFirst();

        StorageEntry favorite = null;

        while (!cursor.isAfterLast()) {
            favorite = cursorToFavorite(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return favorite != null;
    }

    /**
     * Returns the last row found for the content id, or null when there is none.
     */
    public StorageEntry getFavorite(long contentId) {
        openDatabase();

        // The user id is fetched but the lookup is not filtered by it.
        UserSession.getUserId();

        String[] columns = {"content_id", "user_id", "state"};

        String criteria = "content_id=" + contentId;

        Cursor cursor = database.query("favorite", columns, criteria, null, null, null, null);

        cursor.moveToFirst();

        StorageEntry favorite = null;

        while (!cursor.isAfterLast()) {
            favorite = cursorToFavorite(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return favorite;
    }

    /**
     * An existing row for the content id, from any user, blocks the insert, so a repeated call
     * changes nothing.
     */
    public void insertFavorite(StorageEntry favorite) {
        StorageEntry previous = getFavorite(favorite.size);

        if (previous == null) {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("content_id", favorite.size);
            values.put("user_id", favorite.path);
            values.put("state", Integer.valueOf(1));

            database.insert("favorite", null, values);

            releaseDatabase();
        }
    }

    /**
     * Matches both the content id and the user id, which is bound from favorite.path. No row
     * changes if that pair is absent.
     */
    public void updateFavorite(StorageEntry favorite) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put("content_id", favorite.size);
        values.put("user_id", favorite.path);
        values.put("state", Integer.valueOf(favorite.kind));

        String criteria = "content_id = " + favorite.size + " AND user_id = ?";

        database.update("favorite", values, criteria, new String[]{favorite.path});

        releaseDatabase();
    }
}
