/*
 * Manages bookmark rows in an SQLite table, identified by product, user, page and audio position
 * rather than by a row id. List queries go through queryBookmarks, which runs the given clauses
 * and maps each row with cursorToBookmark, while the single-row lookups repeat that loop inline.
 * insertBookmarkIfAbsent first calls findBookmark, so a second bookmark at the same product, page
 * and audio position for the session user is not added. Every method that touches the database
 * opens it before querying and releases it after closing the cursor.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.shop.Bookmark;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDao extends DatabaseRepositoryBase {
    /**
     * Passes no selection arguments, so the criteria must not contain ? placeholders.
     */
    private List queryBookmarks(String criteria, String groupBy, String having, String orderBy) {
        return queryBookmarks(criteria, null, groupBy, having, orderBy);
    }

    /**
     * Any clause argument may be null to leave that part out of the query. An empty result yields
     * an empty list.
     */
    private List queryBookmarks(String criteria, String[] selectionArgs, String groupBy, String having, String orderBy) {
        openDatabase();

        List bookmarks = new ArrayList();

        String[] columns = {"product_id", "hash_code", "user_id", "page", "audio_position", "content", "state", "action"};

        Cursor cursor = database.query("bookmark", columns, criteria, selectionArgs, groupBy, having, orderBy);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Bookmark bookmark = cursorToBookmark(cursor);
            bookmarks.add(bookmark);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return bookmarks;
    }

    /**
     * Reads each column by name, so the query must select all eight columns.
     */
    private Bookmark cursorToBookmark(Cursor cursor) {
        Bookmark bookmark = new Bookmark();

        int productIdIndex = cursor.getColumnIndex("product_id");
        int hashCodeIndex = cursor.getColumnIndex("hash_code");
        int userIdIndex = cursor.getColumnIndex("user_id");
        int pageIndex = cursor.getColumnIndex("page");
        int audioPositionIndex = cursor.getColumnIndex("audio_position");
        int contentIndex = cursor.getColumnIndex("content");
        int stateIndex = cursor.getColumnIndex("state");
        int actionIndex = cursor.getColumnIndex("action");

        bookmark.productId = cursor.getLong(productIdIndex);
        bookmark.hashCode = cursor.getString(hashCodeIndex);
        bookmark.userId = cursor.getString(userIdIndex);
        bookmark.page = cursor.getInt(pageIndex);
        bookmark.audioPosition = cursor.getInt(audioPositionIndex);
        bookmark.content = cursor.getString(contentIndex);
        bookmark.state = cursor.getInt(stateIndex);
        bookmark.action = cursor.getString(actionIndex);

        return bookmark;
    }

    public BookmarkDao() {
    }

    /**
     * Deletes all bookmarks of the product for the session user, including rows marked DELETE.
     */
    public void deleteByProduct(long productId) {
        openDatabase();

        String criteria = "product_id=" + productId + " AND user_id=?";

        database.delete("bookmark", criteria, new String[]{UserSession.getUserId()});

        releaseDatabase();
    }

    /**
     * Matches on the hash code alone, for any user.
     */
    public void deleteByHashCode(String hashCode) {
        openDatabase();

        String criteria = "hash_code=?";

        database.delete("bookmark", criteria, new String[]{hashCode});

        releaseDatabase();
    }

    /**
     * True when at least one row has this hash code. Only the last mapped row is kept.
     */
    public boolean existsByHashCode(String hashCode) {
        openDatabase();

        String[] columns = {"product_id", "hash_code", "user_id", "page", "audio_position", "content", "state", "action"};

        String criteria = "hash_code=?";

        Cursor cursor = database.query("bookmark", columns, criteria, new String[]{hashCode}, null, null, null);

        cursor.moveToFirst();

        Bookmark bookmark = null;

        while (!cursor.isAfterLast()) {
            bookmark = cursorToBookmark(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return bookmark != null;
    }

    /**
     * Sorted by page and then by audio position, with rows whose action is DELETE kept.
     */
    public List getBookmarks(long productId) {
        String criteria = "product_id=" + productId + " AND user_id=?";

        return queryBookmarks(criteria, new String[]{UserSession.getUserId()}, null, null, "page,audio_position");
    }

    /**
     * Same ordering as getBookmarks, but drops rows whose action is DELETE.
     */
    public List getActiveBookmarks(long productId) {
        String criteria = "product_id=" + productId + " AND user_id=? AND action NOT LIKE 'DELETE'";

        return queryBookmarks(criteria, new String[]{UserSession.getUserId()}, null, null, "page,audio_position");
    }

    /**
     * Returns the last matching row, or null when none exists, and rows of any action count as
     * matches. Example: productId 7, page 12 and audioPosition 0 give product_id=7 AND user_id=?
     * AND page=12 And audio_position=0, with the session user id bound. SQL keywords are
     * case-insensitive, so And works.
     */
    public Bookmark findBookmark(long productId, int page, int audioPosition) {
        openDatabase();

        String userId = UserSession.getUserId();

        String[] columns = {"product_id", "hash_code", "user_id", "page", "audio_position", "content", "state", "action"};

        String criteria = "product_id=" + productId + " AND user_id=? AND page=" + page + " And audio_position=" + audioPosition;

        Cursor cursor = database.query("bookmark", columns, criteria, new String[]{userId}, null, null, null);

        cursor.moveToFirst();

        Bookmark bookmark = null;

        while (!cursor.isAfterLast()) {
            bookmark = cursorToBookmark(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return bookmark;
    }

    /**
     * The lookup and the insert each open and release the database separately. The lookup binds
     * the session user, while the insert writes bookmark.userId. State is forced to 0, and action
     * comes from the bookmark.
     */
    public void insertBookmarkIfAbsent(Bookmark bookmark) {
        Bookmark previous = findBookmark(bookmark.productId, bookmark.page, bookmark.audioPosition);

        if (previous == null) {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("product_id", bookmark.productId);
            values.put("hash_code", bookmark.hashCode);
            values.put("user_id", bookmark.userId);
            values.put("page", bookmark.page);
            values.put("audio_position", bookmark.audioPosition);
            values.put("content", bookmark.content);
            values.put("state", Integer.valueOf(0));
            values.put("action", bookmark.action);

            database.insert("bookmark", null, values);

            releaseDatabase();
        }
    }

    /**
     * The WHERE clause is built from the same product, page and audio position that are written,
     * so these key fields cannot be changed through this method. Unlike the insert, state is taken
     * from the object, and the user is bound from bookmark.userId rather than the session.
     */
    public void updateBookmark(Bookmark bookmark) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put("product_id", bookmark.productId);
        values.put("hash_code", bookmark.hashCode);
        values.put("user_id", bookmark.userId);
        values.put("page", bookmark.page);
        values.put("audio_position", bookmark.audioPosition);
        values.put("content", bookmark.content);
        values.put("state", Integer.valueOf(bookmark.state));
        values.put("action", bookmark.action);

        String criteria = "product_id = " + bookmark.productId + " AND user_id = ? AND page = " + bookmark.page + " AND audio_position = " + bookmark.audioPosition;

        database.update("bookmark", values, criteria, new String[]{bookmark.userId});

        releaseDatabase();
    }
}
