/*
 * Logs show events for the home and theme pages, joining the two style integers with an underscore
 * into one "style" value, so 3 and 1 give "3_1".
 */
package com.bralerix.tracking;

import android.app.Application;

import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.analytics.EventTracker;

public class StyleTracker {
    public static void trackHomePageShow(Application application, int i, int i2) {
        TraceLogger.logEvent(application, "home_page", "show", "show", new EventTracker.EventExtras().put("style", String.valueOf(i) + '_' + String.valueOf(i2)));
    }

    public static void trackThemePageShow(Application application, int i, int i2) {
        TraceLogger.logEvent(application, "theme_page", "show", "show", new EventTracker.EventExtras().put("style", String.valueOf(i) + '_' + String.valueOf(i2)));
    }
}
