/*
 * Keeps a process-wide count of committed suggestions followed by a single space, cleared by
 * resetIfExpired once its six-hour window runs out. All state is static, so every caller shares
 * one count and one window.
 */
package com.android.inputmethod.latin.analysis;

import android.text.TextUtils;

import com.android.inputmethod.latin.CommittedSuggestion;

public class SpaceCounter {
    private static final long SPACE_COUNT_RESET_INTERVAL = 6 * 60 * 60 * 1000L;   // 6hrs

    private static int spaceCount;
    private static long lastResetTime;

    public static void resetIfExpired() {
        long now = System.currentTimeMillis();
        // A zero lastResetTime means no window has started, so the first call only starts one;
        // later calls clear the count once six hours (21,600,000 ms) have passed, and Math.abs
        // makes a clock moved backwards count too.
        if (lastResetTime == 0 || Math.abs(now - lastResetTime) >= SPACE_COUNT_RESET_INTERVAL) {
            lastResetTime = now;
            if (spaceCount == 0)
                return;

            spaceCount = 0;
        }
    }

    // counts commits whose separator is a single space
    public static void countSpace(CommittedSuggestion suggestion) {
        if (suggestion != null && suggestion.isCommitted()) {
            if (TextUtils.equals(suggestion.separator, " ")) {
                spaceCount++;
            }
        }
    }
}
