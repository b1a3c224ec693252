/*
 * Routes an incoming link to a screen of this app, trying rules in a fixed order and stopping at
 * the first that matches. The rules are: a shop list query, a product download link looked up
 * through ContentApi, a named activity, and then the ROUTES table. Each rule fills the shared
 * targetIntent and sets matched, so later rules are skipped. If nothing matches, other apps that
 * can open the link are offered in a chooser. Every path ends by finishing this activity, either
 * directly or inside the API callback.
 */
package com.taldedor.player.activity;

import events.EventBus2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.res.StringResourceIds;
import app.util.UserSession;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import navigation.Route;

public class URIHandler extends Activity {

    // Link patterns and the activity each one opens
    private static final Route[] ROUTES = {
            new Route(".*\\/(c(ategory)?|s(ubject)?)\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*", ShopContentListSubjectActivity.class),
            new Route(".*\\/p(erson)?\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",                ShopContentListPersonActivity.class),
            new Route(".*\\/t(ag)?\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*",                   ShopContentListTagActivity.class),
            new Route(".*\\/(g(roup)?|contentGroup)\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*", ShopContentGroupItemsActivity.class),
            new Route(".*\\/(c(ontent)?|b(ook)?|product)\\/(view\\/id\\/)?(?<id>\\d+)(\\/(?<referrer>\\d+)|.*u(tm_source)?=(?<utm>\\w+))?.*", ShopContentDetailActivity.class),
            new Route(".*\\?content_id=(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*", ShopContentDetailActivity.class),
            new Route(".*[a-zA-Z0-9][a-zA-Z0-9-]{1,61}[a-zA-Z0-9]\\.[a-zA-Z]{2,}(\\/shop\\/tab)?\\/(?<id>\\d+)(.*u(tm_source)?=(?<utm>\\w+))?.*", ShopActivity.class)
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent newIntent = null;
        Uri uri = getIntent().getData();

        // Nothing is launched when the intent carries no data.
        if (uri == null) return;

        String pattern, link = uri.toString();
        Matcher matcher;
        // Keeping the original action and data means the screen it is routed to gets the same link
        // this activity received.
        Intent targetIntent = new Intent(getIntent().getAction(), uri);
        boolean matched = false;

        pattern = ".*/(c(ontent)?|b(ook)?)/index.(.*)";
        matcher = Pattern.compile(pattern).matcher(link);
        if (matcher.find()) {
            // Path segments alternate key/value; turn them into a query string
            String[] s = matcher.group(matcher.groupCount()).split("/");
            StringBuilder st = new StringBuilder();
            for (int i = 0; i < s.length; i += 2) {
                if (i > 0) {
                    st.append("&");
                }
                st.append(s[i]).append("=");
                if (i + 1 < s.length)
                    st.append(s[i + 1]);
            }
            targetIntent.putExtra("query", st.toString());
            if (getIntent().hasExtra("referrer")) {
                targetIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
            }
            targetIntent.setClass(this, ShopListActivity.class);
            matched = true;
        }

        if (!matched) {
            pattern = "mofidteb.*_(.+)__(\\d+).*\\.apk";
            matcher = Pattern.compile(pattern).matcher(link);
            if (matcher.find()) {
                // The last two groups are the text between the single and double underscore and
                // the trailing digits, so "mofidteb_abc__42.apk" gives referrer "abc" and product
                // id 42.
                final String referrer = matcher.group(matcher.groupCount() - 1);
                final long productId = Long.parseLong(matcher.group(matcher.groupCount()));
                final Intent intent = targetIntent;
                // The content id is only known after this lookup, so the intent is finished and
                // started in the callback.
                ContentApi.getProduct(PlayerApp.createStartable(this), productId, new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        PlayerApp.showShortToast(errorMessage);
                        URIHandler.this.finish();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // With no "data" in the response, the method returns without starting an
                        // activity or finishing this one.
                        if (response == null || !response.has("data"))
                            return;
                        JSONObject item;
                        try {
                            item = response.getJSONObject("data");
                            intent.putExtra("contentId", item.getInt("content_id"));
                            intent.putExtra("productId", productId);
                            intent.putExtra("referrer", referrer);
                            intent.putExtra("downloadAction", true);
                            // Login details from the extra are stored only when no user is logged
                            // in and the calling activity's package has the same signature as this
                            // app.
                            if (UserSession.isLoggedOut() && getIntent().hasExtra("user_info") && isTrustedCaller()) try {
                                String userInfo = getIntent().getStringExtra("user_info");
                                if (userInfo != null) {
                                    // Single quotes are replaced so that a single-quoted object
                                    // can be parsed as JSON.
                                    JSONObject u = new JSONObject(userInfo.replace("'", "\""));
                                    UserSession.saveLogin(u.getString("user_id"),
                                            u.getString("username"), u.getString("ticket"),
                                            u.getString("avatar_url"));
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            intent.setClass(URIHandler.this, ShopContentDetailActivity.class);
                            // CLEAR_TOP brings back an existing detail screen and removes the
                            // screens above it, so no second copy is stacked on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, link));
                        }
                        URIHandler.this.finish();
                    }
                });
                // Returning here skips the finish() at the end, so this activity stays alive until
                // the callback finishes it.
                return;
            }
        }

        if (!matched) {
            pattern = ".*/activity/(.*)";
            matcher = Pattern.compile(pattern).matcher(link);
            if (matcher.find()) {
                String className = matcher.group(matcher.groupCount());
                // A class name taken from the link is launched only if it is an exported activity
                // of this app.
                if (!isExportedActivity(className)) {
                    PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, link));
                    finish();
                    return;
                }
                EventBus2.getInstance().post(3);
                if (getIntent().hasExtra("referrer")) {
                    targetIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
                }
                targetIntent.setClassName(this, className);
                // If the named activity is already on the stack, these flags reuse that instance
                // and clear the screens above it.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                matched = true;
            }
        }

        if (!matched) {
            for (Route route : ROUTES) {
                matcher = Pattern.compile((String) route.pattern).matcher(link);
                if (matcher.find()) {
                    targetIntent.putExtra("id", matcher.group("id"));
                    // The pattern text is checked first, so a named group is only read from routes
                    // that declare it. The priority is a numeric referrer segment, then
                    // utm_source, then the caller's referrer extra. For "/product/55/7", id is
                    // "55" and referrer is "7".
                    if (((String) route.pattern).contains("?<referrer>") && !StringUtils.isEmpty(matcher.group("referrer"))) {
                        targetIntent.putExtra("referrer", matcher.group("referrer"));
                    } else if (((String) route.pattern).contains("?<utm>") && !StringUtils.isEmpty(matcher.group("utm"))) {
                        targetIntent.putExtra("referrer", matcher.group("utm"));
                    } else if (getIntent().hasExtra("referrer")) {
                        targetIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
                    }
                    // Route fields are cast because the pattern and target are read through these
                    // casts rather than as typed values.
                    targetIntent.setClass(this, (Class) route.target);
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            // Offer other apps that can open the link, leaving out this one
            List<Intent> excludedApps = new ArrayList<>();
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(targetIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo appInfo : resInfo) {
                String packageName = appInfo.activityInfo.packageName;
                // This app is skipped so the link cannot loop back into this handler.
                if (packageName.equals(getPackageName())) continue;
                Intent newIntentx = new Intent(targetIntent);
                newIntentx.setComponent(new ComponentName(packageName, appInfo.activityInfo.name));
                newIntentx.setPackage(packageName);
                excludedApps.add(newIntentx);
            }
            if (!excludedApps.isEmpty()) {
                // The first candidate becomes the chooser's main intent, and the rest are passed
                // as extra initial intents. The candidate is removed from the list so it is not
                // shown twice.
                newIntent = Intent.createChooser(excludedApps.get(0), "باز کردن با");
                excludedApps.remove(0);
                newIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, excludedApps.toArray(new Parcelable[excludedApps.size()]));
                matched = true;
            }
        }
        try {
            // An unmatched link is thrown into the catch so it shows the same error toast as a
            // failed startActivity.
            if (!matched) throw new Exception();
            // newIntent is set only by the chooser branch; every other match launches
            // targetIntent.
            startActivity(newIntent != null ? newIntent : targetIntent);
        } catch (Exception e) {
            PlayerApp.showShortToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, link));
        }
        finish();
    }

    private boolean isTrustedCaller() {
        // getCallingActivity is non-null only when this activity was started for a result, so
        // other launches are never trusted.
        ComponentName caller = getCallingActivity();
        return caller != null && getPackageManager().checkSignatures(getPackageName(),
                caller.getPackageName()) == PackageManager.SIGNATURE_MATCH;
    }

    private boolean isExportedActivity(String className) {
        try {
            // The ComponentName is built against this app's own package, so only this app's
            // activities are checked. An unknown class name gives false.
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, className), 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
