package com.android.inputmethod.latin.common.utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Turns locale strings such as "en", "en_US" or "sr_RS_Latn" into Locale objects.
 */
public final class LocaleUtils {
    private static final HashMap<String, Locale> LOCALE_CACHE = new HashMap<>();

    private LocaleUtils() {
    }

    /**
     * Splits on "_" into language, country and variant; anything after the third part stays in
     * the variant. Results are cached per string. A null string gives null.
     */
    public static Locale parseLocale(final String localeString) {
        if (localeString == null) {
            return null;
        }
        synchronized (LOCALE_CACHE) {
            Locale locale = LOCALE_CACHE.get(localeString);
            if (locale != null) {
                return locale;
            }
            final String[] parts = localeString.split("_", 3);
            if (parts.length == 1) {
                locale = new Locale(parts[0]);
            } else if (parts.length == 2) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(parts[0], parts[1], parts[2]);
            }
            LOCALE_CACHE.put(localeString, locale);
            return locale;
        }
    }
}
