package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.PermissionRequestPop;
import com.bralerix.inputmethod.keyboard.pop.PopData;

public class PermissionUtils {

    /**
     * True when the permission is granted to this app. A null context counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * Like hasPermission, but a permission whose app-op the user turned off also counts as not
     * granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * True when the manifest of this app requests the permission.
     */
    public static boolean isDeclared(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // treated as not declared
        }
        return false;
    }

    /**
     * True when the permission has to be asked for at runtime: Android M and later, and a
     * dangerous permission. An unknown permission counts as not required.
     */
    public static boolean requiresPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the keyboard permission pop with the rationale content and title; its positive button
     * starts the system request.
     */
    public static void requestPermissions(String[] permissions, String content, String title) {
        PopData data = new PopData();
        data.put(0, permissions);
        data.put(1, content);
        data.put(2, title);
        KeyboardPopManager.getInstance().showPop(PermissionRequestPop.class, data);
    }
}
