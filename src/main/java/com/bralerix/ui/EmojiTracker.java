package com.bralerix.ui;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Logs that a store item (theme, emoji, font, sound ...) was shown in a list, once per item and
 * list kind in a process. kind tells the list: 1 online themes, 2 online emojis, 4 fonts, 5 to 7
 * the home page's themes, emojis and sounds.
 */
public class EmojiTracker {

    private static final Set<String> recorded = new HashSet<>();

    public static void record(String key, int kind) {
        if (key == null) {
            return;
        }
        synchronized (recorded) {
            if (!recorded.add(kind + ":" + key)) {
                return;
            }
        }
        TraceLogger.logEvent(AppContext.getContext(), "item_show", String.valueOf(kind), "show",
                EventTracker.newExtra().put("key", key));
    }

    /** Same as record. */
    public static void track(String key, int kind) {
        record(key, kind);
    }

    /** Same as record. */
    public static void trackItemShown(String key, int kind) {
        record(key, kind);
    }
}
