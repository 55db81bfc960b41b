/*
 * Collects, in one shared instance, text logs and counts of typing entries split into matched and
 * unmatched ones. A caller marks the next entry with setPending or markFromComparison, then log
 * files it on the marked side and clears the mark; resetIfExpired empties both logs and counts
 * every six hours.
 */
package com.android.inputmethod.latin.analysis;

public class TypingStats {
    private static final int MAX_WRITE_COUNT = 100;
    private static final long TYPING_STATS_RESET_INTERVAL = 6 * 60 * 60 * 1000L;   // 6hrs

    private static TypingStats instance = new TypingStats();

    public StringBuilder matchedLog = new StringBuilder();
    public StringBuilder unmatchedLog = new StringBuilder();
    public int matchedCount;
    public int unmatchedCount;

    private boolean markPending;
    private int entryCount;
    private long lastResetTime;

    private TypingStats() {
    }

    public static TypingStats getInstance() {
        return instance;
    }

    public void log(String expected, String typed, String ksr) {
        if (expected == null) {
            expected = "";
        }
        if (typed == null) {
            typed = "";
        }
        if (ksr == null) {
            ksr = "";
        }

        // The mark is cleared by every log call, so setPending or markFromComparison must come
        // right before the log it is meant for.
        if (markPending) {
            matchedCount++;
            // Counts keep rising past the cap but the text stops: entryCount is tested before it
            // is incremented, so 101 entries (0 through 100) are written across both logs.
            if (entryCount <= MAX_WRITE_COUNT) {
                matchedLog.append("[")
                        .append(expected).append(",")
                        .append(typed).append(",")
                        .append(ksr).append("]");
            }
        } else {
            unmatchedCount++;
            if (entryCount <= MAX_WRITE_COUNT) {
                unmatchedLog.append("[")
                        .append(expected).append(",")
                        .append(typed).append(",")
                        .append(ksr).append("]");
            }
        }

        entryCount++;
        markPending = false;
    }

    /**
     * Leaves markPending and lastResetTime untouched, so a pending mark survives a reset.
     */
    public void reset() {
        entryCount = 0;
        matchedCount = 0;
        unmatchedCount = 0;
        matchedLog = new StringBuilder();
        unmatchedLog = new StringBuilder();
    }

    public void markFromComparison(String expected, String typed, String ksr) {
        // Marks only when typed differs from expected and ksr equals expected: "a","b","a" marks,
        // while "a","a","a" does not.
        markPending = !expected.equals(typed) && expected.equals(ksr);
    }

    public void resetIfExpired() {
        long now = System.currentTimeMillis();
        if (lastResetTime == 0 || Math.abs(now - lastResetTime) >= TYPING_STATS_RESET_INTERVAL) {
            lastResetTime = now;
            reset();
        }
    }

    public void setPending() {
        markPending = true;
    }
}
