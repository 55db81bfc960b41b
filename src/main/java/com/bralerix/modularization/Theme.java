package com.bralerix.modularization;

import android.graphics.Typeface;

/**
 * Theme module: holds the font that the current keyboard theme brings, or null when it brings
 * none.
 */
public class Theme extends ModuleBase {

    public static String MODULE_NAME = "Theme";

    private static final Theme INSTANCE = new Theme();

    private volatile Typeface themeFontType;

    private Theme() {
    }

    public static Theme getInstance() {
        return INSTANCE;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isModuleSupported(MODULE_NAME);
    }

    public Typeface getThemeFontType() {
        return themeFontType;
    }

    public void setThemeFontType(Typeface typeface) {
        themeFontType = typeface;
    }
}
