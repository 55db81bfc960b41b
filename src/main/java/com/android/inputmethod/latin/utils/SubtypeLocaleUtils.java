package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import com.android.inputmethod.latin.common.utils.LocaleUtils;
import com.bralerix.dictdownload.KeyboardSubtype;

import java.util.HashMap;
import java.util.Locale;

/**
 * Display names of keyboard subtypes and the keyboard layouts their locale and extra values
 * select. Names are given in the subtype's own language, as the spacebar shows them: the full name
 * ("English (United States)"), the middle name ("English") and the short name ("EN"). The
 * "zz" locale is the no-language (alphabet only) subtype.
 */
public final class SubtypeLocaleUtils {
    private static final String NO_LANGUAGE = "zz";
    private static final String EXTRA_KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";

    /** Keyboard layout name to the name shown for it, e.g. "qwerty" to "QWERTY". */
    private static final HashMap<String, String> LAYOUT_DISPLAY_NAMES = new HashMap<>();

    static {
        LAYOUT_DISPLAY_NAMES.put("qwerty", "QWERTY");
        LAYOUT_DISPLAY_NAMES.put("qwertz", "QWERTZ");
        LAYOUT_DISPLAY_NAMES.put("azerty", "AZERTY");
        LAYOUT_DISPLAY_NAMES.put("dvorak", "Dvorak");
        LAYOUT_DISPLAY_NAMES.put("colemak", "Colemak");
        LAYOUT_DISPLAY_NAMES.put("pcqwerty", "PC");
    }

    private SubtypeLocaleUtils() {
    }

    /** The name shown for a keyboard layout, null for an unknown layout. */
    public static String getKeyboardLayoutDisplayName(final String keyboardLayout) {
        return LAYOUT_DISPLAY_NAMES.get(keyboardLayout);
    }

    /**
     * The keyboard layout named by the "KeyboardLayoutSet=" entry of a "locale:extraValue" key,
     * e.g. "qwertz" for "de:KeyboardLayoutSet=qwertz,AsciiCapable"; null when it names none.
     */
    public static String getKeyboardLayoutSetName(final String localeAndExtraValue) {
        final String extraValue = localeAndExtraValue.substring(localeAndExtraValue.indexOf(':') + 1);
        for (String assignment : extraValue.split(",")) {
            final String[] keyValue = assignment.split("=");
            if (keyValue.length > 1 && EXTRA_KEYBOARD_LAYOUT_SET.equals(keyValue[0])) {
                return keyValue[1];
            }
        }
        return null;
    }

    /**
     * The display name of a locale string in its own language, e.g. "Deutsch (Deutschland)" for
     * "de_DE"; "" for the no-language "zz" locale and null for an empty string.
     */
    public static String getSubtypeLocaleDisplayName(final String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return null;
        }
        if (NO_LANGUAGE.equals(localeString)) {
            return "";
        }
        final Locale locale = LocaleUtils.parseLocale(localeString);
        return capitalize(locale.getDisplayName(locale), locale);
    }

    /**
     * The full name, e.g. "English (United States)"; with withLayout the layout is added, e.g.
     * "English (United States) (QWERTY)". "" for the no-language and empty locales.
     */
    public static String getFullDisplayName(final KeyboardSubtype subtype, final boolean withLayout) {
        final String localeName = getSubtypeLocaleDisplayName(subtype.getLocaleString());
        if (TextUtils.isEmpty(localeName)) {
            return "";
        }
        final String layoutName = subtype.getKeyboardType();
        if (withLayout && !TextUtils.isEmpty(layoutName)) {
            return localeName + " (" + layoutName + ")";
        }
        return localeName;
    }

    /**
     * The language alone, e.g. "English"; for the no-language locale the layout name, e.g.
     * "QWERTY". "" for an empty locale.
     */
    public static String getMiddleDisplayName(final KeyboardSubtype subtype) {
        final String localeString = subtype.getLocaleString();
        if (TextUtils.isEmpty(localeString)) {
            return "";
        }
        if (NO_LANGUAGE.equals(localeString)) {
            return subtype.getKeyboardType();
        }
        final Locale locale = LocaleUtils.parseLocale(localeString);
        return capitalize(locale.getDisplayLanguage(locale), locale);
    }

    /** The language code in capitals, e.g. "EN"; "" for the no-language and empty locales. */
    public static String getShortDisplayName(final KeyboardSubtype subtype) {
        final String localeString = subtype.getLocaleString();
        if (TextUtils.isEmpty(localeString) || NO_LANGUAGE.equals(localeString)) {
            return "";
        }
        final Locale locale = LocaleUtils.parseLocale(localeString);
        return locale.getLanguage().toUpperCase(locale);
    }

    private static String capitalize(final String text, final Locale locale) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }
}
