/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily created
 * singleton: reader display options, language and country, currency, update and version data, and
 * some per-user flags. Every setter goes through putPreference, which commits at once. Getters
 * read with fixed defaults. Several getters also write on their first read: the country is probed
 * from the SIM and stored, the language is derived from that country and stored, and the viewer id
 * and first referrer are seeded. Enums are stored by ordinal and read back through their
 * fromOrdinal methods.
 */
package com.taldedor.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.res.ArrayIds;
import app.res.StringResourceIds;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.UserSession;

import java.util.Calendar;
import java.util.Locale;

public class AppPreferences
{
    private static AppPreferences instance = null;
    private SharedPreferences      prefs   = null;
    /**
     * Device-info string built once by getDeviceInfo. clearUserData and reload set it back to null
     * so the next call rebuilds it.
     */
    private String                 deviceInfoCache = null;
    private Context                context;

    private AppPreferences(Context context)
    {
        this.context = context;
        if (prefs == null)
            prefs = PlayerApp.getAppContext().getSharedPreferences("com.taldedor.taldedor", Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance on the first call using the application context. Synchronized so that
     * threads racing on that first call share one instance.
     */
    public static synchronized AppPreferences getInstance()
    {
        if (instance == null)
        {
            instance = new AppPreferences(PlayerApp.getAppContext());
        }
        return instance;
    }

    /**
     * Picks the editor method from the runtime type of value. A null value matches no branch and
     * throws NullPointerException at value.getClass() in the else branch.
     */
    private void putPreference(String key, Object value)
    {
        SharedPreferences.Editor e = prefs.edit();

        if (value instanceof String) e.putString(key, (String) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());

        // commit writes synchronously, so a read through prefs straight after this call sees the
        // new value.
        e.commit();
    }

    public int getScaledFontSize()
    {
        // The stored size is in dp. With the default of 18, this returns dpToPx(18) pixels.
        return DisplayUtils.dpToPx(getFontSize());
    }

    public String getUpdateUrl()
    {
        // With no stored URL, returns the official-site resource string with "download" appended
        // directly, with no separator added.
        return prefs.getString("isUpdateUrl", context.getString(StringResourceIds.public_url_official_site) + "download");
    }

    public boolean isUseExternalMemory()
    {
        return prefs.getBoolean("check_use_external_memory", false);
    }

    public String getDeviceInfo()
    {
        // Built once and cached. The fields are filled from PlayerApp in the order shown, with
        // SDK_INT as os_version and the version code as player_version. The first read of the
        // referrer may store an empty one.
        if (deviceInfoCache == null) deviceInfoCache = String.format(Locale.ENGLISH, "os:Android;type:%s;viewer:%s;viewer_version:%s;os_version:%s;network:%s;player_version:%s;referrer:%s",
                PlayerApp.getDeviceType(),
                PlayerApp.getManufacturer(),
                PlayerApp.getModelName(),
                Build.VERSION.SDK_INT,
                NetworkUtils.getActiveNetworkTypeName(),
                AppPreferences.getInstance().getVersionCode(),
                AppPreferences.getInstance().getFirstReferrer());
        return deviceInfoCache;
    }

    public String getDeviceInfoWithReferrer(String referrer)
    {
        String deviceInfo = getDeviceInfo();
        // A null referrer leaves the cached string as it is.
        if (referrer == null) return deviceInfo;
        else if (referrer.matches("\\d+")) referrer = "user-" + referrer;
        // Keeps everything before the last "referrer:" and replaces the cached referrer with the
        // given one, e.g. "...;referrer:" becomes "...;referrer:user-42".
        return deviceInfo.substring(0, deviceInfo.lastIndexOf("referrer:")) + "referrer:" + referrer;
    }

    public String getViewerId()
    {
        // Seeds viewer_id with "1" on the first read, so later calls return the stored value.
        if (!getPreferences().contains("viewer_id"))
        {
            if ("1".equals(getShopId()))
            {
                putPreference("viewer_id", "1");
            }
            else
            {
                putPreference("viewer_id", "1");
            }
        }
        return prefs.getString("viewer_id", "1");
    }

    public boolean isAutoBrightness()
    {
        return prefs.getBoolean("auto_brightness", true);
    }

    public boolean isFirstEntryInApp()
    {
        return prefs.getBoolean("is_first_entry_in_app", true);
    }

    public boolean isFirstEntryInLibrary()
    {
        String id = UserSession.getUserId();
        // The key ends with the current user id, so each user has their own flag.
        return prefs.getBoolean("is_first_entry_in_library" + id, true);
    }

    public boolean isEnglish()
    {
        return AppLanguage.en == getAppLanguage();
    }

    public boolean isRightToLeft()
    {
        AppLanguage appLanguage = getAppLanguage();
        // Only fa and ar count as right-to-left; en does not.
        return appLanguage == AppLanguage.fa || appLanguage == AppLanguage.ar;
    }

    public boolean isScoredBefore()
    {
        return prefs.getBoolean("isScoredBefore", false);
    }

    public void clearUserData()
    {
        SharedPreferences.Editor e = prefs.edit();
        // Removing first_referrer makes getFirstReferrer seed it again on its next call.
        e.remove("viewer_id");
        e.remove("shop_id");
        e.remove("first_referrer");
        e.commit();
        // Cleared so the next getDeviceInfo reads the reseeded referrer instead of the old one.
        deviceInfoCache = null;
    }

    /**
     * Opens the preferences file again and drops the cached device info, so the next reads see
     * the values stored now.
     */
    public void reload()
    {
        prefs = context.getSharedPreferences("com.taldedor.taldedor", Context.MODE_PRIVATE);
        deviceInfoCache = null;
    }

    public void setAutoBrightness(boolean autoBrightness)
    {
        putPreference("auto_brightness", autoBrightness);
    }

    public void setAutoSync(boolean autoSync)
    {
        putPreference("auto_sync", autoSync);
    }

    public void setBrightness(int brightness)
    {
        // Clamped to 0..100, so 150 stores 100 and -5 stores 0.
        putPreference("brightness", Math.max(0, Math.min(100, brightness)));
    }

    public void setContinueReading(boolean continueReading)
    {
        putPreference("continueReading", continueReading);
    }

    public void setAppCountry(CountryCode countryCode)
    {
        // Stored by ordinal, so the order of the CountryCode constants decides what a saved number
        // means.
        putPreference("app_country", countryCode.ordinal());
    }

    public void setCurrency(String currency)
    {
        putPreference("currency", currency);
    }

    public void setCurrencyId(int currency_id)
    {
        putPreference("currency_id", currency_id);
    }

    public void setCurrencyRoundDigits(int currencyRoundDigits)
    {
        putPreference("currency_round_digits", currencyRoundDigits);
    }

    public void setDefaultApp(int defaultApp)
    {
        putPreference("default_app", defaultApp);
    }

    public void setFaraketabDirectory(String faraketabDirectory)
    {
        putPreference("faraketab_directory", faraketabDirectory);
    }

    public void setFirstEntryInApp(boolean isFirstEntryInApp)
    {
        putPreference("is_first_entry_in_app", isFirstEntryInApp);
    }

    public void setFirstEntryInLibrary(boolean isFirstEntryInLibrary)
    {
        // The key carries the user id, matching isFirstEntryInLibrary.
        String id = UserSession.getUserId();
        putPreference("is_first_entry_in_library" + id, isFirstEntryInLibrary);
    }

    public void setFirstReferrer(String firstReferrer)
    {
        putPreference("first_referrer", firstReferrer);
    }

    public int getSystemBrightness()
    {
        ContentResolver resolver = context.getContentResolver();
        int brightness = Settings.System.getInt(resolver, "screen_brightness", -1);
        // Scales 0..255 to 0..100 with integer division, e.g. 128 gives 12800 / 255 = 50. A
        // missing setting gives -1, and -100 / 255 truncates to 0.
        return brightness * 100 / 255;
    }

    public void setFontFamily(String fontFamily)
    {
        putPreference("fontFamily", fontFamily);
    }

    public boolean isAutoSync()
    {
        return prefs.getBoolean("auto_sync", false);
    }

    public void setFontSize(int fontSize)
    {
        putPreference("fontSize", fontSize);
    }

    public int getBrightness()
    {
        return prefs.getInt("brightness", 50);
    }

    public void setGlyphRendering(boolean glyphRendering)
    {
        putPreference("glyphRendering", glyphRendering);
    }

    public boolean isContinueReading()
    {
        return prefs.getBoolean("continueReading", false);
    }

    public void setUpdateRequired(boolean updateRequired)
    {
        putPreference("isUpdateRequired", updateRequired);
    }

    public CountryCode getAppCountry()
    {
        // The probe runs only while no country is stored. If the SIM is not ready or no code
        // matches, nothing is saved, IR is returned, and the next call probes again.
        if (!prefs.contains("app_country"))
        { // دریافت کشور از سیمکارت
            String fingerprint = Build.FINGERPRINT;
            if (!fingerprint.contains("generic") && !fingerprint.contains("vbox"))
            { // اگر شبیه ساز نباشد
                Context context = PlayerApp.getAppContext();
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
                { // یک سیمکارت معتبر در گوشی تشخیص داده شد
                    String homeOperator = telMgr.getNetworkOperator();
                    if (homeOperator != null)
                    {
                        // mobileCountryCode and mobileCountries are parallel arrays: the code at
                        // index i belongs to the country name at index i.
                        String[] mobileCountryCode = context.getResources().getStringArray(ArrayIds.mobileCountryCode);
                        String[] mobileCountries = context.getResources().getStringArray(ArrayIds.mobileCountries);
                        // Stops at the first code that prefixes the network operator string, so
                        // array order settles any overlap.
                        for (int i = 0; i < mobileCountryCode.length; i++)
                            if (homeOperator.startsWith(mobileCountryCode[i]))
                            {
                                // valueOf needs each mobileCountries entry to equal a CountryCode
                                // constant name; otherwise it throws IllegalArgumentException.
                                setAppCountry(CountryCode.valueOf(mobileCountries[i]));
                                break;
                            }
                    }
                }
            }
            else
            { // در شبیه ساز ایران در نظر گرفته شود
                setAppCountry(CountryCode.IR);
            }
        }
        // IR is the fallback only when the probe saved nothing.
        return CountryCode.fromOrdinal(prefs.getInt("app_country", CountryCode.IR.ordinal()));
    }

    public void setAppLanguage(AppLanguage appLanguage)
    {
        putPreference("app_language", appLanguage.ordinal());
    }

    public String getCurrency()
    {
        // A currency id of 0 or below ignores any stored currency and uses the resource label.
        if (getCurrencyId() <= 0)
            return context.getString(StringResourceIds.payment_lbl_currency);
        else
            return prefs.getString("currency", context.getString(StringResourceIds.payment_lbl_currency));
    }

    public void setNotificationLastId(int lastId)
    {
        String id = UserSession.getUserId();
        putPreference("notificationLastId" + id, lastId);
    }

    public int getCurrencyId()
    {
        return prefs.getInt("currency_id", -1);
    }

    public void setServerLastVersion(int serverVersionCode)
    {
        putPreference("server_last_version", serverVersionCode);
    }

    public int getCurrencyRoundDigits()
    {
        // Only -1, the unset default, forces 0 digits. Any other id, including 0, reads the stored
        // value.
        if (getCurrencyId() == -1)
            return 0;
        else
            return prefs.getInt("currency_round_digits", 0);
    }

    public void setLastVersion(int lastVersion)
    {
        putPreference("last_version", lastVersion);
    }

    public int getVersionCode()
    {
        int versionCode = 0;
        try
        {
            // Reads this app's own package info. On failure it logs and returns 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            PlayerApp.logError("CONFIGURATION", e.getMessage(), e.fillInStackTrace());
        }
        return versionCode;
    }

    public void setLastWhatsNewsDate(Calendar lastWhatsNewsDate)
    {
        // Stored as epoch milliseconds. getLastWhatsNewsDate reads 0 as unset.
        putPreference("lastWhatsNewsDate", lastWhatsNewsDate.getTimeInMillis());
    }

    public String getVersionName()
    {
        String versionName = null;
        try
        {
            // On NameNotFoundException this logs and returns null.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            PlayerApp.logError("CONFIGURATION", e.getMessage(), e.fillInStackTrace());
        }
        return versionName;
    }

    public void setNightMode(boolean nightMode)
    {
        putPreference("nightMode", nightMode);
    }

    public String getFaraketabDirectory()
    {
        return prefs.getString("faraketab_directory", "");
    }

    public void setNotificationPermissionRequested(boolean isNotificationPermissionRequested)
    {
        putPreference("is_notification_permission_requested", isNotificationPermissionRequested);
    }

    public String getFirstReferrer()
    {
        // Seeds first_referrer with an empty string on the first read. This call also stores a
        // value once, inside getDeviceInfo.
        if (!getPreferences().contains("first_referrer"))
        {
            if ("1".equals(getShopId()))
            {
                putPreference("first_referrer", "");
            }
            else
            {
                putPreference("first_referrer", "");
            }
        }
        return prefs.getString("first_referrer", "");
    }

    public void setScoredBefore()
    {
        putPreference("isScoredBefore", true);
    }

    public String getFontFamily()
    {
        return prefs.getString("fontFamily", "IRANYekanMobileRegular.ttf");
    }

    public void setShopId(String shopId)
    {
        putPreference("shop_id", shopId);
    }

    public String getLocalizedFontFamily()
    {
        Context context = PlayerApp.getAppContext();
        String[] vFontFamilies = context.getResources().getStringArray(ArrayIds.vFontFamilies);
        String fontFamily = AppPreferences.getInstance().getFontFamily();
        int index = 0;
        // Finds the index of the stored font in vFontFamilies. If there is no match, index ends
        // equal to the array length.
        for (String vFont : vFontFamilies)
            if (vFont.equals(fontFamily)) break;
            else index++;
        String[] lFontFamilies = context.getResources().getStringArray(ArrayIds.lFontFamilies);
        // An unknown font falls back to the first entry. The two arrays are read as parallel, so a
        // stored font at index 2 yields lFontFamilies[2].
        if (index >= vFontFamilies.length)
            index = 0;
        fontFamily = lFontFamilies[index];
        return fontFamily;
    }

    public void setShowPublicNotifications(boolean isShowPublicNotifications)
    {
        putPreference("show_public_notifications", isShowPublicNotifications);
    }

    public int getFontSize()
    {
        return prefs.getInt("fontSize", 18);
    }

    public void setUpdateUrl(String updateUrl)
    {
        putPreference("isUpdateUrl", updateUrl);
    }

    public void setUseExternalMemory(boolean useExternalMemory)
    {
        putPreference("check_use_external_memory", useExternalMemory);
    }

    public boolean isUpdateRequired()
    {
        return prefs.getBoolean("isUpdateRequired", false);
    }

    public AppLanguage getAppLanguage()
    {
        // Derives the language once from the country and stores it. A later country change does
        // not change a language already stored.
        if (!prefs.contains("app_language"))
        { // تعیین زبان اپ بر اساس کشور
            AppLanguage appLanguage = AppLanguage.en;
            switch (getAppCountry())
            {
                case IR:
                case AF:
                    appLanguage = AppLanguage.fa;
                    break;
                case DZ:
                case BH:
                case EG:
                case IQ:
                case JO:
                case KW:
                case LB:
                case LY:
                case MA:
                case OM:
                case QA:
                case SA:
                case SD:
                case SY:
                case TN:
                case AE:
                case YE:
                    appLanguage = AppLanguage.ar;
                    break;
            }
            setAppLanguage(appLanguage);
        }
        // After setAppLanguage commits, the key exists, so the fa default is read only if the
        // stored key is missing.
        return AppLanguage.fromOrdinal(prefs.getInt("app_language", AppLanguage.fa.ordinal()));
    }

    public boolean isGlyphRendering()
    {
        return prefs.getBoolean("glyphRendering", false);
    }

    public int getNotificationLastId()
    {
        String id = UserSession.getUserId();
        // Per-user key. -1 means no id has been recorded for this user.
        return prefs.getInt("notificationLastId" + id, -1);
    }

    public int getServerLastVersion()
    {
        return prefs.getInt("server_last_version", 0);
    }

    public int getLastVersion()
    {
        return prefs.getInt("last_version", 0);
    }

    public int getShareCount()
    {
        return prefs.getInt("share_count", 0);
    }

    public Calendar getLastWhatsNewsDate()
    {
        long lastWhatsNewsDate = prefs.getLong("lastWhatsNewsDate", 0);
        // A stored 0, the default, returns null instead of a Calendar at the epoch.
        if (lastWhatsNewsDate == 0) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastWhatsNewsDate);
        return calendar;
    }

    public boolean isNightMode()
    {
        return prefs.getBoolean("nightMode", false);
    }

    public SharedPreferences getPreferences()
    {
        return prefs;
    }

    public String getShopId()
    {
        return prefs.getString("shop_id", "");
    }

    public boolean isShowPublicNotifications()
    {
        return prefs.getBoolean("show_public_notifications", true);
    }
}
