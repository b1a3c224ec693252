/*
 * Base activity for the player screens. It reapplies the saved app language on create, resume and
 * configuration change, handles the shared back, home and profile buttons, and passes permission
 * results on to PermissionHelper. It also offers helpers for colors, dp conversion, drawable
 * tinting and a connection-error dialog. Subclasses register themselves as click listener and pass
 * views they don't handle up to onClick here. They must call super.onCreate before setContentView,
 * because the title feature is requested there.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.dialog.MessageDialog;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.PermissionHelper;
import app.util.UserSession;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AvaaActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Kept between calls, so a dialog that is already on screen is shown again instead of being
     * stacked under a new one.
     */
    private MessageDialog dialog;

    /**
     * Runs on every resume with no loading indicator; both callbacks ignore the outcome.
     */
    private void fetchConfig() {
        ApiRequests.fetchViewerConfig(null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {}

            @Override
            public void onError(int errorCode, String errorMessage) {}
        });
    }

    /**
     * Builds a Locale from the constant name of the stored language enum. It installs that Locale
     * as the default and in the resources of both the given context and the application context,
     * so strings loaded through either follow the chosen language.
     */
    public static void applyLocale(Context context) {
        String lang = AppPreferences.getInstance().getAppLanguage().name();
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(config, metrics);
        PlayerApp.getAppContext().getResources().updateConfiguration(config, metrics);
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    public int colorOf(int resourceId) {
        return ContextCompat.getColor(this, resourceId);
    }

    public void showConnectionError()
    {
        // A new dialog is built only when none exists or the previous one is hidden; otherwise the
        // existing one is shown again.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new MessageDialog(this, getString(StringResourceIds.public_err_connection));
            dialog.addButton(
                    DialogInterface.BUTTON_POSITIVE,
                    StringResourceIds.player_lbl_enabale_gprs,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Opens the wireless settings and closes the dialog only when mobile
                            // data could not be switched on directly; when it could, the dialog
                            // stays open.
                            if (!NetworkUtils.setMobileDataEnabled(true)) {
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    }
            );
            dialog.addButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    StringResourceIds.player_lbl_wifi,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
            );
        }
        dialog.show();
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public int dpToPx(float dp)
    {
        return DisplayUtils.convertDpToPx(this, dp);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btnBack) {
            finish();
        } else if (view.getId() == ViewIds.btnHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP returns to a home screen already in the back stack and finishes the
            // screens above it, instead of adding another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view.getId() == ViewIds.btnProfile) {
            if (UserSession.isLoggedOut()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring back the device locale, so the app language is applied
        // again after each one.
        refreshLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any content view is set, which is why subclasses call
        // super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        refreshLocale();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> deniedPermissions = new ArrayList<>();
        List<String> grantedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[i]);
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            }
        }
        // Listeners are told only when every permission got the same answer; mixed results notify
        // neither. An empty result array, as when the request is interrupted, gives 0 == 0 for
        // both checks, so both notifications fire.
        if (grantedPermissions.size() == permissions.length) {
            PermissionHelper.notifyPermissionsGranted(permissions);
        }
        if (deniedPermissions.size() == permissions.length) {
            PermissionHelper.notifyPermissionsDenied(permissions);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshLocale();
        fetchConfig();
    }

    public void refreshLocale() {
        applyLocale(this);
    }

    public void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
                // color is a color resource id, which colorOf resolves before tinting.
                DrawableCompat.setTint(drawable, colorOf(color));
            }
        }
    }
}
