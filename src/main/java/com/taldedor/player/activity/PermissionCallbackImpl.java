/*
 * Handles the result of the notification permission request: if a grant arrives while
 * POST_NOTIFICATIONS is still not held, it asks again through ActivityCompat with request code
 * 100001; a denial is recorded in preferences.
 */
package com.taldedor.player.activity;

import androidx.core.app.ActivityCompat;

import com.taldedor.player.AppPreferences;

import app.util.PermissionHelper;

import java.util.List;

class PermissionCallbackImpl implements PermissionHelper.PermissionCallback {
    /**
     * Host activity for the repeated request.
     */
    final HomeActivity activity;

    PermissionCallbackImpl(HomeActivity a) {
        activity = a;
    }

    @Override
    public void onPermissionsGranted(List grantedPermissions) {
        if (!PermissionHelper.hasPermission("android.permission.POST_NOTIFICATIONS")) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100001);
        }
    }

    @Override
    public void onPermissionsDenied(List deniedPermissions) {
        AppPreferences.getInstance().setNotificationPermissionRequested(true);
    }
}
