/*
 * Builds HTTP requests for content, shop, basket, review, activation and attribution endpoints and
 * hands them to com.taldedor.player.ApiClient, which reports the server's JSON to an ApiCallback.
 * Most methods fill a params list with a leading value ("1", "2" or "3") and then an endpoint path
 * with its query, often adding the shop id from AppPreferences and paging as skip = pageIndex *
 * pageSize and top = pageSize. Request bodies are JSONObjects, and a JSONException while building
 * one is logged under TAG, so that request is not sent. loadContent chains getProduct, getContent
 * and getMyContent, and keeps parsed products in the shared LRU cache keyed by content id.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.SearchType;
import com.taldedor.player.utils.EncryptionUtils;
import com.taldedor.player.utils.StringUtils;

import app.dao.ProductRepository;
import app.model.parse.JsonParser;
import app.res.StringResourceIds;
import app.shop.BookProduct;
import app.shop.ShopProduct;
import app.util.Startable;
import app.util.UserSession;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentApi extends ApiClient {

    /**
     * Log label passed to PlayerApp.logError and PlayerApp.logInfo by every method below, so all
     * failures from these requests can be filtered together.
     */
    private static final String TAG = "SHELFAPP_CONTENT_SERVICE";

    // Parsed contents keyed by content id
    private static androidx.collection.LruCache cache = new androidx.collection.LruCache(30);

    /**
     * Returns without a request when the android id is empty, so the callback gets no call at all
     * in that case. Otherwise it queries my_content for one id and adds the device code and
     * android id. loadContent relies on this to attach the user's own data to a product.
     */
    public static void getMyContent(Startable startable, String id, ApiCallback callback) {
        if (StringUtils.isEmpty(PlayerApp.getAndroidId()))
            return;
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("my_content?id=" + id + "&device_code=" + PlayerApp.getDeviceCode() + "&android_id=" + PlayerApp.getAndroidId());
        try {
            // A JSONException from the client is only logged, and the callback is not told. The
            // same catch pattern recurs in most methods below.
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Lists the user's content one page at a time, with optional kind, search text, raw filter
     * string, subject id and content type. A subjectId of 0 and a contentType of 0 or less add no
     * filter.
     */
    public static void listMyContent(final Startable startable, final int pageIndex, final int pageSize, String kind, String search, String filter, int subjectId, long contentType, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        // An empty kind falls back to "&kind=cloud". A given kind such as "kind=x" only gains a
        // leading "&", so callers pass it without one.
        kind = StringUtils.isEmpty(kind) ? "&kind=cloud" : "&" + kind;
        if (subjectId != 0) {
            // Each added filter is joined to what came before with "&". For example, an empty
            // filter with subjectId 5 and contentType 3 becomes
            // "filter=subject||eq||5&filter=content_type||eq||3".
            filter += (StringUtils.isEmpty(filter) ? "" : "&") + "filter=subject||eq||" + subjectId;
        }
        if (contentType > 0) {
            filter += (StringUtils.isEmpty(filter) ? "" : "&") + "filter=content_type||eq||" + contentType;
        }
        // The pipes in the whole filter, including any the caller passed, become %7C. With
        // pageIndex 2 and pageSize 20 the query carries skip=40&top=20, so pageIndex counts from
        // 0.
        params.add("my_content?skip=" + (pageIndex * pageSize) + "&top=" + pageSize + kind + "&search=" + search + (StringUtils.isEmpty(filter) ? "" : "&" + filter.replace("|", "%7C")));
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Pages through sell groups with the same skip and top arithmetic. For example, pageIndex 0
     * with pageSize 10 gives skip=0&top=10.
     */
    public static void listSellGroups(final Startable startable, final int pageIndex, final int pageSize, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("sell_group?skip=" + (pageIndex * pageSize) + "&top=" + pageSize);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches one person record by its id, which goes into the query as given.
     */
    public static void getPerson(Startable startable, String id, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("person?id=" + id);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Looks up one product within the current shop, whose id is read from AppPreferences at call
     * time. loadContent uses this to learn a product's content id and format id.
     */
    public static void getProduct(Startable startable, long productId, ApiCallback callback) {
        String shopId = AppPreferences.getInstance().getShopId();
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("product?id=" + productId + "&shop_id=" + shopId);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches the format list. No parameters are sent beyond the path.
     */
    public static void getFormats(Startable startable, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("format");
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches the province list. Its ids are what getCities and the province_id field in
     * saveBasket take.
     */
    public static void getProvinces(Startable startable, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("province");
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * searchType.name() becomes a boolean flag in the query. For example, a constant named X adds
     * "&X=true" between the word and the paging values.
     */
    public static void search(final Startable startable, String word, final int pageIndex, final int pageSize, SearchType searchType, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("3");
        params.add("search?" + "word=" + word + "&" + searchType.name() + "=true&" + "skip=" + (pageIndex * pageSize) + "&top=" + pageSize);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches one subject by id. Like getPerson and getTag, it builds a single GET from the id.
     */
    public static void getSubject(Startable startable, String id, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("3");
        params.add("subject?id=" + id);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches the cloud record for one product id. postCloudData writes to the same cloud path.
     */
    public static void getCloudProduct(Startable startable, long productId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("cloud?product_id=" + productId);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches one tag by id, whose contents listTagContents pages through.
     */
    public static void getTag(Startable startable, String id, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("tag?id=" + id);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * POSTs the shop id and product id as a JSON body to existing_inform, not as a query.
     */
    public static void getExistingInform(Startable startable, long productId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("existing_inform");
        try {
            JSONObject data = new JSONObject();
            data.put("shop_id", AppPreferences.getInstance().getShopId());
            data.put("product_id", productId);
            com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Builds a DELETE on basket where each part of the query is optional. A count of 1 or less, a
     * productId of 0 or less and a basketId of 0 or less are each left out. For example, basketId
     * 0, productId 7 and count 3 give "basket?shop_id=S&count=3&product_id=7".
     */
    public static void removeFromBasket(Startable startable, long basketId, long productId, int count, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("basket?shop_id=" + AppPreferences.getInstance().getShopId() +
                (count > 1 ? "&count=" + count : "") +
                (productId > 0 ? "&product_id=" + productId : "") +
                (basketId > 0 ? "&id=" + basketId : ""));
        // deleteSilently is not wrapped in a try, because no JSON is built here and no
        // JSONException can come from this method.
        com.taldedor.player.ApiClient.deleteSilently(startable, params, null, callback);
    }

    /**
     * Passing count 1 leaves count out of the query, because of the count > 1 test in
     * removeFromBasket.
     */
    public static void removeOneFromBasket(Startable startable, long basketId, long productId, ApiCallback callback) {
        removeFromBasket(startable, basketId, productId, 1, callback);
    }

    /**
     * Posts a review for a content id in the current shop. A refId of -1 means a top-level review,
     * so parent_id is sent only for any other value.
     */
    public static void postReview(Startable startable, int contentId, String comment, int refId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("review");
        try {
            JSONObject data = new JSONObject();
            data.put("content_id", contentId);
            data.put("comment", comment);
            if (refId != -1)
                data.put("parent_id", refId);
            data.put("shop_id", AppPreferences.getInstance().getShopId());
            com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Saves the delivery details on a basket through put2. The basket id is sent only when it is
     * greater than 0. The address fields go in a nested "address" object, and cityName is sent
     * under the key postal_code.
     */
    public static void saveBasket(Startable startable, long basketId, String recipient, String phone, int provinceId, int cityId, String cityName, String address, String description, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("basket");
        try {

            JSONObject data = new JSONObject();

            if (basketId > 0) {
                data.put("id", basketId);
            }

            data.put("shop_id", AppPreferences.getInstance().getShopId());
            JSONObject addr = new JSONObject();
            addr.put("recipient", recipient);
            addr.put("phone", phone);
            addr.put("province_id", provinceId);
            addr.put("city_id", cityId);
            addr.put("postal_code", cityName);
            addr.put("address", address);
            data.put("address", addr);
            data.put("description", description);

            com.taldedor.player.ApiClient.put2(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * The same body goes to the rate path either way. A number above 0 is POSTed as a rating, and
     * 0 or below sends a DELETE instead.
     */
    public static void rateContent(Startable startable, int contentId, int number, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("rate");
        try {
            JSONObject data = new JSONObject();

            data.put("content_id", contentId);
            data.put("rate", number);
            if (number > 0)
                com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
            else
                com.taldedor.player.ApiClient.delete(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Uses the same basket path and put2 call as saveBasket and setTransportMethod, but the body
     * carries only the optional id, the shop id and discount_code.
     */
    public static void applyDiscountCode(Startable startable, long basketId, String code, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("basket");
        try {
            JSONObject data = new JSONObject();

            if (basketId > 0) {
                data.put("id", basketId);
            }

            data.put("shop_id", AppPreferences.getInstance().getShopId());
            data.put("discount_code", code);

            com.taldedor.player.ApiClient.put2(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Wraps the caller's array under the key "data" and POSTs it to cloud. The array is put in as
     * given.
     */
    public static void postCloudData(Startable startable, JSONArray dataArray, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("cloud");
        try {
            JSONObject data = new JSONObject();
            data.put("data", dataArray);
            com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Sets the transport method on a basket through put2. As in saveBasket, the id is sent only
     * for a basketId above 0.
     */
    public static void setTransportMethod(Startable startable, long basketId, long transportMethodId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("basket");
        try {

            JSONObject data = new JSONObject();

            if (basketId > 0) {
                data.put("id", basketId);
            }

            data.put("shop_id", AppPreferences.getInstance().getShopId());
            data.put("transport_method_id", transportMethodId);

            com.taldedor.player.ApiClient.put2(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * This is the only request method here that returns the task from the client. It returns null
     * when a JSONException is caught. The ids are joined with commas, so the list [4, 9] gives
     * "abn=4,9".
     */
    public static com.taldedor.player.ApiClient.JsonRequestTask getAbnProducts(Startable startable, List<Long> abnList, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("abn_product_id?abn=" + TextUtils.join(",", abnList));
        try {
            return com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
        return null;
    }

    /**
     * Activates a product for this device. Without a device code it returns before any request.
     * The api_key travels as the "referrer" header, and all identifying fields are sent inside one
     * encrypted string.
     */
    public static void activateContent(Context context, long productId, String sign, String api_key, Startable startable, ApiCallback callback) {
        if (StringUtils.isEmpty(PlayerApp.getDeviceCode()))
            return;
        List<String> params = new ArrayList<>();
        params.add("3");
        params.add("activate");
        Map<String, String> headers = new HashMap<>();
        headers.put("referrer", api_key);
        try {
            JSONObject data = new JSONObject();
            JSONObject encrypted = new JSONObject();
            // viewer_id is added only when UserSession reports a logged-out user. A logged-in
            // request carries no viewer id in the payload.
            if (UserSession.isLoggedOut())
                encrypted.put("viewer_id", AppPreferences.getInstance().getViewerId());
            encrypted.put("product_id", String.valueOf(productId));
            encrypted.put("device_code", PlayerApp.getDeviceCode());
            encrypted.put("android_id", PlayerApp.getAndroidId());
            encrypted.put("i", sign);
            // The inner object is turned into JSON text first, then encrypted, and only that
            // result is placed under "data". The server therefore sees none of these fields in
            // plain form. An UnsupportedEncodingException from the encryption is logged like a
            // JSON error.
            data.put("data", EncryptionUtils.encryptHc128(encrypted.toString()));
            com.taldedor.player.ApiClient.post(startable, params, data, headers, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        } catch (UnsupportedEncodingException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Matches activateContent field for field, except that the id is sent under "abn" instead of
     * "product_id" to the same activate path.
     */
    public static void activateAbn(Context context, long productId, String sign, String api_key, Startable startable, ApiCallback callback) {
        if (StringUtils.isEmpty(PlayerApp.getDeviceCode()))
            return;
        List<String> params = new ArrayList<>();
        params.add("3");
        params.add("activate");
        Map<String, String> headers = new HashMap<>();
        headers.put("referrer", api_key);
        try {
            JSONObject data = new JSONObject();
            JSONObject encrypted = new JSONObject();
            if (UserSession.isLoggedOut())
                encrypted.put("viewer_id", AppPreferences.getInstance().getViewerId());
            encrypted.put("abn", String.valueOf(productId));
            encrypted.put("device_code", PlayerApp.getDeviceCode());
            encrypted.put("android_id", PlayerApp.getAndroidId());
            encrypted.put("i", sign);
            data.put("data", EncryptionUtils.encryptHc128(encrypted.toString()));
            // When no startable is given, one is created from the context if it is an Activity.
            // Any other context results in a null startable.
            com.taldedor.player.ApiClient.post(startable == null ? context instanceof Activity ? PlayerApp.createStartable((Activity) context) : null : startable, params, data, headers, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        } catch (UnsupportedEncodingException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Adds a product to a basket with a POST carrying a referrer header. A basketId of 0 or less
     * leaves the id out of the body.
     */
    public static void addToBasketWithReferrer(Startable startable, long basketId, long productId, String referrer, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("basket");
        try {

            JSONObject data = new JSONObject();

            if (basketId > 0) {
                data.put("id", basketId);
            }

            data.put("shop_id", AppPreferences.getInstance().getShopId());
            data.put("product_id", productId);

            Map<String, String> headers = new HashMap<>();
            headers.put("referrer", referrer);

            com.taldedor.player.ApiClient.post(startable, params, data, headers, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * POSTs the shop id and serial to the basket path. The body holds only those two keys.
     */
    public static void setBasketSerial(Startable startable, long basketId, String serial, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("basket");
        try {

            JSONObject data = new JSONObject();

            data.put("shop_id", AppPreferences.getInstance().getShopId());
            data.put("serial", serial);

            com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Posts the review at once when a shop id is already stored. An empty shop id instead starts a
     * viewer fetch that fills in the shop and currency settings.
     */
    public static void ensureShopThenReview(Startable startable, int contentId, String comment, int refId, ApiCallback callback) {
        if (AppPreferences.getInstance().getShopId().equals("")) {
            // The fetch runs with a null startable. Its success handler stores the shop id, the
            // currency name, the currency id and the currency's round digits in AppPreferences.
            ApiRequests.fetchViewer(null, new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    PlayerApp.showShortToast(errorMessage);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The path is data.shop in the response. Any missing key throws a
                        // JSONException, whose message is shown as a toast, and the preferences
                        // set before that point keep their new values.
                        JSONObject shop = jsonObject.getJSONObject("data").getJSONObject("shop");
                        AppPreferences sp = AppPreferences.getInstance();
                        sp.setShopId(shop.getString("id"));

                        JSONObject currency = shop.getJSONObject("currency");
                        sp.setCurrency(currency.getString("name"));
                        sp.setCurrencyId(currency.getInt("id"));
                        sp.setCurrencyRoundDigits(currency.getInt("round_digits"));
                    } catch (JSONException e) {
                        PlayerApp.showShortToast(e.getMessage());
                    }
                }

            });
        } else {
            // Called only from this branch, with the arguments passed through unchanged.
            postReview(startable, contentId, comment, refId, callback);
        }
    }

    /**
     * Creates a sell in the current shop. sell_group_id goes into the body only for an id above 0.
     */
    public static void createSell(Startable startable, long sellGroupId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("sell");
        try {
            JSONObject data = new JSONObject();
            data.put("shop_id", AppPreferences.getInstance().getShopId());
            if (sellGroupId > 0)
                data.put("sell_group_id", sellGroupId);
            com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * The path here has three parts: attribution and then campaign after the leading value. An
     * empty text sends "0" as the referrer header, and the body holds only content_id.
     */
    public static void sendAttribution(Startable startable, long contentId, String text, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("attribution");
        params.add("campaign");
        try {
            JSONObject data = new JSONObject();
            data.put("content_id", contentId);
            Map<String, String> headers = new HashMap<>();
            headers.put("referrer", StringUtils.isEmpty(text) ? "0" : text);
            com.taldedor.player.ApiClient.put2(startable, params, data, headers, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Sends an attribution to the same path as sendAttribution. It has two routes: a plain JSON
     * POST when there is no file, and a multipart upload of the file at uri otherwise.
     */
    public static void uploadAttribution(Startable startable, long contentId, String referrer, String text, String media, String mimetype, Uri uri, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("attribution");
        params.add("campaign");
        try {
            Map<String, String> headers = new HashMap<>();
            // An empty referrer is replaced by "0" on both routes, so the header is always
            // present.
            headers.put("referrer", StringUtils.isEmpty(referrer) ? "0" : referrer);
            if (uri == null) {
                JSONObject data = new JSONObject();
                data.put("content_id", contentId);
                data.put("text", text);
                data.put("social_media", media);
                data.put("mimetype", mimetype);
                // This route runs when uri is null and sends text, social_media and mimetype
                // beside content_id in a JSON body.
                com.taldedor.player.ApiClient.post(startable, params, data, headers, callback);
            } else {
                // On the upload route all fields travel as string pairs, so contentId is converted
                // with String.valueOf.
                List<Pair<String, String>> fields = new ArrayList<>();
                fields.add(new Pair<String, String>("content_id", String.valueOf(contentId)));
                fields.add(new Pair<String, String>("text", text));
                fields.add(new Pair<String, String>("social_media", media));
                fields.add(new Pair<String, String>("mimetype", mimetype));
                try {
                    // The file is sent under the form field "file" with a POST, using the uri's
                    // string form as its path. Progress and cancel events are ignored.
                    com.taldedor.player.ApiClient.uploadFile("file", fields, uri.toString(), params, headers, null, "POST", new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            if (callback != null) {
                                String msg = "";
                                // msg stays empty when the body is empty, or when it is not JSON
                                // with a string "msg". The HTTP code is still passed to onError
                                // either way.
                                if (!StringUtils.isEmpty(serverResponse.getBodyAsString())) {
                                    try {
                                        msg = new JSONObject(serverResponse.getBodyAsString()).getString("msg");
                                    } catch (JSONException e) {
                                        msg = "";
                                    }
                                }
                                callback.onError(serverResponse.getHttpCode(), msg);
                            }
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            JSONObject jsonObject = null;
                            try {
                                // A body that is not a JSON object leaves jsonObject null, and
                                // then onSuccess is not called.
                                jsonObject = new JSONObject(serverResponse.getBodyAsString());
                            } catch (JSONException e) {
                            }

                            if (callback != null && jsonObject != null)
                                callback.onSuccess(jsonObject);
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    });
                } catch (MalformedURLException e) {
                    // These two exceptions are only printed, and the callback gets no call in
                    // either case.
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Adds the content id to favorites with a POST, or removes it with a DELETE carrying the same
     * body, depending on add.
     */
    public static void setFavorite(Startable startable, long contentId, boolean add, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("favorite");
        try {
            JSONObject data = new JSONObject();
            data.put("id", contentId);
            if (add)
                com.taldedor.player.ApiClient.post(startable, params, data, null, callback);
            else
                com.taldedor.player.ApiClient.delete(startable, params, data, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    public static void getBasketTransportMethods(Startable startable, long basketId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("3");
        // basketId chooses the query. Below 0 it asks for "&count=true". Exactly 0 asks for the
        // transport methods and errors without an id. Above 0 it adds "&id=" with the same two
        // flags. For example, basketId 12 gives "&id=12&transport_methods=1&include_errors=1".
        params.add("basket?shop_id=" + AppPreferences.getInstance().getShopId() + (basketId < 0 ? "&count=true" : basketId == 0 ? "&transport_methods=1&include_errors=1" : "&id=" + basketId + "&transport_methods=1&include_errors=1"));
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    public static void getDefaultTransportMethods(Startable startable, ApiCallback callback) {
        // Passing -1 selects the "&count=true" case in getBasketTransportMethods.
        getBasketTransportMethods(startable, -1, callback);
    }

    /**
     * Lists the cities of one province. Its ids feed the city_id field in saveBasket.
     */
    public static void getCities(Startable startable, long provinceId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("city?province_id=" + provinceId);

        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Only skip is sent, with no top, so pageSize only moves the offset. For example, pageIndex 3
     * with pageSize 10 asks for reviews from skip=30.
     */
    public static void getReviews(final Startable startable, int contentId, final int pageIndex, final int pageSize, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("review?content_id=" + contentId + "&skip=" + (pageIndex * pageSize));
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Result of loadContent. bindProduct receives the parsed ShopProduct, and onLoadFailed receives
     * a message taken from the server or from an exception.
     */
    public interface ContentCallback<T> {
        void bindProduct(T product);

        void onLoadFailed(String errorMessage);
    }

    /**
     * Same as loadContent with useCache set to true.
     */
    public static void loadContentCached(final Context context, final BookProduct product, final Startable startable, final ContentCallback<ShopProduct> callback) {
        loadContent(context, product, startable, true, callback);
    }

    /**
     * Resolves a BookProduct to a parsed ShopProduct. With a content id it reads the cache or
     * fetches the content. With only a product id it first fetches the product to learn the
     * content id, then calls itself again. With neither it reports a failure.
     */
    public static void loadContent(final Context context, final BookProduct product, final Startable startable, boolean useCache, final ContentCallback<ShopProduct> callback) {
        // Any null argument makes the method return without touching the callback.
        if (context == null || product == null || callback == null)
            return;
        if (product.getContentId() > 0) {
            if (useCache) {
                // The key is the int content id, boxed. A hit skips both requests, so a cached
                // product binds without a fresh my-content lookup.
                ShopProduct cachedProduct = (ShopProduct) cache.get(product.getContentId());
                if (cachedProduct != null) {
                    PlayerApp.logInfo(TAG, "Cache used for in getContent");
                    callback.bindProduct(cachedProduct);
                    return;
                }
            }
            ContentApi.getContent(startable, product.getContentId(), new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onLoadFailed(errorMessage);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // parseContent receives the "data" object. A null result sends the
                        // server's "msg" to onLoadFailed.
                        final ShopProduct result = JsonParser.parseContent(jsonObject.getJSONObject("data"));
                        if (result != null) {
                            // The product is cached before the my-content request. A later failure
                            // of that request therefore still leaves the entry in place for the
                            // next cached load.
                            cache.put(product.getContentId(), result);
                            // Logged-out users get the product without any my-content data
                            // attached.
                            if (UserSession.isLoggedOut()) {
                                callback.bindProduct(result);
                                return;
                            }
                            // If the android id is empty, getMyContent returns without a request,
                            // and neither bindProduct nor onLoadFailed runs.
                            ContentApi.getMyContent(startable, String.valueOf(result.getId()), new ApiCallback() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    callback.onLoadFailed(errorMessage);
                                }

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    try {
                                        // The data field is read as a string and then parsed again
                                        // as a JSON object. A value that is not valid JSON text
                                        // ends in onLoadFailed.
                                        result.setMyContent(new JSONObject(jsonObject.getString("data")));
                                        callback.bindProduct(result);
                                    } catch (JSONException e) {
                                        callback.onLoadFailed(e.getLocalizedMessage());
                                    }
                                }
                            });
                        } else {
                            // Reached only when parseContent returned null. A response without
                            // "msg" throws here and is reported through the catch below.
                            callback.onLoadFailed(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        callback.onLoadFailed(e.getLocalizedMessage());
                    }
                }
            });
        } else if (product.getProductId() > 0) {
            // The product lookup runs with a null startable and not the caller's.
            getProduct(null, product.getProductId(), new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onLoadFailed(errorMessage);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        ProductRepository repository = new ProductRepository();
                        jsonObject = jsonObject.getJSONObject("data");
                        // The product is updated and stored through ProductRepository only when
                        // the response has both content_id and format_id.
                        if (jsonObject.has("content_id") && jsonObject.has("format_id")) {
                            product.setFormatId(jsonObject.getInt("format_id"));
                            product.setContentId(jsonObject.getInt("content_id"));
                            repository.updateProduct(product);
                        }
                        // Recursion happens only once a content id is known, which stops an
                        // endless loop. If the response gave no content id, neither bindProduct nor
                        // onLoadFailed is called.
                        if (product.getContentId() > 0)
                            ContentApi.loadContent(context, product, startable, useCache, callback);
                    } catch (Exception e) {
                        // Any exception, not only JSONException, ends in onLoadFailed with its
                        // localized message.
                        callback.onLoadFailed(e.getLocalizedMessage());
                    }
                }
            });
        } else {
            // Neither a content id nor a product id above 0 is known, so a failure message from
            // string resources is reported.
            callback.onLoadFailed(context.getString(StringResourceIds.product_lbl_review_not_allowed));
        }
    }

    /**
     * Fetches one content of the current shop and asks for the related user data too. loadContent
     * parses its "data" object.
     */
    public static void getContent(Startable startable, int contentId, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("content?shop_id=" + AppPreferences.getInstance().getShopId() + "&id=" + contentId + "&include_related_user=1");
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Pages through the contents of one group in the current shop, filtered by the search text.
     */
    public static void listGroupContents(Startable startable, String groupId, int pageIndex, int pageSize, String search, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("content?shop_id=" + AppPreferences.getInstance().getShopId() + "&group_id=" + groupId + "&skip=" + (pageIndex * pageSize) + "&top=" + pageSize + "&search=" + search);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Works like listMyContent on the content path, except that an empty kind adds nothing to the
     * query.
     */
    public static void listContents(final Startable startable, final int pageIndex, final int pageSize, String kind, String search, String filter, int subjectId, long contentType, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        kind = StringUtils.isEmpty(kind) ? "" : "&" + kind;
        if (subjectId != 0) {
            filter += (StringUtils.isEmpty(filter) ? "" : "&") + "filter=subject||eq||" + subjectId;
        }
        if (contentType > 0) {
            filter += (StringUtils.isEmpty(filter) ? "" : "&") + "filter=content_type||eq||" + contentType;
        }
        // After this line the filter holds either "" or "&" plus the encoded filters, so it can be
        // appended directly.
        filter = (StringUtils.isEmpty(filter) ? "" : "&" + filter.replace("|", "%7C"));
        // A kind of exactly "kind=cloud" leaves shop_id out of the query. Every other kind is
        // scoped to the current shop.
        if (kind.equals("&kind=cloud")) {
            params.add("content?" + "&skip=" + (pageIndex * pageSize) + "&top=" + pageSize + kind + "&search=" + search + filter);
        } else {
            params.add("content?shop_id=" + AppPreferences.getInstance().getShopId() + "&skip=" + (pageIndex * pageSize) + "&top=" + pageSize + kind + "&search=" + search + filter);
        }
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Pages through contents of the given people, whose ids go into person_ids exactly as the
     * caller wrote them.
     */
    public static void listPersonContents(final Startable startable, final int pageIndex, final int pageSize, String ids, String search, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("content?shop_id=" + AppPreferences.getInstance().getShopId() + "&skip=" + (pageIndex * pageSize) + "&top=" + pageSize + "&kind=person" + "&person_ids=" + ids + "&search=" + search);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Same as listPersonContents with kind=subject and subject_ids instead.
     */
    public static void listSubjectContents(final Startable startable, final int pageIndex, final int pageSize, String ids, String search, final ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("content?shop_id=" + AppPreferences.getInstance().getShopId() + "&skip=" + (pageIndex * pageSize) + "&top=" + pageSize + "&kind=subject" + "&subject_ids=" + ids + "&search=" + search);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Same paging and search for one content tag, passed as content_tag_id.
     */
    public static void listTagContents(Startable startable, final int pageIndex, final int pageSize, String tagId, String search, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("1");
        params.add("content?shop_id=" + AppPreferences.getInstance().getShopId() + "&skip=" + (pageIndex * pageSize) + "&top=" + pageSize + "&kind=content_tag" + "&content_tag_id=" + tagId + "&search=" + search);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches one content group by id, whose items listGroupContents pages through.
     */
    public static void getContentGroup(Startable startable, String id, ApiCallback callback) {
        List<String> params = new ArrayList<>();
        params.add("2");
        params.add("contentgroup?id=" + id);
        try {
            com.taldedor.player.ApiClient.get(startable, params, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError(TAG, e.getMessage(), e.fillInStackTrace());
        }
    }

}
