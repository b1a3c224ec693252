/*
 * Stores and queries notifications for the current session: row fields live in the notification
 * table, while each body is kept as a UTF-8 file named body<id> in the Messages folder under the
 * storage directory. Every query and change is limited by buildUserFilter, so a session sees rows
 * with user_id 0 plus its own. Each method opens the database from DatabaseRepositoryBase, runs
 * its statement and releases it. readMessage rebuilds a Notice from a cursor row plus its body
 * file, and saveMessage picks insertMessage or updateMessage after looking the id up with
 * getMessage.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldedor.player.PlayerApp;

import app.util.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.shop.Notice;

public class NotificationDao extends DatabaseRepositoryBase {

    /**
     * Builds the user clause shared by every query. For user id 57 it yields user_id in (0,57),
     * and for the session id "0" it yields user_id in (0), so rows stored with user_id 0 match any
     * session.
     */
    private String buildUserFilter() {
        String str = "user_id in (0" + (("0".equals(UserSession.getUserId()) ? "" : "," + UserSession.getUserId()) + ")");
        return str;
    }

    /**
     * Adds one row and writes the body to Messages/body<id>. The body column is stored empty
     * because readMessage takes bodies from the file. user_id is filled from getAccessLevel, and
     * that is the value buildUserFilter later matches. A null body throws inside the try and is
     * caught, which leaves the row without a file.
     */
    private void insertMessage(Notice notice) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", notice.getMessageId());
        values.put("user_id", notice.getAccessLevel());
        values.put("subject", notice.getSubject());
        values.put("body", "");
        values.put("type", notice.getFlags());
        values.put("status_read", notice.getState());
        values.put("status_notify", notice.getReadFlag());
        values.put("create_date", notice.getCreateDate());
        values.put("big_pic_url", notice.getImageUrl());
        database.insert("notification", null, values);
        releaseDatabase();
        File messageDir = new File(PlayerApp.getStorageDir(), "Messages");
        if (!messageDir.exists())
            messageDir.mkdirs();
        File file = new File(messageDir, "body" + notice.getMessageId());
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(file);
            fo.write(notice.getBody().getBytes("utf-8"));
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current cursor row into a Notice without moving the cursor. The body column is
     * ignored: the text comes from the first existing file among guestDir/body<id>,
     * storageDir/body<id> and storageDir/Messages/body<id>. It stays null when no such file exists
     * or the read throws.
     */
    private Notice readMessage(Cursor cursor) {
        int columnIndexId = cursor.getColumnIndex("id");
        int columnIndexUserId = cursor.getColumnIndex("user_id");
        int columnIndexSubject = cursor.getColumnIndex("subject");
        int columnIndexType = cursor.getColumnIndex("type");
        int columnIndexStatusRead = cursor.getColumnIndex("status_read");
        int columnIndexStatusNotify = cursor.getColumnIndex("status_notify");
        int columnIndexCreateDate = cursor.getColumnIndex("create_date");
        int columnIndexImageUrl = cursor.getColumnIndex("big_pic_url");

        int id = cursor.getInt(columnIndexId);
        String body = null;
        File file = new File(PlayerApp.getGuestDir(), "body" + id);
        if (!file.exists()) {
            file = new File(PlayerApp.getStorageDir(), "body" + id);
        }
        if (!file.exists()) {
            File messagesDir = new File(PlayerApp.getStorageDir(), "Messages");
            file = new File(messagesDir, "body" + id);
        }
        if (file.exists()) {
            try {
                FileInputStream stream = new FileInputStream(file);
                byte[] buffer = new byte[(int) file.length()];
                stream.read(buffer);
                body = new String(buffer, "utf-8");
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Notice(cursor.getInt(columnIndexId), cursor.getInt(columnIndexUserId),
                cursor.getString(columnIndexSubject), body, cursor.getInt(columnIndexType),
                cursor.getInt(columnIndexStatusRead), cursor.getInt(columnIndexStatusNotify), cursor.getString(columnIndexCreateDate),
                cursor.getString(columnIndexImageUrl));
    }

    /**
     * Deletes the row with this id within the user filter and returns true when at least one row
     * went. The Messages body file is removed whether or not a row matched.
     */
    public boolean deleteMessage(Notice notice) {
        openDatabase();
        int affected = database.delete("notification", buildUserFilter() + " and id= '" + notice.getMessageId() + "'", null);
        releaseDatabase();

        File messageDir = new File(PlayerApp.getStorageDir(), "Messages");
        if (!messageDir.exists())
            messageDir.mkdirs();
        File file = new File(messageDir, "body" + notice.getMessageId());
        if (file.exists())
            file.delete();
        return affected != 0;
    }

    /**
     * Lists notices whose status_notify is still 0, in no set order, each with its body loaded by
     * readMessage.
     */
    public ArrayList getUnnotifiedMessages() {
        openDatabase();
        ArrayList notices = new ArrayList();
        String[] columns = new String[]{"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        String where = buildUserFilter() + " and status_notify = 0";
        Cursor cursor = database.query("notification", columns, where, null, null, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notices.add(readMessage(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        releaseDatabase();
        return notices;
    }

    /**
     * Returns the visible notice with this id, or null when none matches; saveMessage relies on
     * that null to choose an insert. If several rows share the id, only the first is read.
     */
    public Notice getMessage(int id) {
        openDatabase();
        String[] columns = new String[]{"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        String where = "id=" + id + " and " + buildUserFilter();
        Cursor cursor = database.query("notification", columns, where, null, null, null, null);
        Notice row = null;
        if (cursor.moveToFirst()) {
            row = readMessage(cursor);
        }
        cursor.close();
        releaseDatabase();
        return row;
    }

    /**
     * Lists notices whose create_date is not later than now, newest first. The dates are compared
     * as text, so this matches time order only while create_date uses the same
     * PlayerApp.dateFormat pattern as the cutoff and that pattern puts larger units first.
     */
    public ArrayList getDueMessages() {
        openDatabase();
        ArrayList notices = new ArrayList();
        String[] columns = new String[]{"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        String where =buildUserFilter() + " and create_date <= '" + PlayerApp.dateFormat.format(new Date()) + "'";
        Cursor cursor = database.query("notification", columns, where, null, null, null, "create_date DESC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notices.add(readMessage(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        releaseDatabase();
        return notices;
    }

    public ArrayList getMessagesByIds(int[] ids) {
        openDatabase();
        ArrayList notices = new ArrayList();
        String[] columns = new String[]{"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        // Turns the array into a SQL list: {3, 7, 9} prints as [3, 7, 9], loses its brackets and
        // gives id in (3, 7, 9).
        String messagesIds = Arrays.toString(ids).replace("[", "").replace("]", "");
        String where = buildUserFilter() + " and id in (" + messagesIds + ")";
        Cursor cursor = database.query("notification", columns, where, null, null, null, "create_date DESC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notices.add(readMessage(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        releaseDatabase();
        return notices;
    }

    /**
     * Returns the ids, boxed as Integer, of visible notices whose status_read is 2. This is the
     * same set that markAsRead(0) moves to 1.
     */
    public ArrayList getPendingIds() {
        ArrayList ids = new ArrayList();
        String sql = "SELECT id FROM notification WHERE " + buildUserFilter() + " and status_read=2";
        openDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Lists unread notices (status_read 0) whose create_date has been reached, in no set order.
     * Notices dated in the future are left out, as in getDueMessages.
     */
    public ArrayList getUnreadMessages() {
        openDatabase();
        ArrayList notices = new ArrayList();
        String[] columns = new String[]{"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        String where = buildUserFilter() + " and status_read = 0";
        where = where + " and create_date <= '" + PlayerApp.dateFormat.format(new Date()) + "'";
        Cursor cursor = database.query("notification", columns, where, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notices.add(readMessage(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        releaseDatabase();
        return notices;
    }

    /**
     * Sets status_read to 1 and returns the number of rows changed. An id of 0 selects every
     * visible row with status_read 2 instead of one notice.
     */
    public int markAsRead(int id) {
        int affected;
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("status_read", 1);
        String where = buildUserFilter() + " and ";
        where += ((id == 0) ? "status_read=2" : "id=" + id);
        affected = database.update("notification", values, where, null);
        releaseDatabase();
        return affected;
    }

    /**
     * Inserts or updates one notice. It is synchronized so that two saves on the same instance
     * cannot both find no row and both insert. For an existing row, the stored getReadFlag value
     * is copied into the incoming notice and the stored getState value is passed to setState2.
     * Because updateMessage writes status_notify from getReadFlag, the locally stored notify flag
     * survives the update.
     */
    public synchronized void saveMessage(Notice notice) {
        Notice registered = getMessage(notice.getMessageId());
        if (registered != null) {
            notice.setReadFlag(registered.getReadFlag());
            notice.setState2(registered.getState());
            updateMessage(notice);
        } else {
            insertMessage(notice);
        }
    }

    /**
     * Rewrites every column except body for the matching visible row, then syncs the body file. A
     * non-empty Messages/body<id> is read back: an identical body returns early, and any other
     * content is deleted. A non-null body is then written fresh, so a null body leaves no file.
     * The row count is returned, and the file is handled even when zero rows matched.
     */
    public int updateMessage(Notice notice) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", notice.getMessageId());
        values.put("user_id", notice.getAccessLevel());
        values.put("subject", notice.getSubject());
        values.put("type", notice.getFlags());
        values.put("status_read", notice.getState());
        values.put("status_notify", notice.getReadFlag());
        values.put("create_date", notice.getCreateDate());
        values.put("big_pic_url", notice.getImageUrl());

        String where = buildUserFilter() + " and id=" + notice.getMessageId();
        int affectedRows = database.update("notification", values, where, null);
        releaseDatabase();
        File messageDir = new File(PlayerApp.getStorageDir(), "Messages");
        if (!messageDir.exists())
            messageDir.mkdirs();
        File file = new File(messageDir, "body" + notice.getMessageId());
        String body = null;
        if (file.exists() && file.length() > 0) {
            try {
                FileInputStream fi = new FileInputStream(file);
                byte[] buffer = new byte[(int) file.length()];
                fi.read(buffer);                
                body = new String(buffer, "utf-8");
                fi.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A read that throws leaves body null, which counts as changed, so the file is
            // replaced.
            if (body == null||!body.equals(notice.getBody()))
                file.delete();
            else
                return affectedRows;
        }
        try {
            if (notice.getBody() != null) {
                FileOutputStream fo = new FileOutputStream(file);
                fo.write(notice.getBody().getBytes("utf-8"));
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }
}
