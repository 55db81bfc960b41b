package com.bralerix.inputmethod.keyboard.manager.stats;

import android.content.Context;
import android.os.Bundle;

import com.bralerix.manager.AnalyticsManager;
import com.bralerix.util2.PrefUtils;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide emoji usage counters: emoji suggestions shown and picked, emoji board entries and
 * the emoji tabs used. They are reported and cleared once a day by resetIfExpired.
 */
public class InputStats {

    private static final String EVENT_EMOJI_USAGE = "emoji_usage";
    private static final String PREF_LAST_REPORT = "pref_input_stats_last_report";

    /**
     * Counts the entries into the emoji board.
     */
    public static int sessionId;
    /**
     * The emoji tab shown last.
     */
    public static int currentType = -1;

    private static int suggestCommitCount;
    private static int suggestSelectCount;
    private static int typeUsageCount;
    private static int lastType = -1;

    private InputStats() {
    }

    /**
     * An emoji from the emoji dictionary was offered in the suggestion strip.
     */
    public static void recordCommit() {
        suggestCommitCount++;
    }

    /**
     * An emoji suggestion was picked.
     */
    public static void recordSelection() {
        suggestSelectCount++;
    }

    /**
     * Counts a visit of currentType; staying on the same tab counts once.
     */
    public static void recordTypeUsage() {
        if (currentType != lastType) {
            lastType = currentType;
            typeUsageCount++;
        }
    }

    /**
     * The first call only stores the time. Later calls report and clear the counters once a day
     * has passed since the stored time.
     */
    public static void resetIfExpired(Context context) {
        long now = System.currentTimeMillis();
        long last = PrefUtils.getLong(context, PREF_LAST_REPORT, 0L);
        if (last == 0L) {
            PrefUtils.setLong(context, PREF_LAST_REPORT, now);
            return;
        }
        if (now - last < TimeUnit.DAYS.toMillis(1)) {
            return;
        }
        PrefUtils.setLong(context, PREF_LAST_REPORT, now);
        Bundle bundle = new Bundle();
        bundle.putInt("sessions", sessionId);
        bundle.putInt("suggest_shown", suggestCommitCount);
        bundle.putInt("suggest_click", suggestSelectCount);
        bundle.putInt("tabs", typeUsageCount);
        AnalyticsManager.getInstance().logEventWithFlags(EVENT_EMOJI_USAGE, bundle, 2);
        sessionId = 0;
        suggestCommitCount = 0;
        suggestSelectCount = 0;
        typeUsageCount = 0;
        lastType = -1;
    }
}
