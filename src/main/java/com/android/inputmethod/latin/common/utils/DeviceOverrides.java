package com.android.inputmethod.latin.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

/**
 * Per-device values from string-array resources. Each array item is "CONDITION,VALUE", where
 * CONDITION is ":"-joined "KEY=regex" tests on Build fields (e.g. "MANUFACTURER=samsung:MODEL=SM-.*")
 * and an empty CONDITION marks the default item. The first item whose tests all match wins.
 */
public final class DeviceOverrides {
    /** Display ratio (long side / short side) up to which a display counts as compact. */
    private static final float COMPACT_DISPLAY_MAX_RATIO = 1.8f;

    /** Resolved values, by resource entry name. */
    public static final HashMap<String, String> deviceOverrideMap = new HashMap<>();

    /** Build fields the conditions may test, as key, value pairs. */
    public static final String[] buildKeysAndValues = {
            "HARDWARE", Build.HARDWARE,
            "MODEL", Build.MODEL,
            "BRAND", Build.BRAND,
            "MANUFACTURER", Build.MANUFACTURER,
            "DEVICE", Build.DEVICE,
            "PRODUCT", Build.PRODUCT,
            "SDK_INT", String.valueOf(Build.VERSION.SDK_INT),
    };
    public static final HashMap<String, String> buildKeyValues = new HashMap<>();
    public static final String buildKeyValuesDebugString;

    static {
        final StringBuilder debug = new StringBuilder();
        for (int i = 0; i + 1 < buildKeysAndValues.length; i += 2) {
            final String key = buildKeysAndValues[i];
            final String value = buildKeysAndValues[i + 1] == null ? "" : buildKeysAndValues[i + 1];
            buildKeyValues.put(key, value);
            if (debug.length() > 0) {
                debug.append(':');
            }
            debug.append(key).append('=').append(value);
        }
        buildKeyValuesDebugString = debug.toString();
    }

    private DeviceOverrides() {
    }

    /**
     * The value of the first matching item of the array, the default item's value when none
     * matches, or "" when the array has neither. Results are cached per array.
     */
    public static String getDeviceOverrideValue(final Resources res, final int overrideResId) {
        final String key = getKey(res, overrideResId);
        synchronized (deviceOverrideMap) {
            final String cached = deviceOverrideMap.get(key);
            if (cached != null) {
                return cached;
            }
            final String value = findValue(res.getStringArray(overrideResId));
            deviceOverrideMap.put(key, value);
            return value;
        }
    }

    private static String getKey(final Resources res, final int resId) {
        try {
            return res.getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(resId);
        }
    }

    private static String findValue(final String[] items) {
        String defaultValue = "";
        if (items == null) {
            return defaultValue;
        }
        for (String item : items) {
            final int comma = item.lastIndexOf(',');
            if (comma < 0) {
                continue;
            }
            final String condition = item.substring(0, comma).trim();
            final String value = item.substring(comma + 1).trim();
            if (condition.isEmpty()) {
                defaultValue = value;
            } else if (matches(condition)) {
                return value;
            }
        }
        return defaultValue;
    }

    private static boolean matches(final String condition) {
        for (String test : condition.split(":")) {
            final int equal = test.indexOf('=');
            if (equal <= 0) {
                return false;
            }
            final String actual = buildKeyValues.get(test.substring(0, equal).trim());
            if (actual == null) {
                return false;
            }
            try {
                if (!actual.matches(test.substring(equal + 1).trim())) {
                    return false;
                }
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for displays no longer than 1.8 times their width, i.e. not the tall 18:9 and longer
     * screens.
     */
    public static boolean isCompactDisplay(final Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        final int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        if (shortSide <= 0) {
            return true;
        }
        return (float) longSide / shortSide <= COMPACT_DISPLAY_MAX_RATIO;
    }

    /**
     * The size of the keyboard along the display's width, which it spans in full.
     */
    public static int getBaseSize(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /**
     * The keyboard's base size for the normal (not one-handed) mode: the full base size.
     */
    public static int getBaseHeight(final Resources res) {
        return getBaseSize(res);
    }
}
