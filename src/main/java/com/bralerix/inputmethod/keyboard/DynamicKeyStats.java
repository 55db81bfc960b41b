package com.bralerix.inputmethod.keyboard;

import android.os.Bundle;

import com.bralerix.manager.AnalyticsManager;
import com.kikatech.config.RemoteConfig;

/**
 * Counts the deletions typed on the keyboard between two resets and reports them when the
 * keyboard resets. Counting is on only while the remote flag "dynamic_key_stats" is 1; the flag
 * is re-read on every input start.
 */
public class DynamicKeyStats {

    private static final String EVENT_DELETE_COUNT = "dynamic_key_delete";

    private static boolean enabled;
    private static int deleteCount;

    private DynamicKeyStats() {
    }

    public static void refreshEnabled() {
        enabled = RemoteConfig.getInstance().getInt("dynamic_key_stats", 0) == 1;
    }

    public static void recordDelete() {
        if (enabled) {
            deleteCount++;
        }
    }

    /**
     * Sends the count gathered so far and starts a new count. Nothing is sent while counting is
     * off or when nothing was deleted.
     */
    public static void reportStats() {
        if (!enabled || deleteCount == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("counts", deleteCount);
        AnalyticsManager.getInstance().logEventWithFlags(EVENT_DELETE_COUNT, bundle, 2);
        reset();
    }

    public static void reset() {
        deleteCount = 0;
    }
}
