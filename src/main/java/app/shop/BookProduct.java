/*
 * Models one book or media product the user owns, and carries it from a tap to an open reader or
 * player. checkStorageAndOpen first checks the file or the network. When the encrypted format has
 * no stored key, it asks the server for a licence through requestLicense. The callback from
 * createProductCallback decrypts the reply with a per-request session key, keeps either a
 * permanent key (encrypted locally) or a timed skim key, and saves the record through
 * ProductRepository. openBookWithIntent then picks a book type and a screen. Errors lead to login,
 * a shop-then-purchase chain or a network dialog, all using the context field captured by
 * checkStorageAndOpen.
 */
package app.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.api.ContentApi;
import app.book.BaseBook;
import app.book.BookFile;
import payment.PaymentResultListener;
import app.dao.AnnotationDao;
import app.dao.BookmarkDao;
import app.dao.ProductRepository;
import app.dialog.FileDeleteDialog;
import app.dialog.MessageDialog;
import app.notify.NotificationHelper;
import app.res.StringResourceIds;
import app.util.ArabicText;
import app.util.ByteUtils;
import app.util.NetworkUtils;
import app.util.PermissionHelper;
import app.util.Startable;
import app.util.UserSession;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.MediaPlayerActivity;
import com.taldedor.player.activity.ReadBookActivity;
import com.taldedor.player.utils.EncryptionUtils;
import com.taldedor.player.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import reader.ReaderSession;

public class BookProduct extends ProductBase {

    private String apiKey;
    private String version;
    private String subtitle;
    private String encryptedKey;
    /**
     * May hold a path relative to the app storage directory; read it through getFilePath, which
     * resolves it.
     */
    public String filePath;
    public String md5;
    private long parentId;
    private int contentId;
    private String publisher;
    private String caption;
    private double audioTime;
    private int pageIndex;
    private int sentenceIndex;
    /**
     * Set to Server whenever a key arrives in a licence reply.
     */
    private SourceType source;
    private String sourceCode;
    /**
     * Temporary hex key from a skim grant. While it is set, getKeyBytes prefers it over
     * encryptedKey. The skim thread clears it when time runs out.
     */
    private String skimKey = null;
    private Thread skimThread;
    /**
     * Counted down once a minute by the skim thread; zero ends the loop.
     */
    private int skimMinutesLeft;
    private int skimPages;
    /**
     * Also serves as the stream URL of an online product, through getUrl and getOnlineSource. When
     * there is no file path, a non-null value makes openBookWithIntent choose the type by format
     * id.
     */
    private String contentType = null;
    private String checksum = null;
    private boolean online;

    /**
     * Run at the start of each skim minute and once more after the skim key is dropped. It runs on
     * the skim thread, not the UI thread.
     */
    private Runnable skimTick;
    /**
     * The network-error dialog, kept so that a new one is built only when none is showing.
     */
    private MessageDialog dialog;
    /**
     * Captured on the first checkStorageAndOpen call that passes a non-null context. The login,
     * shop, purchase and network helpers all use this field rather than a parameter, so they need
     * it to be set first.
     */
    private Context context;

