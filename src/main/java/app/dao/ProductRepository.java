/*
 * Stores and reads book products in two SQLite tables: "product" for local files and
 * "online_product" for streamed items whose path holds a URL. A static id-keyed cache of
 * BookProduct objects is shared by all instances. Writes go through insertProduct and the update
 * methods, and reads go through readProduct, which maps each column back to a setter. Most queries
 * allow only rows whose user_id is the session user or '0'. getProductForFile and
 * getOrCreateProduct derive ids from a file or a download task, look for an existing row by path,
 * id or abn, and insert a new row when none is found.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.util.Startable;
import app.util.LocalProductImageTask;
import app.util.UserSession;

import app.book.BaseBook;
import app.book.BookFile;

import app.shop.BookProduct;
import app.shop.ContentType;
import app.shop.DownloadInfo;
import app.shop.FileType;
import app.shop.LabelledValue;
import app.shop.ProductBase;

import app.api.ApiCallback;
import app.api.ContentApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @apiNote جدول محصول و پایگاه داده‌ها، وظیفه دسترسی و ثبت اطلاعات محصول را بر عهده دارند.
 */
public class ProductRepository extends DatabaseRepositoryBase {

    private static final String key = "key";

    private static final String _id = "_id";

    private static final String name = "name";

    private static final String subtitle = "sub_title";

    private static final String author = "author";

    private static final String user_id = "user_id";

    /**
     * The parent id is stored in the column named "abn"; getProductByAbn, updateProductByAbn and
     * deleteProduct filter on it.
     */
    private static final String parentId = "abn";

    private static final String content_id = "content_id";

    private static final String format_id = "format_id";

    private static final String content_type = "content_type";

    private static final String activation_type = "activation_type";

    private static final String path = "path";

    private static final String last_page = "last_page";

    private static final String last_sentence = "last_sentence";

    private static final String last_audio_time = "last_audio_time";

    private static final String LAST_READ_DATE = "last_read_date";

    private static final String create_date = "create_date";

    private static final String attributes = "attributes";

    private static final String TAG = "TALDEDOR_PRODUCT_REPOSITORY";

    /**
     * Static cache keyed by product id (an autoboxed Long), shared across instances. cacheProduct
     * and getProductById fill it, and evictProduct removes one entry at a time. It is a raw Map,
     * so reads need a cast.
     */
    private static final Map productCache = new HashMap();
    /**
     * Projection for every SELECT. readProduct finds columns by name, so their order matters only
     * in getRecentProducts, where both sides of the UNION ALL use this same list.
     */
    String[] columns = {_id, name, subtitle, author, content_id, content_type, format_id, user_id, parentId, key, activation_type, path, last_page, last_sentence, last_audio_time, LAST_READ_DATE, create_date, attributes};

