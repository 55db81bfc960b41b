package com.bralerix.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named boolean switches kept in their own preferences file. A switch that was never stored reads
 * as the caller's default, so it only overrides normal behaviour once it has been set.
 */
public class FlagUtils {
    private static final String PREFS_NAME = "flags";

    public static boolean getBoolean(Context context, String name, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(name, defValue);
    }

    public static boolean isFlagSet(Context context, String name, boolean defValue) {
        return getBoolean(context, name, defValue);
    }
}
