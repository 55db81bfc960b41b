package com.bralerix.ui.themedetailpop;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.event.data.TrackEvent;
import com.bralerix.inputmethod.log.TraceLogger;

/**
 * Popup events go to category "home" with no extras. Detail events go to "theme_detail_pop" and
 * carry the theme name. All are reported against the LatinIME instance.
 */
public class ThemePopStats {

    // home page theme pop, click event
    public static void logPopupClick() {
        TraceLogger.reportEvent(LatinIME.getInstance(),
                "home", "theme_popup_click", "show");
    }

    // theme detail pop, click event
    public static void logDetailClick(String themeName) {
        TraceLogger.reportEventWithExtra(LatinIME.getInstance(),
                "theme_detail_pop", "click", "show",
                new TrackEvent.EventExtras().put("theme_name", themeName));
    }

    // home page theme pop, show event
    public static void logPopupShow() {
        TraceLogger.reportEvent(LatinIME.getInstance(),
                "home", "theme_popup_show", "show");
    }

    // theme detail pop, show event
    public static void logDetailShow(String themeName) {
        TraceLogger.reportEventWithExtra(LatinIME.getInstance(),
                "theme_detail_pop", "show", "show",
                new TrackEvent.EventExtras().put("theme_name", themeName));
    }
}
