/*
 * Wraps Android runtime permission checks and requests. requestPermissions sorts each requested
 * permission into held, denied without asking, or to ask, and reports the first two through a
 * shared static callback. It then shows a rationale dialog whose dismissal sends the system
 * request with code 100. notifyPermissionsGranted and notifyPermissionsDenied deliver later
 * results to the same callback, so whichever callback the latest requestPermissions call stored
 * receives them.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DetailDialog;
import app.res.DrawableIds;
import app.res.StringResourceIds;

public abstract class PermissionHelper
{
    public interface PermissionCallback
    {
        void onPermissionsGranted(List<String> permissions);
        void onPermissionsDenied(List<String> permissions);
    }

    /**
     * Shared by all requests: each requestPermissions call replaces it, even when null is passed.
     */
    public static PermissionCallback callback;

    public static boolean hasPermission(String permission)
    {
        // Single-permission form of checkPermissions.
        return checkPermissions(new String[]{permission})[0];
    }

    /**
     * Entry i tells whether permissions[i] is granted to the app context; an empty array gives an
     * empty result.
     */
    public static boolean[] checkPermissions(String[] permissions)
    {
        boolean[] hasPermissions = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++)
        {
            boolean granted =
                ContextCompat.checkSelfPermission(PlayerApp.getAppContext(), permissions[i])
                    == PackageManager.PERMISSION_GRANTED;
            hasPermissions[i] = granted;
        }
        return hasPermissions;
    }

    public static void requestPermissions(Activity activity, List<PermissionRequest> permissionsNames,
                                          PermissionCallback permissionCallback)
    {
        callback = permissionCallback;
        ArrayList<String> permissionList = new ArrayList<>();
        // An empty list or a null callback skips all reporting, though the static callback has
        // already been overwritten.
        if (permissionsNames != null && permissionsNames.size() > 0 && permissionCallback != null)
        {
            List<String> deniedPermissions = new ArrayList<>();
            List<String> hasPermissions = new ArrayList<>();
            String permissionDesc = "";
            for (int i = 0; i < permissionsNames.size(); i++)
            {
                if (ContextCompat.checkSelfPermission(PlayerApp.getAppContext(),
                   permissionsNames.get(i).getPermission()) ==
                    PackageManager.PERMISSION_GRANTED)
                {
                    hasPermissions.add(permissionsNames.get(i).getPermission());
                }
                else
                {
                    SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
                    // A missing permission is asked for when it is required, when it has not been
                    // asked before (the flag defaults to true), or when the system advises a
                    // rationale. Otherwise it is reported as denied without asking.
                    if (permissionsNames.get(i).isRequired() ||
                        (prefs.getBoolean("is_first_request_" + permissionsNames.get(i).getPermission(), true) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                permissionsNames.get(i).getPermission())))
                    {
                        // Only optional permissions clear their first-request flag; required ones
                        // pass the first test anyway and are asked every time.
                        if (!permissionsNames.get(i).isRequired())
                        {
                            prefs.edit().putBoolean("is_first_request_" + permissionsNames.get(i).getPermission(), false).apply();
                        }
                        permissionList.add(permissionsNames.get(i).getPermission());
                        // The separator goes only between descriptions. Permissions outside the
                        // switch add no text but are still requested.
                        if (!StringUtils.isEmpty(permissionDesc))
                        {
                            permissionDesc += " \u0648\n";
                        }
                        switch (permissionsNames.get(i).getPermission())
                        {
                            case Manifest.permission.POST_NOTIFICATIONS:
                                permissionDesc += activity.getString(StringResourceIds.content_notification_permission);
                                break;
                            case Manifest.permission.RECEIVE_SMS:
                                permissionDesc += activity.getString(StringResourceIds.content_receive_sms_permission_name);
                                break;
                            case Manifest.permission.READ_PHONE_STATE:
                                permissionDesc += activity.getString(StringResourceIds.content_phone_state_permission_name);
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                permissionDesc += activity.getString(StringResourceIds.content_external_storage_permissionـname);
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                permissionDesc += activity.getString(StringResourceIds.content_receive_record_voice_permission_name);
                                break;
                            default:
                                break;
                        }
                    }
                    else
                    {
                        deniedPermissions.add(permissionsNames.get(i).getPermission());
                    }
                }
            }

            // The granted callback fires only when every requested permission is already held. For
            // example, with 3 requested, 2 held and 1 to ask, nothing is reported as granted yet.
            if (hasPermissions.size() == permissionsNames.size())
            {
                callback.onPermissionsGranted(hasPermissions);
            }

            // Denied ones are reported at once, even while others still go to the dialog.
            if (deniedPermissions.size() > 0)
            {
                callback.onPermissionsDenied(deniedPermissions);
            }

            if (permissionList.size() > 0)
            {
                // The system request is sent only after the rationale dialog is dismissed, however
                // it is closed.
                showRationaleDialog(activity, permissionDesc,
                        di -> requestPermissionsAfterDialog(permissionList,
                                activity, di));
            }
        }
    }

    /**
     * Checks whether the app's manifest requests the permission; a failed package lookup gives
     * false.
     */
    public static boolean isPermissionDeclared(String permission)
    {
        Context context = PlayerApp.getAppContext();
        PackageManager pm = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            for (String p : packageInfo.requestedPermissions)
            {
                if (p.equals(permission))
                {
                    return true;
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Copies the array into a list and hands it to the callback stored by the last
     * requestPermissions call.
     */
    public static void notifyPermissionsDenied(String[] permissions)
    {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
        {
            deniedPermissions.add(permissions[i]);
        }

        callback.onPermissionsDenied(deniedPermissions);
    }

    private static void requestPermissionsAfterDialog(ArrayList<String> permissions,
                                                      Activity activity, DialogInterface di)
    {
        String permissionArray[] = new String[permissions.size()];
        permissions.toArray(permissionArray);
        // Request code 100 identifies this request in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissionArray,
                100);
    }

    /**
     * Builds the message by placing the joined descriptions between fixed prefix and suffix text,
     * then shows it in a DetailDialog with the given dismiss listener.
     */
    public static void showRationaleDialog(Activity activity, String permissionDesc,
                                           DialogInterface.OnDismissListener listener)
    {
        String msg = "\u0644\u0637\u0641\u0627 " + permissionDesc
                + " \u0631\u0627 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u062f\u0647\u06cc\u062f.";
        DetailDialog dialog = new DetailDialog(activity);
        dialog.setTitle(activity.getString(StringResourceIds.permission_dialog_title));
        dialog.setIconResource(DrawableIds.ic_info_about);
        dialog.setText(msg);
        dialog.create();
        dialog.show();
        dialog.setConfirmText("\u062a\u0627\u06cc\u06cc\u062f");
        dialog.setOnDismissListener(listener);
    }

    /**
     * Same as notifyPermissionsDenied, but reports the list as granted.
     */
    public static void notifyPermissionsGranted(String[] permissions)
    {
        List<String> grantedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
        {
            grantedPermissions.add(permissions[i]);
        }

        callback.onPermissionsGranted(grantedPermissions);
    }
}
