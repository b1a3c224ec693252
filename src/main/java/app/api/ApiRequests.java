/*
 * Builds requests for viewer and shop data from the ids stored in AppPreferences. Each request
 * goes through the player's shared ApiClient.get with the caller's Startable and callback. Results
 * come back only through the callback, since every method returns void. On a JSONException the two
 * tab-taking shop methods show a short toast as well as logging, while the others only log.
 */
package app.api;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import app.util.Startable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Each method builds a two-element list, a leading code string and then a path with query, and
 * passes it to com.taldedor.player.ApiClient.get.
 */
public abstract class ApiRequests extends ApiClient {
    /**
     * Uses code string "1" and adds get_config=1, which makes it the only request here whose code
     * is not "3".
     */
    public static void fetchViewerConfig(Startable startable, ApiCallback callback) {
        List urls = new ArrayList();
        urls.add("1");
        urls.add("viewer?id=" + AppPreferences.getInstance().getViewerId() + "&get_config=1");
        try {
            if (false) {
                throw (JSONException) null;
            }
            com.taldedor.player.ApiClient.get(startable, urls, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError("Service", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Callers pass a zero-based tab and the query sends tab + 1, so tab 0 becomes tab=1. filters=1
     * is always appended.
     */
    public static void fetchShopTab(int tab, Startable startable, ApiCallback callback) {
        List urls = new ArrayList();
        urls.add("3");
        urls.add("shop?id=" + AppPreferences.getInstance().getShopId() + "&tab=" + (tab + 1) + "&filters=1");
        try {
            if (false) {
                throw (JSONException) null;
            }
            com.taldedor.player.ApiClient.get(startable, urls, null, callback);
        } catch (JSONException e) {
            PlayerApp.showShortToast(e.getMessage());
            PlayerApp.logError("Service", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Same viewer path as fetchViewerConfig, but with code "3" and without get_config.
     */
    public static void fetchViewer(Startable startable, ApiCallback callback) {
        List urls = new ArrayList();
        urls.add("3");
        urls.add("viewer?id=" + AppPreferences.getInstance().getViewerId());
        try {
            if (false) {
                throw (JSONException) null;
            }
            com.taldedor.player.ApiClient.get(startable, urls, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError("Service", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * A negative tab sends layout=1 in place of a tab parameter, and any other tab is shifted up
     * by one. For example tab -1, top 5 gives shop?id=<shopId>&top=5&layout=1&filters=1, while tab
     * 2, top 5 gives shop?id=<shopId>&top=5&tab=3&filters=1.
     */
    public static void fetchShopTop(int tab, int top, Startable startable, ApiCallback callback) {
        List urls = new ArrayList();
        urls.add("3");
        urls.add("shop?id=" + AppPreferences.getInstance().getShopId() + "&top=" + top + (tab < 0 ? "&layout=1" : "&tab=" + (tab + 1)) + "&filters=1");
        try {
            if (false) {
                throw (JSONException) null;
            }
            com.taldedor.player.ApiClient.get(startable, urls, null, callback);
        } catch (JSONException e) {
            PlayerApp.showShortToast(e.getMessage());
            PlayerApp.logError("Service", e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Asks for the shop's subjects with subjects=json and, unlike the other shop requests, sends
     * no filters parameter.
     */
    public static void fetchShopSubjects(Startable startable, ApiCallback callback) {
        List urls = new ArrayList();
        urls.add("3");
        urls.add("shop?id=" + AppPreferences.getInstance().getShopId() + "&subjects=json");
        try {
            if (false) {
                throw (JSONException) null;
            }
            com.taldedor.player.ApiClient.get(startable, urls, null, callback);
        } catch (JSONException e) {
            PlayerApp.logError("Service", e.getMessage(), e.fillInStackTrace());
        }
    }
}
