/*
 * Static analytics hooks for the Drarino entry, search, send, back, close and sticker-download
 * actions. Most methods build a page, module and operation triple, log it to TraceLogger and send
 * a joined name to AnalyticsManager. Keyword matches are reported only when the count rises. A
 * download duration is measured between markDownloadStart and trackDownloadEnd for the same name.
 * The static fields carry this state between calls without synchronization.
 */
package com.bralerix.inputmethod.keyboard.drarino;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

/**
 * Every event is sent to both TraceLogger and AnalyticsManager with flag 2. Names join their parts
 * with underscores, e.g. "drarino_home_category_icon_click". The fields are static state shared
 * across calls.
 */
public class DrarinoTracker {
    /**
     * Name from the latest markDownloadStart. trackDownloadEnd reports only for an equal name.
     */
    private static String downloadingItem;
    /**
     * elapsedRealtime value in milliseconds. It is reset to 0 after a report, so a second end for
     * the same start is ignored.
     */
    private static long downloadStartTime;
    /**
     * Last count seen by trackKeywordMatch, starting at 0.
     */
    private static int keywordMatchCount;

    public static void trackHomeCategoryClick() {
        final String page = "drarino_home";
        final String module = "category_icon";
        final String operation = "click";
        TraceLogger.logEditor(AppContext.get(), page, module, operation);
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s_%s", page, module, operation), (Bundle) null, 2);
    }

    public static void trackKeywordMatch(final int matchCount) {
        // Every new count is stored, but an event goes out only when it rises above the previous
        // one. For example, counts 2, 2, 1, 3 log at 2 and at 3.
        final int lastMatchCount = keywordMatchCount;
        keywordMatchCount = matchCount;
        if (keywordMatchCount <= lastMatchCount) {
            return;
        }
        final String target = "drarino_entry";
        final String event = "keyword_match";
        // This event goes only to AnalyticsManager, as drarino_entry_keyword_match, with no
        // extras.
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s", target, event), 2);
    }

    public static void markDownloadStart(final String languageName) {
        downloadingItem = languageName;
        // elapsedRealtime counts from boot and ignores wall-clock changes, so adjusting the clock
        // cannot distort the measured duration.
        downloadStartTime = SystemClock.elapsedRealtime();
    }

    public static void trackEntryClick(final String position, final boolean isSticker) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("position", position);

        final String current = "drarino_entry";
        final String module = isSticker ? "sticker_icon" : "normal_icon";
        final String operation = "click";
        TraceLogger.logEditorWithExtras(AppContext.get(), current, module, operation, extras);
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s_%s", current, module, operation), extras.getBundle(), 2);
    }

    public static void trackSearch(final boolean validInput) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("valid", validInput ? "1" : "0");

        final String current = "drarino_search";
        final String module = "search";
        final String operation = "click";
        TraceLogger.logEditorWithExtras(AppContext.get(), current, module, operation, extras);
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s_%s", current, module, operation), extras.getBundle(), 2);
    }

    public static void trackDownloadEnd(final String languageName) {
        // Skips empty names, names other than the pending download, and ends with no recorded or
        // already reported start.
        if (TextUtils.isEmpty(languageName) || !languageName.equals(downloadingItem) || downloadStartTime <= 0) {
            return;
        }
        // For example, a start at 10000 ms and an end at 12500 ms give a duration of "2500".
        long duration = SystemClock.elapsedRealtime() - downloadStartTime;

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("duration", String.valueOf(duration));

        final String current = languageName;
        final String module = "sticker_download";
        final String operation = "item";
        TraceLogger.logEditorWithExtras(AppContext.get(), current, module, operation, extras);
        // The name uses the language name as its prefix and drops the operation, so "en" gives
        // en_sticker_download.
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s", current, module), extras.getBundle(), 2);
        // Only the time is cleared. downloadingItem stays, but the zero time blocks a repeat
        // report until the next markDownloadStart.
        downloadStartTime = 0;
    }

    public static void trackSend(String current) {
        final String module = "send";
        final String operation = "item";
        TraceLogger.logEditor(AppContext.get(), current, module, operation);
        // The send event name also drops the operation and takes the form current_send.
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s", current, module), (Bundle) null, 2);
    }

    public static void trackBack(String current) {
        final String module = "back";
        final String operation = "click";
        TraceLogger.logEditor(AppContext.get(), current, module, operation);
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s_%s", current, module, operation), (Bundle) null, 2);
    }

    public static void trackSearchEntry(String current) {
        final String module = "search_entry";
        final String operation = "click";
        TraceLogger.logEditor(AppContext.get(), current, module, operation);
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s_%s", current, module, operation), (Bundle) null, 2);
    }

    public static void trackClose(String current) {
        final String module = "close";
        final String operation = "click";
        TraceLogger.logEditor(AppContext.get(), current, module, operation);
        AnalyticsManager.getInstance().logEventWithFlags(
                String.format("%s_%s_%s", current, module, operation), (Bundle) null, 2);
    }
}
