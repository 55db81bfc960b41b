/*
 * Tracks the emoji panel. Showing logs the shared show events and resets the counters and start
 * time. Hiding reports how long the panel was open and detaches the shown banner. It also logs
 * sticker sends, the compatibility apology and the style tip.
 */
package com.bralerix.inputmethod.keyboard.ui.tracking;

import android.os.SystemClock;

import com.android.inputmethod.latin.analysis.UsageReporter;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.emoji.BannerAdManager;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

public class EmojiTracker extends BaseTracker {
    private int itemCount;
    private long firstItemTime;
    private long startTime;
    private long accumulatedTime;

    @Override
    protected String getEventName() {
        return "keyboard_emoji";
    }

    @Override
    public void onTagSelected(int position, String tag, boolean isClick) {
        // Counts every tag selection since the last onShown.
        itemCount = itemCount + 1;
        // Only selecting position 0 records a time, and a later selection of it overwrites the
        // earlier time.
        if (position == 0)
            firstItemTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onShown() {
        super.onShown();
        startTime = SystemClock.elapsedRealtime();
        accumulatedTime = 0;
        itemCount = 0;
    }

    public void reportStickerOnlineSend(int position, String tag) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("from", "sticker_cg");
        extras.put("input", tag);
        extras.put("i", String.valueOf(position));
        extras.put("tag", tag);

        TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "online_send", "item", extras);

        AnalyticsManager.getInstance().logEventWithFlags("keyboard_sticker_online_send", extras.getBundle(), 2);
    }

    @Override
    public void onHidden() {
        long time = SystemClock.elapsedRealtime();
        // Both ends use elapsedRealtime, so the duration ignores wall-clock changes. A panel shown
        // at 10000 and hidden at 13500 reports 3500 ms.
        long elapseTime = time - startTime;

        UsageReporter.reportEmojiPageDuration(elapseTime);

        BannerAdManager.getInstance().detachShownBanner();
    }

    public void reportCompatibleApologyShow() {
        TraceLogger.logEvent(AppContext.getContext(), "emoji_popup_compatible_apology", "show", "page");
    }

    public void reportEmojiStyleTipShow() {
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_emoji", "emoji_style_tip", "show");
    }
}
