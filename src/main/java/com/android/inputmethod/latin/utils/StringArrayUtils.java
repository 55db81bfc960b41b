package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

/**
 * Joins string arrays into the single preference strings they are stored as.
 */
public final class StringArrayUtils {
    private static final String SEPARATOR = ";";

    private StringArrayUtils() {
    }

    /**
     * The items joined with ";"; null gives "".
     */
    public static String join(final String[] items) {
        if (items == null) {
            return "";
        }
        return TextUtils.join(SEPARATOR, items);
    }
}
