package com.bralerix.keyboardtheme;

import android.content.Context;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Logs that a theme download was started from a page.
 */
public class ThemeEventReporter {

    /**
     * Sent as layout page, event "theme_download", with the theme key and name as extras.
     */
    public static void reportEvent(Context context, String page, String themeKey, String themeName) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("key", themeKey);
        extras.put("name", themeName);
        TraceLogger.logEvent(context, page, "theme_download", "item", extras);
    }
}
