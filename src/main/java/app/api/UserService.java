/*
 * Sends the app's account, login, charge, contact and notification requests to the server; the
 * request methods return nothing, and any reply reaches the caller only through its ApiCallback.
 * Each method builds a fresh list of path segments, a numeric first segment then a resource name
 * that may carry a query string, and for writes a JSONObject body, then makes one call to
 * com.taldedor.player.ApiClient get, post or put2. Viewer ID and shop ID are read from the
 * AppPreferences singleton at the moment of each call, so a change there shows up in the next
 * request. No method keeps state between calls or needs another to run first. buildChargeIntent
 * and getFreeDeliveryUrl send nothing and only build a URL.
 */
package app.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import app.util.LimitedStack;
import app.util.Startable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Purchase;

/**
 * This class is abstract and has only static methods. Each method builds path segments plus an
 * optional JSON body and hands them to com.taldedor.player.ApiClient together with the caller's
 * ApiCallback.
 */
public abstract class UserService extends ApiClient{

    /**
     * Registers an account by posting the credentials and terms version with the stored viewer ID.
     * The Activity is wrapped by PlayerApp.createStartable before it reaches the client, as in
     * most methods here that take an Activity; checkLogin is the exception.
     */
    public static void register(Activity startable, String username, String email, String mobile, String password, int terms_accepted_version, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("register");

        JSONObject data = new JSONObject();
        try {
            data.put("viewer_id", AppPreferences.getInstance().getViewerId());
            data.put("username", username);
            data.put("email", email);
            data.put("mobile", mobile);
            data.put("password", password);
            data.put("terms_accepted_version", terms_accepted_version);

            com.taldedor.player.ApiClient.post(PlayerApp.createStartable(startable), uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            // If a put or the client call throws JSONException, the error is logged under tag
            // USERSERVICE and nothing in this method notifies apiCallback, so the caller gets no
            // reply from here. The same pattern repeats in the methods below.
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Posts a charge code; the caller supplies a Startable directly, so no Activity wrapping
     * happens.
     */
    public static void applyChargeCode(Startable startable, String chargeCode, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("charge_code");
        try {
            JSONObject data = new JSONObject();
            data.put("charge_code", chargeCode);

            com.taldedor.player.ApiClient.post(startable, uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Sends the push token through put2 on the same login segment that requestLoginCode posts to,
     * passing null in place of a Startable.
     */
    public static void sendPushToken(String pushToken, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("login");
        JSONObject data = new JSONObject();
        try {
            data.put("push_token", pushToken);

            com.taldedor.player.ApiClient.put2(null, uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Updates the profile as a nested body {"data":{...}}. The mobile key takes phoneNumber, e.g.
     * firstName "A", gender 1 and no attr give
     * {"data":{"first_name":"A","last_name":...,"gender":1,"mobile":...,"iban_number":null}}.
     */
    public static void updateProfile(Activity startable, String firstName, String lastName,
                                     int gender, String email, String phoneNumber, String ibanNumber, JSONObject attr, ApiCallback apiCallback){
        List<String> uriParams = new LimitedStack();
        uriParams.add("1");
        uriParams.add("user");
        JSONObject data = new JSONObject();
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("first_name",firstName);
            dataObject.put("last_name",lastName);
            dataObject.put("gender",gender);
            dataObject.put("mobile",phoneNumber);
            // org.json drops a key whose value is Java null, so JSONObject.NULL is used to keep
            // iban_number in the body as an explicit JSON null.
            dataObject.put("iban_number", ibanNumber == null ? JSONObject.NULL : ibanNumber);
            // Attributes are nested as given; when attr is null the key is left out entirely
            // rather than sent as null.
            if (attr != null) dataObject.put("attributes", attr);
            data.put("data", dataObject);

            com.taldedor.player.ApiClient.put2(PlayerApp.createStartable(startable), uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Hands the stream to the client's upload routine with the name "file" and method "PUT". It is
     * the only method here that reports through an UploadStatusDelegate instead of an ApiCallback.
     */
    public static void uploadUserFile(InputStream inputStream, String fileName, UploadStatusDelegate uploadStatusDelegate){
        List<String> uriParams = new LimitedStack();
        uriParams.add("3");
        uriParams.add("user");

        try {
            com.taldedor.player.ApiClient.uploadStreamDefault("file", inputStream, fileName, uriParams, null, null, "PUT", uploadStatusDelegate);
        } catch (MalformedURLException e) {
            // Both checked exceptions are only printed; the delegate is not told from here, so the
            // caller sees no failure if either is thrown.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a login with an activation code by GET, so every value is appended to the last
     * path segment as a query string rather than sent in a body.
     */
    public static void activateLogin(Activity startable, String code, String username, String pushToken, String deviceId, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        // Example: username "ann", code "4821", pushToken "t" and deviceId "d" give
        // "login?username=ann&activation_code=4821&viewer_id=<stored
        // id>&push_token=t&device_id=d". Values are concatenated as they are, so a null argument
        // appears as the text "null".
        uriParams.add("login?username="+username
                +"&activation_code="+code
                +"&viewer_id="+ AppPreferences.getInstance().getViewerId()
                +"&push_token="+pushToken
                +"&device_id="+deviceId);

        try {
            com.taldedor.player.ApiClient.get(PlayerApp.createStartable(startable), uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }

    }

    /**
     * Starts a bank charge by posting gate, price, shop and an optional sell group, with the bank
     * ID nested under "data".
     */
    public static void startCharge(Startable startable, int gate_id, int bank_id, double amount, long sellGroupId, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("html/charge");

        try {
            JSONObject data = new JSONObject();
            data.put("gate_id", gate_id);
            // JSONObject.put(String, double) throws JSONException for a NaN or infinite amount, so
            // such an amount is logged and no request is sent.
            data.put("price", amount);
            // Only positive IDs are sent: sellGroupId 0 or -1 leaves sell_group_id out, while 42
            // adds "sell_group_id":42.
            if (sellGroupId > 0) {
                data.put("sell_group_id", sellGroupId);
            }
            data.put("shop_id", AppPreferences.getInstance().getShopId());
            JSONObject dataObject = new JSONObject();
            // Example body for gate 3, bank 5, amount 12.5 and no sell group:
            // {"gate_id":3,"price":12.5,"shop_id":<stored>,"data":{"bankId":5}}.
            dataObject.put("bankId", bank_id);
            data.put("data", dataObject);
            com.taldedor.player.ApiClient.post(startable, uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Uses the same endpoint and top-level fields as startCharge, but "data" carries the store
     * purchase's SKU, token, original JSON and signature in place of a bank ID.
     */
    public static void startStoreCharge(Startable startable, int gate_id, Purchase purchase, double amount, long sellGroupId, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("html/charge");

        try {
            JSONObject data = new JSONObject();
            data.put("gate_id", gate_id);
            data.put("price", amount);
            JSONObject jsonPurchase = new JSONObject();
            // The nested object is attached before it is filled. This works because put stores the
            // object itself, so the fields added next still end up in the body. purchase must be
            // non-null, or getSku throws a NullPointerException that is not caught here.
            data.put("data", jsonPurchase);
            jsonPurchase.put("sku", purchase.getSku());
            jsonPurchase.put("purchase_token", purchase.getToken());
            jsonPurchase.put("original_json", purchase.getOriginalJson());
            jsonPurchase.put("signature", purchase.getSignature());
            if (sellGroupId > 0) {
                data.put("sell_group_id", sellGroupId);
            }
            data.put("shop_id", AppPreferences.getInstance().getShopId());
            com.taldedor.player.ApiClient.post(startable, uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Sets a new password with a reset code via put2 on the forgot_password segment;
     * requestPasswordReset posts to the same segment and checkResetCode reads it with GET.
     */
    public static void resetPassword(Activity startable, String resetCode, String newPassword, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("forgot_password");

        try {
            JSONObject data = new JSONObject();
            data.put("reset_code", resetCode);
            data.put("new_password", newPassword);
            data.put("viewer_id", AppPreferences.getInstance().getViewerId());

            com.taldedor.player.ApiClient.put2(PlayerApp.createStartable(startable), uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Checks a username by GET with username and viewer ID in the query. Unlike the other Activity
     * methods, the Activity is not used and null goes to the client in place of a Startable.
     */
    public static void checkLogin(Activity startable, String username, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("login?username="+username
                +"&viewer_id="+ AppPreferences.getInstance().getViewerId());
        try {
            com.taldedor.player.ApiClient.get(null, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Posts a contact form: the viewer ID travels in the query string while the form fields,
     * including subjectId as a string, go in the body.
     */
    public static void sendContactMessage(Startable startable, String subjectId, String name, String email, String  mobile, String content, ApiCallback apiCallback){

        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("contact?viewer_id="+ AppPreferences.getInstance().getViewerId());

        try {
            JSONObject data = new JSONObject();
            data.put("subject_id", subjectId);
            data.put("name", name);
            data.put("email", email);
            data.put("mobile", mobile);
            data.put("content", content);


            com.taldedor.player.ApiClient.post(startable, uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Asks for a reset code by posting username, mobile, email and viewer ID. Any of these may be
     * null, in which case org.json leaves that key out of the body.
     */
    public static void requestPasswordReset(Activity startable, String username, String mobile, String email, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("forgot_password");

        try {
            JSONObject data = new JSONObject();
            data.put("username",username);
            data.put("mobile",mobile);
            data.put("email",email);
            data.put("viewer_id", AppPreferences.getInstance().getViewerId());
            com.taldedor.player.ApiClient.post(PlayerApp.createStartable(startable), uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Initializes a payment gate by GET with the gate ID in the query, e.g. gate 3 gives
     * "gate_initialize?id=3".
     */
    public static void initializeGate(Startable startable, int gate_id, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("gate_initialize?id="+gate_id);

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Returns an Intent for the charge page instead of making a request, so every value that
     * startCharge would post goes into the query string.
     */
    public static Intent buildChargeIntent(int gate_id, double amount, long sellGroupId){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        // Example: shop 7, gate 3, amount 12.5 and sellGroupId 0 give
        // "html/charge?shop_id=7&gate_id=3&price=12.5"; with sellGroupId 9, "&sell_group_id=9" is
        // appended. A whole amount such as 10 prints as "10.0" because it is a double.
        String urlParams = "html/charge?shop_id="+AppPreferences.getInstance().getShopId()+"&gate_id="+gate_id+"&price="+amount;
        if (sellGroupId > 0) {
            urlParams += "&sell_group_id=" + sellGroupId;
        }
        uriParams.add(urlParams);
        // url is dereferenced below without a check, so this method relies on buildDefaultUrl
        // returning a non-null URL.
        URL url = com.taldedor.player.ApiClient.buildDefaultUrl(uriParams);
        // ACTION_VIEW hands the charge page to whatever app handles the URL, usually a browser,
        // instead of calling the API through com.taldedor.player.ApiClient.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        return browserIntent;
    }

    /**
     * Fetches the attribution agreement; it is the only request here built from three path
     * segments.
     */
    public static void getAttributionAgreement(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("attribution");
        uriParams.add("agreement");

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    public static void getContactSubjects(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("contact_subject");

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Reads the user's credit by adding a get_credit=1 flag to the user segment. getUser and
     * getUserTransactions use the same resource with other leading segments or flags.
     */
    public static void getUserCredit(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("3");
        uriParams.add("user?get_credit=1");

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Returns the free-delivery URL for the stored shop without sending any request; loading it is
     * left to the caller.
     */
    public static URL getFreeDeliveryUrl(){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("free_delivery?shop_id="+ AppPreferences.getInstance().getShopId());
        return com.taldedor.player.ApiClient.buildDefaultUrl(uriParams);
    }

    /**
     * Pages notifications from startId, e.g. startId 120 gives
     * "notification?start_id=120&viewer_id=<stored>".
     */
    public static void getNotifications(Startable startable, int startId, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("3");
        uriParams.add("notification?start_id="+startId+
                "&viewer_id="+ AppPreferences.getInstance().getViewerId());
        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * The sell group is added only for a positive ID: with shop 7, sellGroupId 0 ends the segment
     * at "&shop_id=7", while 9 ends it with "&shop_id=7&sellgroup_id=9".
     */
    public static void getGateUrl(Startable startable, long sellGroupId, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("3");
        uriParams.add("gate?viewer_id="+ AppPreferences.getInstance().getViewerId()+
                        "&shop_id="+AppPreferences.getInstance().getShopId()+
                        (sellGroupId > 0 ? "&sellgroup_id=" + sellGroupId : "")
        );

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    public static void getGate(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("gate");

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Reads the user record with no flags, unlike getUserCredit and getUserTransactions, which add
     * one to the user segment.
     */
    public static void getUser(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("3");
        uriParams.add("user");

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Looks up a reset code by GET and passes null in place of a Startable, as sendPushToken and
     * checkLogin also do.
     */
    public static void checkResetCode(String resetCode, ApiCallback apiCallback){

        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("forgot_password?reset_code=" + resetCode);

        try {
            com.taldedor.player.ApiClient.get(null, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Fetches the privacy policy; like getTerms, it sends the stored viewer ID as a query
     * parameter rather than in a body.
     */
    public static void getPrivacyPolicy(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("privacy?viewer_id="+ AppPreferences.getInstance().getViewerId());

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    public static void getTerms(Startable startable, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("terms?viewer_id="+ AppPreferences.getInstance().getViewerId());

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    public static void getUserTransactions(Startable startable, ApiCallback apiCallback){

        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("user?transactions=1");

        try {
            com.taldedor.player.ApiClient.get(startable, uriParams, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Logs in by posting username and password together with the viewer ID.
     */
    public static void loginWithPassword(Activity startable, String username, String password, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("1");
        uriParams.add("login");
        JSONObject data = new JSONObject();
        try {
            data.put("viewer_id", AppPreferences.getInstance().getViewerId());
            data.put("username", username);
            data.put("password", password);
            com.taldedor.player.ApiClient.post(PlayerApp.createStartable(startable), uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Requests a login code. channel picks the delivery flag: 1 sets send_code_via_sms, 2 sets
     * get_code_to_be_sent_by_user and 4 sets send_code_via_email, while any other value, such as 0
     * or 3, sends none of them.
     */
    public static void requestLoginCode(Activity startable, String username, int channel, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("login");
        JSONObject data = new JSONObject();
        try {
            data.put("username", username);
            data.put("viewer_id", AppPreferences.getInstance().getViewerId());

            // terms_accepted is sent as true on every call, and no parameter controls it.
            data.put("terms_accepted", true);

            if (channel == 1) {
                data.put("send_code_via_sms", true);
            }else if (channel == 2) {
                data.put("get_code_to_be_sent_by_user", true);
            }else if (channel == 4) {
                data.put("send_code_via_email", true);
            }

            // This is the only call in this class that passes its own headers. The others pass
            // null and leave headers to com.taldedor.player.ApiClient.
            java.util.Map<String, String> headers = new java.util.HashMap<>();
            headers.put("Content-Type", "application/json");

            com.taldedor.player.ApiClient.post(PlayerApp.createStartable(startable), uriParams, data, headers, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Marks the listed notifications read via put2 with {"mark_as_read":1,"ids":[...]}. For
     * example, ids [4, 7] give "ids":[4,7], and an empty list sends "ids":[].
     */
    public static void markNotificationsRead(Startable startable, ArrayList ids, ApiCallback apiCallback){
        List<String> uriParams = new ArrayList<>();
        uriParams.add("2");
        uriParams.add("notification");

        JSONObject data = new JSONObject();
        try {
            data.put("mark_as_read", 1);

            JSONArray idsArray = new JSONArray();
            // ids is a raw list cast to Integer elements: a null entry throws NullPointerException
            // at intValue and a non-Integer entry throws ClassCastException, and neither is caught
            // here.
            for (Integer j : (ArrayList<Integer>) ids) {
                idsArray.put(j.intValue());
            }
            data.put("ids", idsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            com.taldedor.player.ApiClient.put2(startable, uriParams, data, null, apiCallback);
        } catch (JSONException e) {
            PlayerApp.logError("USERSERVICE", e.getMessage(), e.fillInStackTrace());
        }
    }

}
