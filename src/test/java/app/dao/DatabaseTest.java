/*
 * Robolectric tests that run the app's DAOs and database helper against a real SQLite database,
 * with a bitmap shadow configured. Downloads and favourites are checked against duplicate inserts
 * and updates, notifications against a read state being reset, and the helper against an upgrade
 * from an old schema.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.shop.BasketItem;
import app.shop.DownloadInfo;
import app.shop.Notice;
import app.shop.StorageEntry;
import app.util.UserSession;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taldedor.player.ShadowAlpha8Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The local database that downloads, favourites and notifications rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlpha8Bitmap.class)
public class DatabaseTest {

    @Test
    public void downloadIsStoredOnceAndItsStatusUpdated() throws Exception {
        DownloadDao dao = new DownloadDao();
        // Product 7; the download below is keyed on it.
        BasketItem item = BasketItem.fromJson(new JSONObject(
                "{\"id\":7,\"name\":\"Book\",\"price\":1000,\"content_id\":3,\"format_id\":2}"));
        // Nothing is stored for product 7 when the test starts.
        assertNull(dao.getDownload(7));

        String user = UserSession.getUserId();
        DownloadInfo first = dao.insertDownload(user, item, "/books/7.pdf");
        // A new download starts with status 0.
        assertEquals(0, first.status);
        // A second insert for the same product, even with a different path, still leaves a single
        // row.
        dao.insertDownload(user, item, "/books/other.pdf");
        assertEquals(1, dao.getAllDownloads().size());

        // Status 4 is written for the user and product 7, then read back.
        dao.updateStatus(user, 7, 4);
        assertEquals(4, dao.getDownload(7).status);
        dao.deleteByProduct(7);
        assertNull(dao.getDownload(7));
    }

    @Test
    public void favouriteIsAddedOnceAndItsStateUpdated() {
        FavoriteDao dao = new FavoriteDao();
        StorageEntry favourite = new StorageEntry();
        // The size field holds the id that isFavorite and getFavorite look up, 12 here.
        favourite.size = 12;
        favourite.path = "5";
        assertFalse(dao.isFavorite(12));

        dao.insertFavorite(favourite);
        // Inserting twice keeps one favourite.
        dao.insertFavorite(favourite);
        assertTrue(dao.isFavorite(12));
        // The kind reads back as 1 although the test never set it.
        assertEquals(1, dao.getFavorite(12).kind);

        // An update with kind 0 replaces the stored value.
        favourite.kind = 0;
        dao.updateFavorite(favourite);
        assertEquals(0, dao.getFavorite(12).kind);
    }

    @Test
    public void readNoticeStaysReadWhenTheServerSendsItAgain() throws Exception {
        NotificationDao dao = new NotificationDao();
        JSONObject json = new JSONObject("{\"id\":11,\"is_public\":true,\"subject\":\"Hello\","
                + "\"body\":\"Text\",\"create_date\":\"2020-01-01 00:00:00\"}");
        // Notice.parse turns the server's JSON into a Notice, which is saved as unread.
        dao.saveMessage(Notice.parse(json));
        ArrayList unread = dao.getUnreadMessages();
        assertEquals(1, unread.size());
        assertEquals("Hello", ((Notice) unread.get(0)).getSubject());

        // markAsRead reports 1 for the single matching notice.
        assertEquals(1, dao.markAsRead(11));
        // Saving the same notice again keeps its read state: the unread list stays empty while the
        // notice itself is still stored.
        dao.saveMessage(Notice.parse(json));
        assertTrue(dao.getUnreadMessages().isEmpty());
        assertNotNull(dao.getMessage(11));
    }

    @Test
    public void anInstallFromVersion22UpgradesWithItsRecreatedTables() {
        Context context = RuntimeEnvironment.getApplication();
        // The database is deleted and rebuilt by hand with only a few columns per table, so the
        // upgrade must recreate or extend them.
        context.deleteDatabase("taldeDorDB");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("taldeDorDB"), null);
        old.execSQL("CREATE TABLE product (_id INTEGER, user_id TEXT, abn INTEGER, key TEXT)");
        for (String table : new String[]{"annotation", "bookmark", "download", "notification", "content"})
            old.execSQL("CREATE TABLE " + table + " (_id INTEGER)");
        // Marked as version 22, so the helper takes the upgrade path instead of creating the
        // database afresh.
        old.setVersion(22);
        old.close();

        SQLiteDatabase upgraded = new TaldeDorDatabaseHelper().getWritableDatabase();
        // After opening, the version is the helper's current 49.
        assertEquals(49, upgraded.getVersion());
        // Querying the columns is enough: a missing column makes rawQuery throw, which fails the
        // test.
        upgraded.rawQuery("SELECT audio_position FROM bookmark", null).close();
        upgraded.rawQuery("SELECT status_notify, user_id, big_pic_url FROM notification", null).close();
        upgraded.close();
    }
}