    /**
     * Does nothing unless the context is a live AvaaActivity. Reusing a showing dialog keeps
     * repeated errors from stacking several dialogs.
     */
    private void showNetworkError(int message) {
        if (context == null || !(context instanceof AvaaActivity) || ((AvaaActivity) context).isDestroyed()) {
            return;
        }
        String body = ArabicText.getRtlString(message);
        if (dialog == null || !dialog.isShowing()) {
            dialog = new MessageDialog((Activity) context, context.getString(StringResourceIds.public_err_connection), body);
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.player_lbl_enabale_gprs, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When mobile data is switched on directly the handler returns here. Only the
                    // fallback to wireless settings dismisses the dialog.
                    if (NetworkUtils.setMobileDataEnabled(true))
                        return;
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    dialog.dismiss();
                }
            });
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.player_lbl_wifi, v -> openWifiSettings(v));
            dialog.show();
        }
    }

    /**
     * A product id of 0 means the local record has not been matched with the server yet.
     * syncWithServer fills it in first, because showPurchaseDialog looks the product up by that
     * id.
     */
    private void ensureProductInfo() {
        if (getProductId() == 0) {
            new ProductRepository().syncWithServer(PlayerApp.createStartable((Activity) context), this, new ApiCallback() {
                @Override
                public void onError(int statuscode, String message) {
                    PlayerApp.showShortToast(message);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    showPurchaseDialog();
                }
            });
        } else
            showPurchaseDialog();
    }

    /**
     * An empty shop id in preferences means the viewer data has never been fetched. The reply's
     * data.shop object supplies the shop id and the currency name, id and rounding digits, which
     * are stored before moving on. A JSON error is only logged, so the chain stops there.
     */
    private void ensureShopCurrency() {
        if (AppPreferences.getInstance().getShopId().equals("")) {
            ApiRequests.fetchViewer(PlayerApp.createStartable((Activity) context), new ApiCallback() {
                @Override
                public void onError(int statuscode, String message) {
                    PlayerApp.showShortToast(message);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        JSONObject shop = result.getJSONObject("data").getJSONObject("shop");
                        AppPreferences appPreferences = AppPreferences.getInstance();
                        appPreferences.setShopId(shop.getString("id"));
                        JSONObject currency = shop.getJSONObject("currency");
                        appPreferences.setCurrency(currency.getString("name"));
                        appPreferences.setCurrencyId(currency.getInt("id"));
                        appPreferences.setCurrencyRoundDigits(currency.getInt("round_digits"));
                        ensureProductInfo();
                    } catch (JSONException e) {
                        PlayerApp.logError("LOCAL_PRODUCT", e.getMessage(), e.fillInStackTrace());
                    }
                }
            });
        } else
            ensureProductInfo();
    }

    /**
     * Reached on a 406 reply for a logged-in user. Starts the shop, then product, then
     * purchase-dialog chain.
     */
    private void retryWithShop(String message) {
        ensureShopCurrency();
    }

    /**
     * Opens LoginActivity with fixed prompt and button texts. The product is cached and its id
     * passed, so the login screen can find it afterwards. When the product id is still 0, the
     * record is synced first and the screen opens only after the sync succeeds.
     */
    private void promptLogin(String description) {
        if (context == null)
            return;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("description", "برای مطالعه کتاب، شماره تلفن همراه خود را وارد کنید");
        intent.putExtra("submitText", "شروع مطالعه");
        if (getProductId() != 0) {
            ProductRepository.cacheProduct(BookProduct.this);
            intent.putExtra("productId", getId());
            context.startActivity(intent);
        } else {
            ProductRepository productBases = new ProductRepository();
            // A loading indicator is created only for an Activity context; otherwise null is
            // passed.
            productBases.syncWithServer(context instanceof Activity ? PlayerApp.createStartable((Activity) context) : null,
                    BookProduct.this,
                    new ApiCallback() {
                        @Override
                        public void onError(int statuscode, String message) {
                            PlayerApp.showShortToast(message);
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            ProductRepository.cacheProduct(BookProduct.this);
                            intent.putExtra("productId", getId());
                            context.startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Fetches the shop product by id and shows a notice with its discounted price. Buy adds the
     * product to the basket and closes the notice; Cancel only closes it. The context must be an
     * Activity, since it is cast without a check.
     */
    private void showPurchaseDialog() {
        Activity activity = (Activity) context;
        ContentApi.getProduct(PlayerApp.createStartable(activity), getProductId(), new ApiCallback() {
            @Override
            public void onError(int statuscode, String message) {
                PlayerApp.showShortToast(message);
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null && result.has("data")) {
                    try {
                        final ShopProduct2 shopProduct = ShopProduct2.fromJson(result.getJSONObject("data"));
                        // The "price" placeholder in the not-bought template is filled with the
                        // formatted discounted price.
                        String message = ArabicText.toDisplayText(StringUtils.formatNamedArrays(((Activity) context).getString(StringResourceIds.shop_err_not_bought),
                                new String[]{"price"}, new String[]{ArabicText.formatPrice(shopProduct.getDiscountedPrice(), true)}));
                        MessageDialog dlg = new MessageDialog((Activity) context,
                                ArabicText.getRtlString(StringResourceIds.public_lbl_notice),
                                message);
                        dlg.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.shop_lbl_buy, v -> {
                            shopProduct.addToBasket(activity, PlayerApp.createStartable(activity));
                            dlg.dismiss();
                        });
                        dlg.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.public_lbl_cancel, v -> dlg.dismiss());
                        dlg.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the callback for one licence request; sessionKey must be the same random string sent
     * with that request. The reply's "data" string is decrypted with HC-128 under that key and
     * parsed as JSON. The listener hears true only after the key or skim grant is stored, and
     * false after any caught exception or error reply.
     */
    private ApiCallback createProductCallback(final boolean noError,
                                              final String sessionKey, final PaymentResultListener listener) {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    ProductRepository products = new ProductRepository();
                    String data = result.getString("data");
                    JSONObject json = new JSONObject(EncryptionUtils.decryptHc128(sessionKey, data));
                    // A skim reply grants a temporary key limited by minutes and pages. That key
                    // lives only in memory, and the ids are saved only when the reply carries a
                    // product id.
                    if (json.has("skim")) {
                        JSONObject skim = json.getJSONObject("skim");
                        startSkimTimer(skim.getString("key"), skim.getInt("minutes"), skim.getInt("pages"));
                        if (json.has("product_id")) {
                            setProductId(json.getInt("product_id"));
                            setFormatId(json.getInt("format_id"));
                            setContentId(json.getInt("content_id"));
                            products.updateProductByAbn(BookProduct.this);
                        }
                    } else if (json.has("product_id")) {
                        setProductId(json.getInt("product_id"));
                        setFormatId(json.getInt("format_id"));
                        setContentId(json.getInt("content_id"));
                        String bookKey = json.getString("key");
                        // The clear key is re-encrypted with a local key before it is kept and
                        // stored; getKeyBytes decrypts it again when the book opens.
                        String keyEnc = EncryptionUtils.encryptLocal(bookKey);
                        setEncryptedKey(keyEnc);
                        setSource(SourceType.Server);
                        products.updateProductByAbn(BookProduct.this);
                    } else {
                        String bookKey = json.getString("key");
                        String keyEnc = EncryptionUtils.encryptLocal(bookKey);
                        setEncryptedKey(keyEnc);
                        setSource(SourceType.Server);
                        products.updateProduct(BookProduct.this);
                    }
                    // Online products are also written to the online product store, so a later
                    // open finds the key there.
                    if (isOnline())
                        new ProductRepository().saveOnlineProduct(BookProduct.this);
                    if (listener != null)
                        listener.onPaymentResult(true);
                    // This return skips the false result below. Every caught exception falls
                    // through to it.
                    return;
                } catch (JSONException e) {
                    PlayerApp.logError("LOCAL_PRODUCT", e.getMessage(), e.fillInStackTrace());
                } catch (UnsupportedEncodingException e) {
                    PlayerApp.logError("LOCAL_PRODUCT", e.getMessage(), e.fillInStackTrace());
                } catch (NumberFormatException e) {
                    PlayerApp.logError("LOCAL_PRODUCT", e.getMessage(), e.fillInStackTrace());
                } catch (RuntimeException e) {
                    PlayerApp.logError("LOCAL_PRODUCT", e.getMessage(), e.fillInStackTrace());
                }

                if (listener != null)
                    listener.onPaymentResult(false);
            }

            @Override
            public void onError(int statuscode, String message) {
                // With noError set, no dialog or toast appears, but the listener still hears
                // false.
                if (!noError) {
                    // 401 sends the user to login. 406 goes to login when the session is logged
                    // out, and otherwise to the purchase chain. Other codes show the network
                    // dialog when offline, or else a toast with the server message.
                    if (statuscode == 401)
                        promptLogin(message);
                    else if (statuscode == 406) {
                        if (UserSession.isLoggedOut())
                            promptLogin(message);
                        else
                            retryWithShop(message);
                    } else if (!NetworkUtils.isNetworkConnected())
                        showNetworkError(StringResourceIds.product_err_required_activation);
                    else
                        PlayerApp.showShortToast(message);
                }

                if (listener != null)
                    listener.onPaymentResult(false);
            }
        };
    }

    public BookProduct() {
    }

    /**
     * Only the encrypted format needs a licence, which is requested from the server; a plain file
     * is allowed at once. The listener hears true when the book may open.
     */
    public void onPermissionCheck(Context context, Startable startable, PaymentResultListener listener, boolean noError) {
        if (isEncrypted()) {
            requestLicense(context, startable, listener, noError);
        } else {
            // No request will finish the loading indicator on this path, so it is stopped here.
            // The listener must be non-null here.
            if (startable != null)
                startable.stop();
            listener.onPaymentResult(true);
        }
    }

    /**
     * Opens only when the licence check reported true. isAllowed is unboxed, so a null result
     * would throw.
     */
    private void openIfAllowed(Context context, Boolean isAllowed) {
        if (isAllowed) {
            openBook(context);
        }
    }

    public void checkStorageAndOpen(Context context, Startable startable, PermissionCallback callback) {
        // Only the first non-null context is kept. Later calls with another context do not replace
        // it, so dialogs and callbacks still use the first one.
        if (this.context == null && context != null) this.context = context;
        // Four outcomes. An online or readable product opens, fetching a licence first when no
        // encrypted key is stored. A missing file without storage permission gives onCancel. A
        // missing file with an Activity context offers to delete the record. Otherwise only a long
        // toast appears.
        if (isOnline() || isFileAvailable()) {
            if (StringUtils.isEmpty(getEncryptedKey())) {
                // Example: a PDF with no stored key goes through onPermissionCheck, which answers
                // true at once because the path is not encrypted, so openBook follows.
                onPermissionCheck(context, startable, result -> openIfAllowed(context, (Boolean) result), false);
            } else {
                openBook(context);
            }

        } else if (!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (callback != null)
                callback.onCancel();
        } else if (context instanceof Activity) {
            FileDeleteDialog dialog = new FileDeleteDialog(context, this, new FileDeleteDialog.Callback() {
                @Override
                public void onDeleted() {
                    if (callback != null)
                        callback.onSuccess();
                }

                @Override
                public void onDeleteFailed() {
                    if (callback != null)
                        callback.onFailure();
                }
            });
            // The delete checkbox starts unchecked, so the user must opt in to removing the file.
            dialog.setDeleteChecked(false);
            dialog.setMessage("فایل انتخاب شده در دسترس نیست." + "درصورت تمایل می توانید آنرا حذف کنید.");
            dialog.show();
        } else {
            PlayerApp.showLongToast("فایل انتخاب شده در دسترس نیست."
                    + "درصورت تمایل می توانید آنرا حذف کنید.");
        }
    }

    public void openBook(Context context) {
        openBookWithIntent(context, null);
    }

    /**
     * Stops without opening when an encrypted book has no key, and removes the record when its
     * file has vanished.
     */
    public void openBookWithIntent(Context context, Intent intent) {
        // Clears any notification posted under this product's id before opening.
        NotificationHelper.cancelNotification(getProductId());

        if (isEncrypted() && getKeyBytes() == null) {
            PlayerApp.showLongToast(ArabicText.getRtlString(StringResourceIds.player_err_not_activated));
            return;
        }

        if (getFilePath() != null && !new File(getFilePath()).exists()) {
            PlayerApp.showLongToast(StringResourceIds.player_err_file_not_exists);
            // Passing false removes only the database record; bookmarks and annotations are kept.
            deleteDownload(false);
            return;
        }

        if (intent == null)
            intent = new Intent();

        // The product is cached and only its id travels in the intent, so the target screen must
        // read it back from the cache.
        ProductRepository.cacheProduct(BookProduct.this);
        intent.putExtra("productId", getId());
        try {
            // The type is chosen in this order: a bookType extra from the caller, then the type
            // BookFile reads from the file, then the format id when only a contentType exists.
            // AvaText is kept when none of these match. Example: an online product with no file
            // path and the VIDEO_MP4 format code gets Video, so MediaPlayerActivity opens.
            BaseBook.BookType bookType = BaseBook.BookType.AvaText;
            if (intent.hasExtra("bookType"))
                bookType = (BaseBook.BookType) intent.getSerializableExtra("bookType");
            else if (getFilePath() != null) {
                BookFile bookFile = new BookFile(getFilePath(), null, null);
                bookType = bookFile.getType();
            } else if (contentType != null) {
                int formatId = getFormatId();
                if (formatId == FileType.AUDIO_FARAKETAB.getCode())
                    bookType = BaseBook.BookType.AvaAudio;
                else if (formatId == FileType.TEXT_AUDIO_PICTURE_FARAKETAB.getCode())
                    bookType = BaseBook.BookType.AvaStory;
                else if (formatId == FileType.VIDEO_FARAKETAB.getCode()
                        || formatId == FileType.HTTP_Live_Streaming.getCode()
                        || formatId == FileType.VIDEO_MP4.getCode()
                        || formatId == FileType.VIDEO_MKV.getCode())
                    bookType = BaseBook.BookType.Video;
                else if (formatId == FileType.AUDIO_FARAKETAB2.getCode()
                        || formatId == FileType.AUDIO_MP3.getCode())
                    bookType = BaseBook.BookType.Audio;
                else if (formatId == FileType.TEXT_PDF_FARAKETAB.getCode()
                        || formatId == FileType.TEXT_PDF.getCode())
                    bookType = BaseBook.BookType.Pdf;
                else if (formatId == FileType.TEXT_EPUB_FARAKETAB.getCode()
                        || formatId == FileType.TEXT_EPUB.getCode())
                    bookType = BaseBook.BookType.Epub;
            }
            intent.putExtra("bookType", bookType);
            intent.setClass(context, getActivityClass(bookType));
        } catch (IOException | OutOfMemoryError e) {
            PlayerApp.showLongToast(ArabicText.getRtlString(StringResourceIds.player_err_invalid_file_format));
            return;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Audio and video play in the media player; every other type is read page by page.
     */
    public Class getActivityClass(BaseBook.BookType bookType) {
        // AvaStory, Pdf, Epub and AvaText all fall to the default branch and open in
        // ReadBookActivity.
        switch (bookType) {
            case Audio:
            case Video:
            case AvaAudio:
                return MediaPlayerActivity.class;
            default:
                return ReadBookActivity.class;
        }
    }

    /**
     * Shows the detail screen of this product (contents, bookmarks, notes, highlights, reviews)
     * for the given book, or for the product's own file when no book is given.
     */
    public void onBookOpenResult(Activity activity, int requestCode, BaseBook book) {
        // The shared ReaderSession is written only when a book is given. With a null book, it
        // keeps whatever product and book it held before.
        if (book != null) {
            ReaderSession.getInstance().product = this;
            ReaderSession.getInstance().book = book;
        }
        LocalContentDetailActivity.setCurrentProduct(this);
        activity.startActivityForResult(new Intent(activity, LocalContentDetailActivity.class), requestCode);
    }

    /**
     * textResponse is the skim key itself. Any running timer is interrupted first so that the
     * newest grant governs. Example: minutes=3 gives a tick, a sleep, 2 left, a tick, a sleep, 1
     * left, a tick, a sleep, 0 left. The loop ends after about three minutes; then the key is
     * cleared and the tick runs once more.
     */
    public void startSkimTimer(String textResponse, int minutes, int pages) {

        skimKey = textResponse;
        skimMinutesLeft = minutes;
        skimPages = pages;
        if (skimThread != null) {
            skimThread.interrupt();
        }
        // Counts the skim minutes down once per minute, then drops the temporary key
        skimThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Thread.interrupted clears the flag as it checks it. An interrupt during sleep
                // lands in the catch and breaks out instead.
                while (!Thread.interrupted() && skimMinutesLeft > 0) {
                    if (skimTick != null)
                        skimTick.run();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    --skimMinutesLeft;
                }
                // Reached both on expiry and on interrupt. After this, getKeyBytes falls back to
                // the stored encrypted key.
                skimMinutesLeft = 0;
                skimKey = null;
                skimThread = null;
                if (skimTick != null)
                    skimTick.run();
            }

        });
        skimThread.start();

    }

    /**
     * Writes the raw bytes into the cache directory, named by the content id. It is skipped for
     * null or empty data or a content id of 0. Write errors are only logged.
     */
    public void saveContent(byte[] bytesArray) {
        if (bytesArray != null && bytesArray.length != 0 && contentId != 0) {
            FileOutputStream fos;
            try {
                String fileName = PlayerApp.getImagePath(ContentItem.getCacheDirectory(true, true) + "/" + getContentId());
                fos = new FileOutputStream(fileName);
                fos.write(bytesArray);
                fos.close();
            } catch (IOException e) {
                PlayerApp.logError("LOCAL_PRODUCT", e.getMessage(), e.fillInStackTrace());
            }
        }
    }

    /**
     * Returns false and touches nothing else when the repository does not delete the record. With
     * deleteFile set, bookmarks and annotations for the product id go too, followed by the file
     * itself.
     */
    public boolean deleteDownload(boolean deleteFile) {
        ProductRepository rep = new ProductRepository();
        if (rep.deleteProduct(this)) {
            if (deleteFile) {
                BookmarkDao bookmarksProvider = new BookmarkDao();
                bookmarksProvider.deleteByProduct(getProductId());
                AnnotationDao annotationDao = new AnnotationDao();
                annotationDao.deleteByProduct(getProductId());
                new File(getFilePath()).delete();
            }
            return true;
        }
        return false;
    }

    /**
     * The numeric codes are what gets stored. fromCode gives null, not UnKnown, for a code that
     * matches none, so callers must handle null.
     */
    public enum SourceType {
        UnKnown(0),
        Server(1),
        Local(2);

        private final int code;

        SourceType(int i) {
            code = i;
        }

        public static SourceType fromCode(int code) {
            for (SourceType sourceType : SourceType.values()) {
                if (sourceType.code == code)
                    return sourceType;
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Outcomes of checkStorageAndOpen for a missing file. onCancel means there is no storage
     * permission, onSuccess follows a deletion, and onFailure follows a failed deletion.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onFailure();

        void onCancel();
    }

    /**
     * Builds a LAST_READ_PAGE entry with action ADD, holding the reading position (page, sentence,
     * audio time) beside the product id and md5. A null md5 leaves that key out, since
     * JSONObject.put with null removes the mapping.
     */
    public JSONObject toLastReadJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("product_id", getProductId());
        json.put("md5", md5);

        JSONObject content = new JSONObject();
        content.put("page_index", getPageIndex());
        content.put("page_sentence", getSentenceIndex());
        content.put("audio_time", getAudioTime());

        json.put("content", content);
        json.put("type", "LAST_READ_PAGE");
        json.put("action", "ADD");
        return json;
    }

    public long getParentId() {
        return parentId;
    }

    public SourceType getSource() {
        return source;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getContentId() {
        return contentId;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public double getAudioTime() {
        return audioTime;
    }

    public String getCaption() {
        return caption;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSentenceIndex() {
        return sentenceIndex;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getFilePath() {
        // Example: "books/a.ava" becomes the storage directory path plus "/books/a.ava". A path
        // starting with "/" and a null path come back unchanged.
        if (filePath != null && !filePath.startsWith("/"))
            return PlayerApp.getStorageDir().toString() + "/" + filePath;
        else
            return filePath;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getVersion() {
        return version;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The stream URL of an online product, which is kept in the content type field.
     */
    public String getUrl() {
        return contentType;
    }

    public String getOnlineSource() {
        return contentType;
    }

    /**
     * True for an online copy of a product that is also stored as a downloaded file.
     */
    public boolean hasFullVersion() {
        return isOnline() && new ProductRepository().hasProduct(getId());
    }

    /**
     * The app's own format (".ava" files) is encrypted and opens only with a licence key; other
     * files (PDF, EPUB, audio, video) are read as they are.
     */
    public boolean isEncrypted() {
        // Example: "Story.AVA" lowercases to end with "ava", so it is encrypted; "x.pdf" is not. A
        // null path counts as encrypted, so a product with neither URL nor file asks for a
        // licence.
        String path = isOnline() ? getOnlineSource() : getFilePath();
        return path == null || path.toLowerCase(Locale.US).endsWith("ava");
    }

    /**
     * Handler for the network dialog's negative button. It relies on the dialog field still
     * holding that dialog.
     */
    private void openWifiSettings(View v) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        dialog.dismiss();
    }

    /**
     * An online product is available whenever the network is connected. A local product with no
     * path counts as available. Otherwise its file must exist and be readable.
     */
    public boolean isFileAvailable() {
        if (isOnline()) {
            return NetworkUtils.isNetworkConnected();
        } else {
            if (getFilePath() != null) {
                File file = new File(getFilePath());
                return file.exists() && file.canRead();
            }
            return true;
        }
    }

    public byte[] getKeyBytes() {
        // Gives null unless the stored key or the skim key is at least 32 characters long.
        if (encryptedKey == null || "".equals(encryptedKey) || encryptedKey.length() < 32) {
            if ((skimKey == null || skimKey.length() < 32))
                return null;
        }
        // A set skim key wins. Otherwise the stored key is decrypted locally, and the resulting
        // hex text is converted to bytes.
        String key = skimKey;
        if (skimKey == null)
            key = EncryptionUtils.decryptLocal(encryptedKey);
        return ByteUtils.hexToBytes(key);
    }

    /**
     * Reloads the record by product id and copies the stored fields over this object. Fields not
     * copied, such as online, contentType, checksum, subtitle, parentId and the skim state, keep
     * their in-memory values. Nothing changes when no record is found.
     */
    public void refreshFromDatabase() {
        ProductRepository rep = new ProductRepository();
        BookProduct updated = rep.getProductById(getProductId(), true);
        if (updated != null) {
            setProductId(updated.getProductId());
            setFormatId(updated.getFormatId());
            this.contentId = updated.contentId;
            this.version = updated.version;
            title = updated.title;
            this.encryptedKey = updated.encryptedKey;
            this.filePath = updated.filePath;
            this.pageIndex = updated.pageIndex;
            this.sentenceIndex = updated.sentenceIndex;
            this.audioTime = updated.audioTime;
            this.caption = updated.caption;
            this.publisher = updated.publisher;
            source = updated.source;
        }
    }

    public void requestLicense(Context context, Startable startable, PaymentResultListener listener, boolean noError) {
        // A fresh 32-character session key is made for each request. It goes both to the server
        // call and to the callback that decrypts the reply.
        String sessionKey = EncryptionUtils.randomString(32);
        ApiCallback callback = createProductCallback(noError, sessionKey, listener);
        String referrer = null;
        if (context instanceof Activity)
            referrer = ((Activity) context).getIntent().getStringExtra("referrer");

        try {
            // The product id is tried first, then the parent id. When neither is positive, no
            // request is sent and the listener is never called.
            if (getProductId() > 0) {
                ContentApi.activateContent(context, getProductId(), sessionKey, referrer, startable, callback);
            } else if (getParentId() > 0) {
                ContentApi.activateAbn(context, getParentId(), sessionKey, referrer, startable, callback);
            }
        } catch (UnsatisfiedLinkError e) {
            // Without the native library the request cannot be sealed, so the book stays unlicensed.
            callback.onError(0, ArabicText.getRtlString(StringResourceIds.player_err_not_activated));
        }
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setSource(SourceType source) {
        this.source = source;
    }

    public void setChecksum(String checkSum) {
        this.checksum = checkSum;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSentenceIndex(int sentenceIndex) {
        this.sentenceIndex = sentenceIndex;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Relative paths are stored as given and resolved only when read back through getFilePath.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
