package com.android.inputmethod.latin;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Key codes, touch coordinates and emoji drawable names.
 * <p>
 * Emoji drawables are named {@code emoji_<style>_<hex>[_<hex>...]}: the style in lower case with
 * anything other than letters and digits turned into '_', then the emoji's code points in lower
 * case hex, without variation selectors. For example style "Default" and U+1F600 give
 * {@code emoji_default_1f600}.
 */
public final class CharUtils {

    private static final int VARIATION_SELECTOR_15 = 0xFE0E;
    private static final int VARIATION_SELECTOR_16 = 0xFE0F;

    private CharUtils() {
    }

    /**
     * True for a real coordinate. Negative values mark events without a touch point.
     */
    public static boolean isValidCode(int coordinate) {
        return coordinate >= 0;
    }

    /**
     * A readable name for a key code, used as the style name of function keys.
     */
    public static String getCodeName(int code) {
        switch (code) {
            case -1:
                return "shift";
            case -2:
                return "capslock";
            case -3:
                return "symbol";
            case -4:
                return "text";
            case -5:
                return "delete";
            case -6:
                return "settings";
            case -7:
                return "shortcut";
            case -8:
                return "actionNext";
            case -9:
                return "actionPrevious";
            case -10:
                return "languageSwitch";
            case -11:
                return "emoji";
            case -12:
                return "shiftEnter";
            case 9:
                return "tab";
            case 10:
                return "enter";
            case 32:
                return "space";
            default:
                if (code < 0) {
                    return "code" + code;
                }
                if (code < 32) {
                    return String.format(Locale.ROOT, "\\u%02X", code);
                }
                if (code < 0x10000) {
                    return new String(Character.toChars(code));
                }
                return String.format(Locale.ROOT, "\\U%05X", code);
        }
    }

    /**
     * The name prefix of the drawables of an emoji style, for example {@code emoji_default}.
     * The label does not change it.
     */
    public static String getEmojiStylePrefix(String label, String style) {
        String name = TextUtils.isEmpty(style) ? "default" : style.toLowerCase(Locale.ROOT);
        return "emoji_" + name.replaceAll("[^a-z0-9]+", "_");
    }

    /**
     * The drawable name of an emoji given as text. When the text has fewer than
     * {@code minCodePoints} code points (or is empty), {@code code} is used instead.
     */
    public static String getEmojiDrawableName(String text, String style, int code, int minCodePoints) {
        String hex = toHexName(text);
        if (hex.isEmpty() || text.codePointCount(0, text.length()) < minCodePoints) {
            hex = Integer.toHexString(code);
        }
        return getEmojiStylePrefix(null, style) + "_" + hex;
    }

    public static String resourceNameForCode(int code, String style) {
        return getEmojiStylePrefix(null, style) + "_" + Integer.toHexString(code);
    }

    /**
     * @param hex a code point in hex, such as "1F600"
     */
    public static String resourceNameForHex(String hex, String style) {
        return getEmojiStylePrefix(null, style) + "_" + hex.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * @param text the emoji's characters
     */
    public static String resourceNameForText(String text, String style) {
        return getEmojiStylePrefix(null, style) + "_" + toHexName(text);
    }

    private static String toHexName(String text) {
        StringBuilder name = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == VARIATION_SELECTOR_15 || codePoint == VARIATION_SELECTOR_16) {
                continue;
            }
            if (name.length() > 0) {
                name.append('_');
            }
            name.append(Integer.toHexString(codePoint));
        }
        return name.toString();
    }
}
