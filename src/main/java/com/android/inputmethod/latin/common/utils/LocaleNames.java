package com.android.inputmethod.latin.common.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Names and classes of keyboard locales. Besides real languages the keyboard uses the pseudo
 * languages "emoji", "symbol" and "numeric" for its non-text layouts.
 */
public final class LocaleNames {
    private static final String LANGUAGE_EMOJI = "emoji";
    private static final String LANGUAGE_SYMBOL = "symbol";
    private static final String LANGUAGE_NUMERIC = "numeric";

    /** Languages typed through their own composers, without word dictionaries. */
    private static final String[] LIMITED_LANGUAGES = {"zh", "ja", "ko"};
    /** ISO 3166 user-assigned code for an unknown region. */
    private static final String LIMITED_COUNTRY = "ZZ";

    private LocaleNames() {
    }

    /**
     * Engine config key of an engine name: 9 for "DLEngine", 1 for "KikaEngine", otherwise 0.
     */
    public static int toEngineType(final String engineTypeName) {
        if ("DLEngine".equals(engineTypeName)) {
            return 9;
        }
        if ("KikaEngine".equals(engineTypeName)) {
            return 1;
        }
        return 0;
    }

    public static Locale toLocale(final String localeString) {
        return LocaleUtils.parseLocale(localeString);
    }

    /**
     * The locale's string form, e.g. "ko_KR". The root locale stands for the system language, so
     * it gives the resources' current locale. Null gives null.
     */
    public static String getLocaleName(final Resources res, final Locale locale) {
        if (locale == null) {
            return null;
        }
        if (TextUtils.isEmpty(locale.getLanguage()) && res != null) {
            return res.getConfiguration().locale.toString();
        }
        return locale.toString();
    }

    public static boolean isEmojiLocale(final Locale locale) {
        return locale != null && LANGUAGE_EMOJI.equals(locale.getLanguage());
    }

    public static boolean isSymbolLocale(final Locale locale) {
        return locale != null && LANGUAGE_SYMBOL.equals(locale.getLanguage());
    }

    public static boolean isNumericLocale(final Locale locale) {
        return locale != null && LANGUAGE_NUMERIC.equals(locale.getLanguage());
    }

    /**
     * Layout-only locales (emoji, symbol, numeric) and the root locale have no dictionaries.
     */
    public static boolean isLimitedLocale(final Locale locale) {
        return locale == null || TextUtils.isEmpty(locale.getLanguage()) || isEmojiLocale(locale)
                || isSymbolLocale(locale) || isNumericLocale(locale);
    }

    public static boolean isLimitedLanguage(final Locale locale) {
        if (locale == null) {
            return false;
        }
        for (String language : LIMITED_LANGUAGES) {
            if (language.equals(locale.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLimitedCountry(final Locale locale) {
        return locale != null && LIMITED_COUNTRY.equalsIgnoreCase(locale.getCountry());
    }
}
