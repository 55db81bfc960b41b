package com.android.inputmethod.latin.utils;

/**
 * Whether the suggestion engine writes its own log.
 */
public final class EngineLogSettings {
    private static volatile boolean logEnabled;

    private EngineLogSettings() {
    }

    public static void setLogEnabled(final boolean enabled) {
        logEnabled = enabled;
    }
}