    /**
     * Inserts into "online_product" or "product" depending on isOnline and returns the new row id,
     * or -1 on failure. For a local product, an online row with the same id first supplies its
     * caption, reading position, and any missing api key or subtitle. That online row is then
     * evicted, so progress carries over to the local copy.
     */
    private long insertProduct(BookProduct product) {
        long insertId;
        synchronized (this) {
            openDatabase();
            ContentValues values = new ContentValues();
            // Any caption set by the caller is replaced here with the current time in
            // milliseconds. It is stored in last_read_date, so a new row counts as just opened
            // unless an online row supplies its own caption.
            product.setCaption(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            if (!product.isOnline()) {
                BookProduct temp = getOnlineProductById(product.getId());
                if (temp != null) {
                    product.setCaption(temp.getCaption());
                    product.setPageIndex(temp.getPageIndex());
                    product.setSentenceIndex(temp.getSentenceIndex());
                    product.setAudioTime((long) temp.getAudioTime());
                    if (StringUtils.isEmpty(product.getApiKey()) && !StringUtils.isEmpty(temp.getApiKey()))
                        product.setApiKey(temp.getApiKey());
                    if (StringUtils.isEmpty(product.getSubtitle()) && !StringUtils.isEmpty(temp.getSubtitle()))
                        product.setSubtitle(temp.getSubtitle());
                    evictProduct(temp);
                }
                // Only local rows get the encrypted key; online rows leave the key column unset.
                values.put(this.key, product.getEncryptedKey());
            }
            values.put(_id, product.getId());
            values.put(name, product.getName());
            // Fields are stored as follows: apiKey goes in sub_title, subtitle in author,
            // publisher in create_date and caption in last_read_date. readProduct reverses the
            // same mapping.
            values.put(subtitle, product.getApiKey());
            // user_id always comes from the session here, whereas updateProduct writes
            // product.getVersion into it.
            values.put(user_id, UserSession.getUserId());
            // Online rows keep their URL in path; readProduct later sees "://" in it and restores
            // the online flag.
            values.put(path, product.isOnline() ? product.getUrl() : product.getFilePath());
            values.put(author, product.getSubtitle());
            values.put(content_id, product.getContentId());
            // Content type is stored as the enum ordinal, so reordering ContentType changes how
            // existing rows read back.
            values.put(content_type, product.getContentKind().ordinal());
            values.put(format_id, product.getFormatId());
            values.put(parentId, product.getParentId());
            values.put(this.attributes, product.getAttributes().toString());
            values.put(create_date, product.getPublisher());
            values.put(LAST_READ_DATE, product.getCaption());
            values.put(last_audio_time, product.getAudioTime());
            values.put(last_page, product.getPageIndex());
            values.put(last_sentence, product.getSentenceIndex());
            // Reentrant lock on the same object already held above, so it never blocks.
            synchronized (this) {
                try {
                    // Any SQLException is logged and turned into -1, which getProductForFile and
                    // getOrCreateProduct treat as "not inserted" and answer with null.
                    insertId = database.insertOrThrow(product.isOnline() ? "online_product" : "product", null, values);
                } catch (SQLException ex) {
                    PlayerApp.logError(TAG,ex.getMessage(), ex.fillInStackTrace());
                    insertId = -1;
                }
            }
            releaseDatabase();
        }
        return insertId;
    }

    /**
     * Builds a BookProduct from the row the cursor is on. The cursor must be positioned on a row,
     * and each column is found by name with getColumnIndex.
     */
    private BookProduct readProduct(Cursor cursor) {
        BookProduct produce = new BookProduct();

        int _idIndex = cursor.getColumnIndex(_id);
        int nameIndex = cursor.getColumnIndex(name);
        int subtitleIndex = cursor.getColumnIndex(subtitle);
        int authorIndex = cursor.getColumnIndex(author);
        int content_idIndex = cursor.getColumnIndex(content_id);
        int content_typeIndex = cursor.getColumnIndex(content_type);
        int format_idIndex = cursor.getColumnIndex(format_id);
        int user_idIndex = cursor.getColumnIndex(user_id);
        int parentIdIndex = cursor.getColumnIndex(parentId);
        int licenseKeyIndex = cursor.getColumnIndex(key);
        int filePathIndex = cursor.getColumnIndex(path);
        int pageIndexIndex = cursor.getColumnIndex(last_page);
        int sentenceIndexIndex = cursor.getColumnIndex(last_sentence);
        int audioTimeIndex = cursor.getColumnIndex(last_audio_time);
        int LAST_READ_DATEIndex = cursor.getColumnIndex(LAST_READ_DATE);
        int create_dateIndex = cursor.getColumnIndex(create_date);
        int attributesIndex = cursor.getColumnIndex(attributes);
        int activationTypeIndex = cursor.getColumnIndex(activation_type);

        produce.setId(cursor.getLong(_idIndex));
        produce.setName(cursor.getString(nameIndex));
        produce.setApiKey(cursor.getString(subtitleIndex));
        produce.setSubtitle(cursor.getString(authorIndex));
        produce.setContentId(cursor.getInt(content_idIndex));
        // Ordinal lookup: a stored value outside the range of ContentType throws
        // ArrayIndexOutOfBoundsException.
        produce.setContentKind(ContentType.values()[cursor.getInt(content_typeIndex)]);
        produce.setFormatId(cursor.getInt(format_idIndex));
        // The user_id column is read into version, which updateProduct and updateProductByAbn
        // later write back to user_id.
        produce.setVersion(cursor.getString(user_idIndex));
        produce.setParentId(cursor.getLong(parentIdIndex));
        produce.setEncryptedKey(cursor.getString(licenseKeyIndex));
        produce.setFilePath(cursor.getString(filePathIndex));
        produce.setPageIndex(cursor.getInt(pageIndexIndex));
        produce.setSentenceIndex(cursor.getInt(sentenceIndexIndex));
        produce.setAudioTime(cursor.getInt(audioTimeIndex));
        produce.setCaption(cursor.getString(LAST_READ_DATEIndex));
        produce.setPublisher(cursor.getString(create_dateIndex));
        produce.setAttributes(cursor.getString(attributesIndex));
        // insertProduct never writes activation_type; only updateProduct (local products) and
        // updateProductByAbn set it.
        produce.setSource(BookProduct.SourceType.fromCode(cursor.getInt(activationTypeIndex)));

        // A path containing "://" marks an online item: the URL moves into contentType, filePath
        // becomes null and the online flag is set. A plain filesystem path keeps the product
        // local.
        if (!StringUtils.isEmpty(produce.filePath) && produce.filePath.contains("://")) {
            produce.setContentType(produce.filePath);
            produce.setFilePath(null);
            produce.setOnline(true);
        }

        return produce;
    }

    /**
     * Replaces any earlier entry with the same id; null is ignored, so getProductById can pass a
     * failed lookup straight in.
     */
    public static void cacheProduct(BookProduct product) {
        if (product != null) productCache.put(product.getId(), product);
    }

    /**
     * Turns any value into a quoted SQL literal through DatabaseUtils.sqlEscapeString. For
     * example, 42 becomes '42', and null becomes the literal 'null' because of String.valueOf.
     */
    private static String sqlString(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Parses a comma-separated id string into longs for an IN list, for example " 3, ,7" to "3,7".
     * Blank items are skipped. A non-numeric item throws NumberFormatException, and null yields
     * null, so IN (null) matches no row.
     */
    private static String idList(String values) {
        if (values == null) return "null";
        StringBuilder list = new StringBuilder();
        for (String value : values.split(",")) {
            String item = value.trim();
            if (item.isEmpty()) continue;
            if (list.length() > 0) list.append(',');
            list.append(Long.parseLong(item));
        }
        return list.toString();
    }

    /**
     * Accepts only "n" or "offset, n" made of digits, for example "10" or "20, 10". Anything else,
     * null included, throws IllegalArgumentException before the text is appended to SQL.
     */
    private static String limitClause(String limit) {
        if (limit == null || !limit.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?"))
            throw new IllegalArgumentException("invalid LIMIT clause:" + limit);
        return limit;
    }

    /**
     * Shortcut for selections that have no ? placeholders.
     */
    private List<BookProduct> queryProducts(String selection, String groupBy, String having, String orderBy, String limit) {
        return queryProductRows(selection, null, groupBy, having, orderBy, limit);
    }

    /**
     * Queries "product" only and collects every row through readProduct. On an empty result
     * moveToFirst leaves the cursor after the last row, so an empty list is returned.
     */
    private List<BookProduct> queryProductRows(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        openDatabase();
        List<BookProduct> products = new ArrayList<>();
        Cursor cursor = database.query("product", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            products.add(readProduct(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        releaseDatabase();
        return products;
    }

    /**
     * @param product {@link BookProduct}
     * @apiNote روال خالی کردن اطلاعات کتاب ازحافظه
     */
    public void evictProduct(BookProduct product) {
        // Drops the cache entry and then the database row; deleteProduct also removes the download
        // records for that id.
        if (product != null) {
            productCache.remove(product.getId());
            deleteProduct(product);
        }
    }

    /**
     * @param product {@link BookProduct}
     * @apiNote روش بروزرسانی اطلاعات کتاب
     */
    public boolean updateProduct(BookProduct product) {
        // Returns true when at least one row changed; it never inserts, so saveOnlineProduct calls
        // it only after finding a row. Local products also write key and activation_type.
        openDatabase();
        ContentValues values = new ContentValues();
        if (!product.isOnline()) {
            values.put(this.key, product.getEncryptedKey());
            values.put(activation_type, product.getSource().getCode());
        }
        values.put(_id, product.getId());
        values.put(name, product.getName());
        values.put(subtitle, product.getApiKey());
        values.put(user_id, product.getVersion());
        values.put(path, product.isOnline() ? product.getUrl() : product.getFilePath());
        values.put(author, product.getSubtitle());
        values.put(content_id, product.getContentId());
        values.put(content_type, product.getContentKind().ordinal());
        values.put(format_id, product.getFormatId());
        values.put(parentId, product.getParentId());
        values.put(attributes, product.getAttributes().toString());
        values.put(last_page, product.getPageIndex());
        values.put(last_sentence, product.getSentenceIndex());
        values.put(last_audio_time, product.getAudioTime());
        values.put(LAST_READ_DATE, product.getCaption());
        values.put(create_date, product.getPublisher());
        // Online rows match on path = URL, local rows on _id. Both also need user_id to be the
        // product's version or '0'. For example, local id 5 with version "u1" gives "_id=? AND
        // user_id in('u1','0')" with argument "5".
        String where = (product.isOnline() ? path : _id) + "=? AND " + user_id + " in(" + sqlString(product.getVersion()) + ",'0')";

        int count = database.update(product.isOnline() ? "online_product" : "product", values, where, new String[]{product.isOnline() ? product.getUrl() : String.valueOf(product.getId())});
        releaseDatabase();
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * @param product {@link BookProduct}
     * @apiNote روش بروزرسانی اطلاعات کتاب بر اساس ابن کتاب
     */
    public int updateProductByAbn(BookProduct product) {
        // Updates "product" rows by abn rather than id and writes every field, the id included.
        // This lets syncWithServer and getOrCreateProduct give a file-derived row a new id;
        // returns the number of rows changed.
        openDatabase();
        ContentValues values = new ContentValues();
        values.put(_id, product.getId());
        values.put(name, product.getName());
        values.put(subtitle, product.getApiKey());
        values.put(author, product.getSubtitle());
        values.put(content_id, product.getContentId());
        values.put(content_type, product.getContentKind().ordinal());
        values.put(format_id, product.getFormatId());
        values.put(user_id, product.getVersion());
        values.put(parentId, product.getParentId());
        values.put(key, product.getEncryptedKey());
        values.put(activation_type, product.getSource().getCode());
        values.put(path, product.getFilePath());
        values.put(last_page, product.getPageIndex());
        values.put(last_sentence, product.getSentenceIndex());
        values.put(last_audio_time, product.getAudioTime());
        values.put(LAST_READ_DATE, product.getCaption());
        values.put(create_date, product.getPublisher());
        values.put(attributes, product.getAttributes().toString());

        // The abn is concatenated as a number, and every row of this user with that abn is
        // updated, so the count can exceed one.
        String where = parentId + "=" + product.getParentId() + " AND " + user_id + " in(" + sqlString(product.getVersion()) + ",'0')";

        int count = database.update("product", values, where, null);
        releaseDatabase();
        return count;
    }

    /**
     * @param product {@link BookProduct}
     * @apiNote روال ذخیره اطلاعات محصول آنلاین
     */
    public void saveOnlineProduct(BookProduct product) {
        // Only online products are saved, keyed by URL. When a row exists, its reading position,
        // caption, publisher and version are copied onto the product before updating, so stored
        // progress is kept. Otherwise the product is inserted with the session user and the
        // current time.
        if (product == null || !product.isOnline())
            return;
        openDatabase();

        String where = path + "=? AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        Cursor cursor = database.query("online_product", columns, where, new String[]{product.getUrl()}, null, null, null);
        if (cursor.moveToFirst()) {
            BookProduct temp = readProduct(cursor);
            product.setCaption(temp.getCaption());
            product.setPageIndex(temp.getPageIndex());
            product.setAudioTime((long) temp.getAudioTime());
            product.setSentenceIndex(temp.getSentenceIndex());
            product.setPublisher(temp.getPublisher());
            // The stored version is copied so the user_id condition in updateProduct matches this
            // row.
            product.setVersion(temp.getVersion());
            updateProduct(product);
        } else {
            product.setVersion(UserSession.getUserId());
            product.setPublisher(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            insertProduct(product);

            // The image task is started only for a newly inserted product with a non-empty
            // checksum.
            if (!StringUtils.isEmpty(product.getChecksum()))
                new LocalProductImageTask(null, product, true, true).execute();
        }
        cursor.close();
        releaseDatabase();
    }

    /**
     * @param filePath مسیر فایل
     * @return {@link BookProduct}
     */
    public BookProduct getProductForFile(String filePath) throws FileNotFoundException, UnsupportedEncodingException {
        // Returns the stored product for a local file, or creates and inserts one; it returns null
        // for an unsupported type or a failed insert. PDF, EPUB, MP3, MP4 and MKV files are looked
        // up by path and given a random id. Other formats are read through BookFile and looked up
        // by the getSize value, either as id or as abn.
        BookProduct product = null;
        if (FileType.isSupported(filePath)) {
            FileType format = FileType.fromPath(filePath);
            if (format == FileType.TEXT_PDF
                    || format == FileType.TEXT_EPUB
                    || format == FileType.AUDIO_MP3
                    || format == FileType.VIDEO_MP4
                    || format == FileType.VIDEO_MKV) {
                product = getProductByPath(filePath);
                if (product == null) {
                    BaseBook fileBook = new BookFile(filePath, null, null);
                    try {
                        // The random value is made non-positive, for example 123 becomes -123.
                        // getFirstLocalProduct and getFirstServerProduct only return ids above 0,
                        // so they never return these products.
                        int id = new Random().nextInt();
                        if (id > 0)
                            id = -id;
                        // Removes every occurrence of the known extensions, for example
                        // "notes.epub" becomes "notes".
                        String fileName = new File(filePath).getName().replace(".pdf", "").replace(".epub", "").replace(".mp3", "").replace(".mp4", "").replace(".mkv", "");
                        product = new BookProduct();
                        product.setParentId(id);
                        product.setId(id);
                        // Equals id, since id is already non-positive.
                        product.setContentId(-Math.abs(id));
                        product.setFormatId(format.getFormatId());
                        product.setVersion(UserSession.getUserId());
                        product.setName(fileName);
                        product.setApiKey(fileBook.getTagSummary());
                        product.setSubtitle(fileBook.getDisplayTitle());
                        product.setFilePath(filePath);
                        product.setEncryptedKey("");
                        product.setSource(BookProduct.SourceType.UnKnown);
                        product.setPageIndex(0);
                        product.setSentenceIndex(0);
                        product.setAudioTime(0);
                        product.setPublisher(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        product.setCaption("");
                        // Here the thumbnail is saved only when present; the other two branches
                        // pass it through unchecked.
                        byte[] thumbnail = fileBook.getThumbnail();
                        if (thumbnail != null)
                            product.saveContent(thumbnail);
                        // insertProduct replaces the empty caption set above with the current
                        // time.
                        long resultID = insertProduct(product);
                        if (resultID != -1) {
                            cacheProduct(product);
                        } else {
                            product = null;
                        }
                    } catch (Exception ex) {
                        // Any exception while reading the file or inserting gives a null result.
                        ex.printStackTrace();
                        product = null;
                    }
                }
            } else {
                BaseBook fileBook = new BookFile(filePath, null, null);
                // Newer-format files use the getSize value as id, and the lookup bypasses the
                // cache through forceRefresh.
                if (BaseBook.isNewerFormat(fileBook.getName())) {
                    product = getProductById(fileBook.getSize(), true);
                    if (product == null) {
                        product = new BookProduct();
                        product.setId(fileBook.getSize());
                        product.setParentId(fileBook.getSize());
                        // The value is cast to int before abs and negation, so values beyond int
                        // range are truncated first.
                        product.setContentId(-(int) Math.abs(fileBook.getSize()));
                        product.setFormatId(format.getFormatId());
                        product.setVersion(UserSession.getUserId());
                        product.setName(fileBook.getTitle());
                        product.setApiKey(fileBook.getTagSummary());
                        product.setSubtitle(fileBook.getDisplayTitle());
                        product.setFilePath(filePath);
                        product.setEncryptedKey("");
                        product.setSource(BookProduct.SourceType.UnKnown);
                        product.setPageIndex(0);
                        product.setSentenceIndex(0);
                        product.setAudioTime(0);
                        product.setPublisher(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        product.setCaption("");
                        product.saveContent(fileBook.getThumbnail());
                        if (insertProduct(product) != -1) {
                            cacheProduct(product);
                        } else {
                            product = null;
                        }
                    }
                } else {
                    // Older-format files are looked up by abn only; setId is never called, so the
                    // new product keeps the id default of BookProduct.
                    product = getProductByAbn(fileBook.getSize());
                    if (product == null) {
                        product = new BookProduct();
                        product.setParentId(fileBook.getSize());
                        product.setContentId(-(int) Math.abs(fileBook.getSize()));
                        product.setFormatId(format.getFormatId());
                        product.setVersion(UserSession.getUserId());
                        product.setName(fileBook.getTitle());
                        product.setApiKey(fileBook.getTagSummary());
                        product.setSubtitle(fileBook.getDisplayTitle());
                        product.setFilePath(filePath);
                        product.setEncryptedKey("");
                        product.setSource(BookProduct.SourceType.UnKnown);
                        product.setPageIndex(0);
                        product.setSentenceIndex(0);
                        product.setAudioTime(0);
                        product.setPublisher(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        product.setCaption("");
                        product.saveContent(fileBook.getThumbnail());
                        if (insertProduct(product) != -1) {
                            cacheProduct(product);
                        } else {
                            product = null;
                        }
                    }
                }
            }
        }
        return product;
    }

    /**
     * Resolves the product for a download in three ways. When the local file exists and a row with
     * the task's content id is stored, that row is returned. When a row with the derived abn is
     * stored, it is rewritten with the task's data. Otherwise a new row is inserted. Task fields
     * are mapped as coverUrl to apiKey, version to contentId, retryCount to formatId and category
     * to attributes.
     */
    public BookProduct getOrCreateProduct(DownloadInfo task) throws FileNotFoundException, UnsupportedEncodingException {
        BookProduct product = null;
        BaseBook fileBook = new BookFile(task.localPath, null, null);
        // A plain file (PDF, EPUB, audio, video) has no header id: its abn is the product id.
        long abn = fileBook.getSize() != 0 ? fileBook.getSize() : task.contentId;
        if (new File(task.localPath).exists() &&
                hasProduct(task.contentId)) {
            // product already exists
            product = getProductById(task.contentId, true);
        } else if (getProductByAbn(abn) != null) {
            // product is file
            product = getProductByAbn(abn);
            // The id can change here because updateProductByAbn matches on the abn, which stays
            // the same.
            product.setId(task.contentId);
            product.setName(task.title);
            product.setApiKey(task.coverUrl);
            product.setSubtitle(fileBook.getDisplayTitle());
            product.setContentId(task.version);
            product.setFormatId(task.retryCount);
            product.saveContent(fileBook.getThumbnail());
            product.setFilePath(task.localPath);
            product.setEncryptedKey("");
            product.setSource(BookProduct.SourceType.UnKnown);
            product.setAttributes(task.category);
            updateProductByAbn(product);
        } else {
            // new product
            product = new BookProduct();
            product.setId(task.contentId);
            product.setName(task.title);
            product.setApiKey(task.coverUrl);
            product.setSubtitle(fileBook.getDisplayTitle());
            product.setContentId(task.version);
            product.setFormatId(task.retryCount);
            product.setVersion(UserSession.getUserId());
            // The new row keeps the derived abn, so a later getProductByAbn for the same file
            // finds it.
            product.setParentId(abn);
            product.saveContent(fileBook.getThumbnail());
            product.setFilePath(task.localPath);
            product.setEncryptedKey("");
            product.setSource(BookProduct.SourceType.UnKnown);
            product.setPublisher(String.valueOf(Calendar.getInstance().getTimeInMillis()));
            product.setCaption("");
            product.setAttributes(task.category);
            if (insertProduct(product) != -1) {
                cacheProduct(product);
            } else {
                product = null;
            }
        }
        return product;
    }

    /**
     * @param from آدرس اولیه
     * @param to   آدرس تبدیل شده
     * @apiNote روش جایگزینی پیشوند مسیر فایل‌ها
     */
    public void replacePathPrefix(File from, File to) {
        // Updates "product" only, for rows whose path starts with from. SQL replace swaps every
        // occurrence in the path; for example, /a/b/x.pdf moved from /a/b to /c becomes /c/x.pdf.
        openDatabase();
        database.execSQL("UPDATE product " +
                "SET path = replace( path, ?, ? ) " +
                "WHERE path LIKE ?", new String[]{from.getAbsolutePath(),
                to.getAbsolutePath(),
                from.getAbsolutePath() + "%"});
        releaseDatabase();
    }

    /**
     * @param product کتاب
     * @return true in delete successful operation
     * @apiNote روش حذف محصول
     */
    public boolean deleteProduct(BookProduct product) {
        openDatabase();
        // Matches id, abn and the session user (or '0') in the table chosen by isOnline.
        String where = _id + " = " + product.getId() + " AND " + parentId + " = " + product.getParentId() + " AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        boolean value = database.delete(product.isOnline() ? "online_product" : "product", where, null) > 0;
        releaseDatabase();
        // Download records for the id are deleted even when no product row matched; the return
        // value reflects only the product delete.
        new DownloadDao().deleteByProduct(product.getId());
        return value;
    }

    public boolean hasProduct(long id) {
        // Checks "product" only, for the session user or '0'; the cache is not consulted.
        openDatabase();
        String[] cols = new String[]{_id};
        String where = _id + "=" + id + " AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        Cursor cur = database.query("product", cols, where, null, null, null, null);
        if (!cur.moveToFirst()) {
            cur.close();
            releaseDatabase();
            return false;
        }
        else {
            cur.close();
            releaseDatabase();
            return true;
        }
    }

    /**
     * @param product {@link BookProduct}
     * @apiNote روش به روزرسانی شناسه کتاب بر اساس ابن و محصول
     */
    public void syncWithServer(Startable client, final BookProduct product, final ApiCallback callback) {
        // Sends the product's abn to ContentApi.getAbnProducts. On success, the first item with
        // the same abn and a different product_id gives the product its server id and content id,
        // and the row is rewritten through updateProductByAbn. The callback is always passed the
        // raw result, even after a JSONException.
        final List<Long> abns = new ArrayList<>();
        abns.add(product.getParentId());

        ContentApi.getAbnProducts(client, abns, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject rawResult) {
                if (rawResult.has("data")) {
                    try {
                        JSONArray data = rawResult.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            int contentId = item.getInt("content_id");
                            long productId = item.getLong("product_id");
                            long abn = item.getLong("abn");
                            // Items whose product_id equals their abn are skipped, and only the
                            // first match is applied.
                            if (productId != abn && product.getParentId() == abn) {
                                product.setId(productId);
                                product.setContentId(contentId);
                                updateProductByAbn(product);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(rawResult);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * @apiNote روش یافتن لیست محصولات
     */
    public List getAllProducts() {
        // The empty selection means no WHERE clause, so every row of "product" is returned, for
        // all users.
        return queryProducts("", null, null, null, null);
    }

    /**
     * @apiNote روش یافتن لیست محصولات
     */
    public List searchProducts(String query) {
        // Returns the session user's products, minus those whose id appears among the category
        // values or whose abn appears among the category labels, newest create_date first. An
        // optional name substring filter applies.
        String qSelect = "";
        String categoryIds = "";
        String categoryAbns = "";
        List<LabelledValue> categories = new LibraryCategoryDao().getAllCategories();
        for (LabelledValue category : categories) {
            if (!StringUtils.isEmpty(category.value)) {
                if (!StringUtils.isEmpty(categoryIds)) categoryIds += ",";
                categoryIds += category.value;
            }
            if (!StringUtils.isEmpty(category.label)) {
                if (!StringUtils.isEmpty(categoryAbns)) categoryAbns += ",";
                categoryAbns += category.label;
            }
        }
        if (!StringUtils.isEmpty(query)) qSelect = "name like ? and ";
        // Category values and labels go through idList, so each one must parse as a long.
        String where = qSelect + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0') AND (" + _id + " not in (" + idList(categoryIds) + ") and " + parentId + " not in (" + idList(categoryAbns) + "))";
        // The search text is bound as a parameter with % on both sides; the single ? comes first
        // in where, so one argument lines up.
        String[] selectionArgs = StringUtils.isEmpty(query) ? null : new String[]{"%" + query + "%"};
        return queryProductRows(where, selectionArgs, null, null, "create_date DESC", null);
    }

    /**
     * @apiNote روش یافتن لیست محصولات بر اساس فیلتر
     */
    public List getProductsByIds(String ids, String abns, String types, String query) {
        String qSelect = "";
        if (!StringUtils.isEmpty(query)) qSelect = "name like ? and ";
        // Matches a product when its id is in ids or its abn is in abns; a null list becomes IN
        // (null) and adds nothing.
        String where = qSelect + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0') AND (" + _id + " in (" + idList(ids) + ") OR " + parentId + " in (" + idList(abns) + "))";
        String[] selectionArgs = StringUtils.isEmpty(query) ? null : new String[]{"%" + query + "%"};
        return queryProductRows(where, selectionArgs, null, null, "create_date DESC", null);
    }

    /**
     * @apiNote روش یافتن لیست محصولات آخر
     */
    public List getRecentProducts(String limit, String query) {
        String qSelect = "";
        if (!StringUtils.isEmpty(query)) qSelect = "name like ? and ";
        String where = qSelect + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0') AND " +
                LAST_READ_DATE + "<> ''";
        // Two arguments, because where and its one ? appear on both sides of the UNION.
        String[] selectionArg = StringUtils.isEmpty(query) ? null : new String[]{"%" + query + "%", "%" + query + "%"};
        openDatabase();
        List<BookProduct> productss = new ArrayList<>();
        String column = TextUtils.join(",", columns);
        // The ORDER BY and LIMIT apply to the combined UNION ALL result. From "online_product",
        // only rows whose path starts with http and whose name is non-empty are kept. Rows with a
        // null last_read_date are also left out, since NULL <> '' is not true.
        Cursor cursor = database.rawQuery("select " + column + " from product where " + where + " union all " +
                "select " + column + " from online_product where " + where + " and path LIKE 'http%' and name <> '' " +
                "order by last_read_date DESC limit " + limitClause(limit), selectionArg);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            productss.add(readProduct(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        releaseDatabase();
        return productss;
    }

    /**
     * @return {@link BookProduct}
     * @apiNote روش یافتن محصول لوکال
     */
    public BookProduct getFirstLocalProduct(ProductBase after) {
        // Stepwise walk over products with the Local source: it returns the one with the smallest
        // _id above the id of after, with no user filter. Passing each result back in as after
        // gives the next one.
        String query = activation_type + "=" + BookProduct.SourceType.Local.getCode() + " and " + _id + ">" + (after == null ? "0" : after.getId());
        List<BookProduct> products = queryProducts(query, null, null, _id, "1");
        if (products != null && products.size() == 1)
            return products.get(0);
        else
            return null;
    }

    /**
     * @apiNote روش یافتن محصولاتی که تا به حال خوانده نشده اند
     */
    public List getNeverReadProducts(String limit) {
        // "Never read" means create_date is non-empty and last_read_date is null or empty; ifnull
        // treats NULL as ''.
        String query = user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0') AND create_date<> '' AND ifnull(" + LAST_READ_DATE + ", '') = ''";
        return queryProducts(query, null, null, create_date + " DESC", limit);
    }

    /**
     * @apiNote روش یافتن محصولاتی که تاریخ خواندن ندارند
     */
    public List getUnreadProducts(String limit) {
        // Like getNeverReadProducts but without the create_date condition.
        String query = user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0') AND ifnull(" + LAST_READ_DATE + ", '') = ''";
        return queryProducts(query, null, null, create_date + " DESC", limit);
    }

    /**
     * @return {@link BookProduct}
     * @apiNote روش یافتن کتاب بر اساس شناسه آن از جدول محصولات آنلاین
     */
    public BookProduct getOnlineProductById(long id) {
        openDatabase();
        // Reads "online_product" by bound id; the result is not cached.
        String where = _id + "=? AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        Cursor cursor = database.query("online_product", columns, where, new String[]{String.valueOf(id)}, null, null, null);
        BookProduct tmp = null;
        if (cursor.moveToFirst()) {
            tmp = readProduct(cursor);
        }
        cursor.close();
        releaseDatabase();
        return tmp;
    }

    /**
     * @return {@link BookProduct}
     * @apiNote روش یافتن محصول بر اساس شناسه کتاب
     */
    public BookProduct getProductById(long id) {
        return getProductById(id, false);
    }

    public BookProduct getProductById(long id, boolean forceRefresh) {
        // A cache hit is checked only by id, before any user filter. It returns the shared object
        // itself, so changes made by one caller are seen by others.
        if (!forceRefresh && productCache.containsKey(id)) return (BookProduct) productCache.get(id);
        openDatabase();
        BookProduct product = null;
        String where = _id + "=" + id + " AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        Cursor cursor = database.query("product", columns, where, null, null, null, null);
        if (cursor.moveToFirst()) product = readProduct(cursor);
        cursor.close();
        releaseDatabase();
        // A miss leaves the cache untouched, because cacheProduct ignores null, so each later
        // lookup of a missing id reads the database again.
        cacheProduct(product);
        return product;
    }

    /**
     * @return {@link BookProduct}
     * @apiNote روش یافتن محصول بر اساس ابن کتاب
     */
    public BookProduct getProductByAbn(long abn) {
        // Several rows can share an abn; only the first row the cursor returns is used.
        openDatabase();
        BookProduct product = null;
        String where = parentId + "=" + abn + " AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        Cursor cursor = database.query("product", columns, where, null, null, null, null);
        if (cursor.moveToFirst()) product = readProduct(cursor);
        cursor.close();
        releaseDatabase();
        return product;
    }

    /**
     * @param path مسیر فایل
     * @return {@link BookProduct}
     * @apiNote روش یافتن محصول بر اساس مکان فایل
     */
    public BookProduct getProductByPath(String path) {
        openDatabase();
        BookProduct product = null;
        // Exact match on the bound path, restricted to the session user or '0'.
        String where = this.path + "=? AND " + user_id + " in(" + sqlString(UserSession.getUserId()) + ",'0')";
        Cursor cursor = database.query("product", columns, where, new String[]{path}, null, null, null);
        if (cursor.moveToFirst()) product = readProduct(cursor);
        cursor.close();
        releaseDatabase();
        return product;
    }

    /**
     * @apiNote لیست محصولات کاربر را خروجی می‌دهد
     */
    public List<BookProduct> getUserProducts() {
        // Every product of the session user or of user '0', newest create_date first.
        return queryProducts(user_id + " in (" + sqlString(UserSession.getUserId()) + ",'0')", null, null, create_date + " DESC", null);
    }

    /**
     * @param type  {@link ContentType}
     * @apiNote روش یافتن محصولات بر اساس نوع محتوا
     */
    public List getProductsByType(String query, ContentType type) {
        String qSelect = "";
        if (!StringUtils.isEmpty(query)) qSelect = "name like ? and ";
        // The content type is compared by ordinal, matching how the update and insert methods
        // store it.
        String where = content_type + " = " + type.ordinal() + " and " + qSelect + user_id + " in (" + sqlString(UserSession.getUserId()) + ",'0')";
        String[] whereArgs = StringUtils.isEmpty(query) ? null : new String[]{"%" + query + "%"};
        return queryProductRows(where, whereArgs, null, null, create_date + " DESC", null);
    }

    public BookProduct getFirstServerProduct(ProductBase after) {
        // Same walk as getFirstLocalProduct, over products with the Server source.
        String query = activation_type + "=" + BookProduct.SourceType.Server.getCode() + " and " + _id + ">" + (after == null ? "0" : after.getId());
        List<BookProduct> products = queryProducts(query, null, null, _id, "1");
        if (products != null && products.size() == 1)
            return products.get(0);
        else
            return null;
    }
}
