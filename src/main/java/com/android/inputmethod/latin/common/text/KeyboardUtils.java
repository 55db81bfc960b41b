package com.android.inputmethod.latin.common.text;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Code point and key text helpers.
 */
public final class KeyboardUtils {
    /**
     * Key text in code point notation: comma-separated hex code points, optionally followed by
     * "|" and a fallback, e.g. "1F468,200D,1F469" or "1F3F3|flag".
     */
    private static final Pattern CODE_POINT_NOTATION =
            Pattern.compile("[0-9A-Fa-f]{2,6}(,[0-9A-Fa-f]{2,6})*(\\|.*)?");

    private KeyboardUtils() {
    }

    public static String codeToString(final int code) {
        return new String(Character.toChars(code));
    }

    /**
     * The text a key code types; "" for codes that are not code points (negative key codes).
     */
    public static String toText(final int code) {
        if (!Character.isValidCodePoint(code)) {
            return "";
        }
        return codeToString(code);
    }

    public static int[] toCodePoints(final String text) {
        final int length = text.length();
        final int[] codePoints = new int[Character.codePointCount(text, 0, length)];
        int destIndex = 0;
        for (int index = 0; index < length; index = text.offsetByCodePoints(index, 1)) {
            codePoints[destIndex++] = text.codePointAt(index);
        }
        return codePoints;
    }

    public static String capitalizeFirstCodePoint(final String text, final Locale locale) {
        if (text == null || text.length() <= 1) {
            return text == null ? null : text.toUpperCase(locale);
        }
        final int cutoff = text.offsetByCodePoints(0, 1);
        return text.substring(0, cutoff).toUpperCase(locale) + text.substring(cutoff);
    }

    /**
     * Number of whitespace chars at the end of the text.
     */
    public static int getTrailingWhitespaceLength(final CharSequence text) {
        int count = 0;
        for (int i = text.length() - 1; i >= 0 && Character.isWhitespace(text.charAt(i)); i--) {
            count++;
        }
        return count;
    }

    /**
     * Compares the code points of text[start, end) with the start of codePoints and returns how
     * many leading code points agree, comparing case-insensitively when ignoreCase is set.
     */
    public static int matchesCodePoints(final int[] codePoints, final String text, final int start,
            final int end, final boolean ignoreCase) {
        int matched = 0;
        for (int index = start; index < end && matched < codePoints.length;
                index = text.offsetByCodePoints(index, 1)) {
            final int textCodePoint = text.codePointAt(index);
            final int typed = codePoints[matched];
            final boolean same = ignoreCase
                    ? Character.toLowerCase(textCodePoint) == Character.toLowerCase(typed)
                    : textCodePoint == typed;
            if (!same) {
                break;
            }
            matched++;
        }
        return matched;
    }

    public static boolean isCodePoint(final String text) {
        return text != null && CODE_POINT_NOTATION.matcher(text).matches();
    }

    /**
     * Parses a saved key list (a JSON array of code points and texts). An empty string gives an
     * empty list and unreadable text gives null.
     */
    public static List<Object> parseCodePointList(final String saved) {
        if (saved == null || saved.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return fromJson(new JSONArray(saved));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Like parseCodePointList, but unreadable text gives an empty list.
     */
    public static List<Object> toObjectList(final String saved) {
        final List<Object> list = parseCodePointList(saved);
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Saves code points (Integer) and texts (String) as a JSON array; other items are dropped.
     */
    public static String joinCodePoints(final List<Object> keys) {
        final JSONArray array = new JSONArray();
        for (Object key : keys) {
            if (key instanceof Integer || key instanceof String) {
                array.put(key);
            }
        }
        return array.toString();
    }

    public static String joinKeys(final List<Object> keys) {
        return joinCodePoints(keys);
    }

    private static List<Object> fromJson(final JSONArray array) throws JSONException {
        final List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            final Object item = array.get(i);
            if (item instanceof Number) {
                list.add(((Number) item).intValue());
            } else if (item instanceof String) {
                list.add(item);
            }
        }
        return list;
    }
}
