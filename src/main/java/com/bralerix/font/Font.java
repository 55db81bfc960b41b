package com.bralerix.font;

import android.content.Context;
import android.graphics.Typeface;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.Theme;

/**
 * The keyboard font chosen by the user, and its saved settings. The settings are stored through
 * the font module's keys (com.bralerix.modularization.Font).
 */
public class Font {

    private static Typeface fontType;

    /**
     * Uses the typeface for the keyboard and drops a font brought by the current theme.
     */
    public static void setFontType(Typeface typeface) {
        fontType = typeface;
        if (Theme.isSupport()) {
            Theme.getInstance().setThemeFontType(null);
        }
        ThemeManager.getInstance().notifyFontChanged();
    }

    /**
     * Uses the typeface for the keyboard and keeps a font brought by the current theme.
     */
    public static void setFontTypeWithoutChangeThemeFont(Typeface typeface) {
        fontType = typeface;
        ThemeManager.getInstance().notifyFontChanged();
    }

    /** The typeface set for the keyboard, or null. */
    public static Typeface getFontType() {
        return fontType;
    }

    /**
     * True while the current theme brings its own font.
     */
    public static boolean isUsingThemeFont() {
        return Theme.isSupport() && Theme.getInstance().getThemeFontType() != null;
    }

    public static void writeFontSettingID(Context context, int index) {
        com.bralerix.modularization.Font.writeFontSettingID(context, index);
    }

    public static void writeFontSettingName(Context context, String name) {
        com.bralerix.modularization.Font.writeFontSettingName(context, name);
    }

    public static String readFontSettingName(Context context, String defValue) {
        return com.bralerix.modularization.Font.readFontSettingName(context, defValue);
    }

    public static void writeFontSettingPackageName(Context context, String packageName) {
        com.bralerix.modularization.Font.writeFontSettingPackageName(context, packageName);
    }

    public static String readFontSettingPackageName(Context context, String defValue) {
        return com.bralerix.modularization.Font.readFontSettingPackageName(context, defValue);
    }

    public static void writeFontSettingPath(Context context, String path) {
        com.bralerix.modularization.Font.writeFontSettingPath(context, path);
    }

    public static String readFontSettingPath(Context context, String defValue) {
        return com.bralerix.modularization.Font.readFontSettingPath(context, defValue);
    }

    public static void writeFontSettingWithCustomTheme(Context context, boolean value) {
        com.bralerix.modularization.Font.writeFontSettingWithCustomTheme(context, value);
    }

    public static void writeFontSettingWithApkTheme(Context context, boolean value) {
        com.bralerix.modularization.Font.writeFontSettingWithApkTheme(context, value);
    }
}
