/*
 * Static helpers that check and request runtime permissions. Every check goes through
 * hasPermission, which treats anything below Android M as granted because those versions grant
 * permissions at install time. requestPermission sends the request through a Fragment or an
 * Activity, and checkPermissionFromResult reads the grant array returned for such a request.
 */
package com.pelvito.core.core.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class HelpersPermisos {

    /**
     * Either fine or coarse location is enough.
     */
    public static boolean canAccessLocation(Context context) {
        return (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public static boolean canAccessCamera(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * API 28 and up checks USE_BIOMETRIC, API 23 to 27 checks USE_FINGERPRINT, and older versions
     * always return false.
     */
    public static boolean canAccessBiometrics(Context context) {
        return Build.VERSION.SDK_INT >= 28
                ? hasPermission(context, Manifest.permission.USE_BIOMETRIC)
                : Build.VERSION.SDK_INT >= 23
                ? hasPermission(context, Manifest.permission.USE_FINGERPRINT)
                : false;
    }

    /**
     * Below Android 13 posting notifications needs no runtime permission, so true is returned.
     */
    public static boolean canAccessNotification(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                hasPermission(context, Manifest.permission.POST_NOTIFICATIONS) :
                true;

    }

    public static boolean canAccessAccount(Context context) {
        return hasPermission(context, Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean canReadContacts(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean canWriteContacts(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean checkPermissionFromResult(int[] grantResults) {
        boolean grantedResult = grantResults.length > 0;
        // Stops at the first denied result. An empty array, from an interrupted request, yields
        // false.
        for (int i = 0; i < grantResults.length && grantedResult; ++i) {
            grantedResult = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }

        return grantedResult;
    }

    private static boolean hasPermission(Context context, String permission) {
        // Check if is Android 6.0 or higher and check if permission is granted
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * A Fragment makes the request itself, so the result goes back to that fragment; any other
     * caller is cast to Activity, and a non-Activity throws ClassCastException.
     */
    public static void requestPermission(Object callerObject, String[] permissions, int requestCode) {
        if (callerObject instanceof Fragment) {
            ((Fragment) callerObject).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) callerObject, permissions, requestCode);
        }
    }
}
