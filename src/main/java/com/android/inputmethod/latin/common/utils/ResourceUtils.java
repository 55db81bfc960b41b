package com.android.inputmethod.latin.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Resource look-ups for keyboard sizes and activity labels.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The width the keyboard can use: the full display width in pixels.
     */
    public static int getAvailableWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /**
     * The string resource id of the activity's label as declared in the manifest, falling back
     * to the application's label; 0 when neither is found.
     */
    public static int getResourceId(final Context context, final Class<?> activityClass) {
        final PackageManager pm = context.getPackageManager();
        try {
            final ActivityInfo info = pm.getActivityInfo(
                    new ComponentName(context, activityClass), 0);
            if (info.labelRes != 0) {
                return info.labelRes;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the application label
        }
        return context.getApplicationInfo().labelRes;
    }
}
