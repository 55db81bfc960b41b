/*
 * Sends keyboard usage events to an analytics manager. Sticker, GIF and page-duration events go
 * out only when isReportAllowed passes its sampling check, while reportShowUp always sends one
 * event and also keeps a persisted show-up count that is flushed as a trace event once a six-hour
 * window has passed. The sampling percentage is read from remote config once and cached for the
 * process.
 */
package com.android.inputmethod.latin.analysis;

import android.content.Context;
import android.os.Bundle;

import com.kikatech.config.RemoteConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.util2.PrefUtils;

import java.util.Random;

public final class UsageReporter {
    private static final String APP_FLAVOR = "emojiPro";
    private static final String FLAVOR_EMOJI_PRO = "emojiPro";
    private static final long MILLIS_IN_MINUTE = 60 * 1000;

    private static final String KEY_STICKER_SENT = "keyboard_sticker_send";
    private static final String KEY_SHOW_UP = "keyboard_show_up";
    private static final String KEY_SHOW_UP_COUNT = "count";
    private static final String KEY_SHOW_UP_START_TIME = "keyboard_show_up_start_time";
    private static final String KEY_SHOW_UP_COUNT_PREF = "keyboard_show_up_count";

    private static final String KEY_EMOJI_PAGE_DURATION = "keyboard_emoji_page_duration";
    private static final String KEY_STICKER_PAGE_DURATION = "keyboard_sticker_page_duration";
    private static final String KEY_GIF_SENT = "keyboard_gif_send";
    private static final String KEY_PAGE_DURATION = "keyboard_page_duration";

    private static final String KEY_DURATION = "duration";

    /**
     * -1 means not yet read; getReportPercent fills it on first use, after which remote config is
     * not consulted again.
     */
    private static int cachedPercent = -1;

    public static void reportStickerSent() {
        if (isReportAllowed()) {
            AnalyticsManager.getInstance().logEventWithFlags(KEY_STICKER_SENT, 2);
        }
    }

    public static void reportPageDuration(long duration) {
        if (isReportAllowed()) {
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_DURATION, duration);
            AnalyticsManager.getInstance().logEventWithFlags(KEY_PAGE_DURATION, bundle, 2);
        }
    }
    public static void reportShowUp(Context context) {
        // A stored start of 0 means no window is open, so the first call opens one at the current
        // time and later calls count into it.
        long startTime = PrefUtils.getLong(context,KEY_SHOW_UP_START_TIME,0L);
        if (startTime==0) {
            startTime = System.currentTimeMillis();
            PrefUtils.putLong(context,KEY_SHOW_UP_START_TIME,startTime);
        }
        // 6 hrs = 6 * 60 * 60 * 1000 millis = 21600000 millis
        if (System.currentTimeMillis() - startTime<MILLIS_IN_MINUTE*60*6) {
            int count = PrefUtils.getInt(context,KEY_SHOW_UP_COUNT_PREF,0);
            PrefUtils.putInt(context,KEY_SHOW_UP_COUNT_PREF,count+1);
        } else {
            // Once the window is over, the current show-up is added to the stored count before the
            // trace event, so with 4 stored the event carries count 5; then start and count are
            // cleared so the next call opens a new window.
            int count = PrefUtils.getInt(context,KEY_SHOW_UP_COUNT_PREF,0);
            count += 1;
            final EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("count", String.valueOf(count));
            TraceLogger.logEvent(AppContext.getContext(), "keyboard", "show_up", "show", extras);

            // clean count
            PrefUtils.putLong(context,KEY_SHOW_UP_START_TIME,0L);
            PrefUtils.putInt(context, KEY_SHOW_UP_COUNT_PREF, 0);
        }
        // every show-up is reported, without sampling
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SHOW_UP_COUNT,1);
        AnalyticsManager.getInstance().logEventWithFlags(KEY_SHOW_UP, bundle, 2);
    }

    public static void reportGifSent() {
        if (isReportAllowed()) {
            AnalyticsManager.getInstance().logEventWithFlags(KEY_GIF_SENT, 2);
        }
    }

    public static void reportEmojiPageDuration(long duration) {
        if (isReportAllowed()) {
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_DURATION, duration);
            AnalyticsManager.getInstance().logEventWithFlags(KEY_EMOJI_PAGE_DURATION, bundle, 2);
        }
    }

    public static void reportStickerPageDuration(long duration) {
        if (isReportAllowed()) {
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_DURATION, duration);
            AnalyticsManager.getInstance().logEventWithFlags(KEY_STICKER_PAGE_DURATION, bundle, 2);
        }
    }

    private static boolean isReportAllowed() {
        // Both flavor constants hold the same value, so the result depends only on isSampled.
        return APP_FLAVOR.equals(FLAVOR_EMOJI_PRO) && isSampled();
    }

    // reports only the remotely configured percentage of events
    private static boolean isSampled() {
        boolean result;
        int percent = getReportPercent();
        // Percents at or below 0 never report and those at or above 100 always do; in between,
        // nextInt(100) yields 0 to 99, so with the default 20 the values 0 to 19 pass, about one
        // call in five.
        if (percent <= 0) {
            result = false;
        } else if (percent >= 100) {
            result = true;
        } else {
            Random random = new Random();
            result = (random.nextInt(100) < percent);
        }
        return result;
    }

    private static int getReportPercent() {
        if (cachedPercent == -1) {
            // The default of 20 applies when the key gives no value; a remote value of -1 is
            // stored as-is and causes a fresh lookup on the next call.
            cachedPercent = RemoteConfig.getInstance().getInt("portrait_report_percent", 20);
        }
        return cachedPercent;
    }

}
