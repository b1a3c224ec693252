package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.shop.ETagEntry;

/**
 * Cached GET responses keyed by the full request URL. The "request_cache" table keeps the URL and
 * its ETag; the body goes to a file named after the row id, in the request_cache folder of the app
 * cache directory, as the table has no body column.
 */
public class ResponseCache extends DatabaseRepositoryBase {

    /**
     * Entries whose row has not been inserted or updated for this long are dropped by prune.
     */
    private static final String MAX_AGE = "-30 days";

    /**
     * A row's body file is named after its row id, so row 42 is stored in request_cache/42. The
     * folder is created on first use.
     */
    private File getBodyFile(long id) {
        File dir = new File(PlayerApp.getAppCacheDir(), "request_cache");
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, String.valueOf(id));
    }

    /**
     * Returns the row id for the URL, or -1 when there is no row.
     */
    private long findId(String url) {
        // findId opens and releases the database itself, so callers must not rely on it staying
        // open.
        openDatabase();
        long id = -1;
        Cursor cursor = database.query("request_cache", new String[]{"_id"}, "request_url=?", new String[]{url}, null, null, null);
        if (cursor.moveToFirst())
            id = cursor.getLong(0);
        cursor.close();
        releaseDatabase();
        return id;
    }

    /**
     * True only when the URL has a row and its body file exists.
     */
    public synchronized boolean hasEntry(String url) {
        long id = findId(url);
        // A row without a body file, for example after a failed put, counts as no entry.
        return id >= 0 && getBodyFile(id).exists();
    }

    public synchronized String getETag(String url) {
        openDatabase();
        String etag = null;
        Cursor cursor = database.query("request_cache", new String[]{"etag"}, "request_url=?", new String[]{url}, null, null, null);
        if (cursor.moveToFirst())
            etag = cursor.getString(0);
        cursor.close();
        releaseDatabase();
        return etag;
    }

    /**
     * Returns the stored body, or null when there is none or it cannot be read.
     */
    public synchronized String getBody(String url) {
        long id = findId(url);
        if (id < 0)
            return null;
        File file = getBodyFile(id);
        if (!file.exists())
            return null;
        try (FileInputStream stream = new FileInputStream(file)) {
            // The buffer is sized from the file length. If the stream ends early, only the bytes
            // read are decoded.
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            while (offset < buffer.length) {
                int count = stream.read(buffer, offset, buffer.length - offset);
                if (count < 0)
                    break;
                offset += count;
            }
            return new String(buffer, 0, offset, "utf-8");
        } catch (Exception e) {
            PlayerApp.logError("RESPONSE_CACHE", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Stores the entry's ETag for its URL and tells whether the body must be stored too: true for
     * a new URL, a changed ETag or a missing body file; false when the same ETag and body are
     * already held.
     */
    public synchronized boolean isNewETag(ETagEntry entry) {
        // The database stays open from the lookup through the insert or update, so both run on one
        // connection.
        openDatabase();
        long id = -1;
        String etag = null;
        Cursor cursor = database.query("request_cache", new String[]{"_id", "etag"}, "request_url=?", new String[]{entry.url}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
            etag = cursor.getString(1);
        }
        cursor.close();

        boolean isNew = true;
        ContentValues values = new ContentValues();
        values.put("etag", entry.etag);
        // A new URL gets its row and ETag here; put needs this row before it writes the body.
        if (id < 0) {
            values.put("request_url", entry.url);
            database.insert("request_cache", null, values);
        } else if (entry.etag.equals(etag) && getBodyFile(id).exists()) {
            isNew = false;
        } else {
            // The row keeps its id, so the next put overwrites the old body file.
            database.update("request_cache", values, "_id=?", new String[]{String.valueOf(id)});
        }
        releaseDatabase();
        return isNew;
    }

    /**
     * Writes the body of a URL whose ETag isNewETag has stored; a URL without a row is skipped.
     */
    public synchronized void put(String url, String body) {
        long id = findId(url);
        // A null body writes nothing and leaves any older body file in place.
        if (id < 0 || body == null)
            return;
        try (FileOutputStream stream = new FileOutputStream(getBodyFile(id))) {
            stream.write(body.getBytes("utf-8"));
        } catch (Exception e) {
            PlayerApp.logError("RESPONSE_CACHE", e.getMessage(), e);
        }
    }

    public synchronized void remove(String url) {
        long id = findId(url);
        if (id < 0)
            return;
        // The file goes first, since its name comes from the row id.
        getBodyFile(id).delete();
        openDatabase();
        database.delete("request_cache", "_id=?", new String[]{String.valueOf(id)});
        releaseDatabase();
    }

    /**
     * Drops the entries older than MAX_AGE, with their body files.
     */
    public synchronized void prune() {
        openDatabase();
        // Rows are listed first so their body files can be deleted, then the same condition
        // deletes the rows. A -30 days offset compares cache_date with now minus 30 days.
        Cursor cursor = database.query("request_cache", new String[]{"_id"}, "cache_date < datetime('now', ?)", new String[]{MAX_AGE}, null, null, null);
        while (cursor.moveToNext())
            getBodyFile(cursor.getLong(0)).delete();
        cursor.close();
        database.delete("request_cache", "cache_date < datetime('now', ?)", new String[]{MAX_AGE});
        releaseDatabase();
    }
}
