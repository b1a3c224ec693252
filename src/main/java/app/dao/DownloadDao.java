/*
 * Tracks per-user download records in an SQLite table. Each method is synchronized on the DAO
 * instance, so the read-then-insert in insertDownload cannot interleave with other calls on the
 * same object. Rows are mapped by cursorToDownload, which reads columns by position and then sets
 * the downloaded bytes from DownloadManager.getDownloadedSize. Status is a plain integer: new rows
 * get 0, and pausePendingDownloads moves rows with status 0, 1 or 8 to 2.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.download.DownloadManager;
import app.shop.BasketItem;
import app.shop.DownloadInfo;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends DatabaseRepositoryBase {

    /**
     * Reads by position, so the column arrays in the queries must keep this exact order. Index 0,
     * _id, feeds bookId and index 1, product_id, feeds contentId, continuing down to index 12,
     * sub_title, which feeds coverUrl.
     */
    private DownloadInfo cursorToDownload(Cursor cursor ) {
        DownloadInfo download = new DownloadInfo();

        download.bookId = cursor.getInt(0);
        download.contentId = cursor.getLong(1);
        download.version = cursor.getInt(2);
        download.retryCount = cursor.getInt(3);
        download.downloadUrl = cursor.getString(4);
        download.title = cursor.getString(5);
        download.totalBytes = cursor.getInt(6);
        download.status = cursor.getInt(7);
        download.localPath = cursor.getString(8);
        download.name = cursor.getString(9);
        download.category = cursor.getString(10);
        download.note = cursor.getString(11);
        download.coverUrl = cursor.getString(12);

        // Runs after every field is set, because the size lookup receives the filled object.
        download.setDownloadedBytes(DownloadManager.getDownloadedSize(download));
        return download;
    }

    public DownloadDao() {
    }

    /**
     * Removes the product's download row for the session user, with the product id written into
     * the clause as quoted text.
     */
    public synchronized void deleteByProduct(long productId) {
        openDatabase();

        String criteria = "product_id= '" + productId + "'" + "AND user_id = ?";

        database.delete("download", criteria, new String[]{UserSession.getUserId()});

        releaseDatabase();
    }

    /**
     * Clears the session user's rows only, leaving other users' downloads in place.
     */
    public synchronized void deleteAll() {
        openDatabase();

        String criteria = "user_id = ?";

        database.delete("download", criteria, new String[]{UserSession.getUserId()});

        releaseDatabase();
    }

    /**
     * Newest rows first by descending _id. With no rows it returns an empty list.
     */
    public synchronized List getAllDownloads() {
        openDatabase();

        List downloads = new ArrayList();

        String[] columns = {"_id", "product_id", "content_id", "format_id", "user_id","title", "size", "status", "path", "cover_link","attributes","url","sub_title"};

        String criteria = "user_id=?";

        Cursor cursor = database.query("download", columns, criteria, new String[]{UserSession.getUserId()}, null, null, "_id desc");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            downloads.add(cursorToDownload(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        releaseDatabase();

        return downloads;
    }

    /**
     * Returns the first matching row, or null when moveToFirst finds nothing.
     */
    public synchronized DownloadInfo getDownload(long productId) {
        openDatabase();

        String[] columns = {"_id", "product_id", "content_id", "format_id", "user_id", "title", "size", "status", "path", "cover_link", "attributes", "url", "sub_title"};

        String criteria = "product_id='" + productId + "' AND user_id=?";

        Cursor cursor = database.query("download", columns, criteria, new String[]{UserSession.getUserId()}, null, null, null);

        DownloadInfo download = null;

        if (cursor.moveToFirst()) {
            download = cursorToDownload(cursor);
        }

        cursor.close();

        releaseDatabase();

        return download;
    }

    /**
     * If the product is already recorded for the session user, returns that row unchanged.
     * Otherwise it inserts the row with status 0 and reads it back through getDownload, which
     * opens and releases on its own inside this method's open and release pair. The existence
     * check uses the session user, while the insert writes the userId argument.
     */
    public synchronized DownloadInfo insertDownload(String userId, BasketItem basketItem, String storagePath) {
        DownloadInfo download = getDownload(basketItem.getProductId());

        if (download == null) {
            openDatabase();

            ContentValues values = new ContentValues();

            values.put("product_id", basketItem.getProductId());
            values.put("content_id", basketItem.getContentId());
            values.put("format_id", basketItem.getFormatId());
            values.put("user_id", userId);
            values.put("title", basketItem.getTitle());
            values.put("size", basketItem.getSize());
            values.put("status", 0);
            values.put("path", storagePath);
            values.put("cover_link", basketItem.getCoverLink());
            // Attributes are stored in their toString form, so a null attributes object throws a
            // NullPointerException here.
            values.put("attributes", basketItem.getAttributes().toString());
            values.put("url", basketItem.getUrl());

            database.insert("download", null, values);

            download = getDownload(basketItem.getProductId());

            releaseDatabase();
        }

        return download;
    }

    /**
     * Applies to all of the session user's rows with status 0, 1 or 8, and leaves other statuses
     * unchanged.
     */
    public synchronized void pausePendingDownloads() {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put("status", 2);

        String criteria = "(status=0 OR status=1 OR status=8) AND user_id=?";

        database.update("download", values, criteria, new String[]{UserSession.getUserId()});

        releaseDatabase();
    }

    /**
     * Binds the given user id rather than the session user, and changes nothing when no row
     * matches.
     */
    public synchronized void updateStatus(String userId, long productId, int status) {
        openDatabase();

        ContentValues values = new ContentValues();

        values.put("status", status);

        String criteria = "product_id='" + productId + "' AND user_id=?";

        database.update("download", values, criteria, new String[]{userId});

        releaseDatabase();
    }
}
