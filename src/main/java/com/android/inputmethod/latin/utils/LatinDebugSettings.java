package com.android.inputmethod.latin.utils;

/**
 * Debug and compact switches handed to the suggestion engine.
 */
public final class LatinDebugSettings {
    private static volatile boolean debugEnabled;
    private static volatile boolean compactEnabled;

    private LatinDebugSettings() {
    }

    public static void setDebugEnabled(final boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setCompactEnabled(final boolean enabled) {
        compactEnabled = enabled;
    }
}
