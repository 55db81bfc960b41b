package com.android.inputmethod.latin.utils;

/**
 * Caps modes of a typed word: 0 off, 1 shifted, 3 shift locked, 5 auto-shifted, 7 auto shift
 * locked.
 */
public final class CapsUtils {
    private static final int CAPS_MODE_OFF = 0;

    private CapsUtils() {
    }

    /**
     * True when the word was typed with any kind of shift.
     */
    public static boolean isCapsMode(final int capsMode) {
        return capsMode != CAPS_MODE_OFF;
    }
}
