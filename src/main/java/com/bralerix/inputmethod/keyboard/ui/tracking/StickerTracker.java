/*
 * Tracks the sticker panel on top of LoadTimeTracker's load sessions, and logs tag switches, shown
 * search results and online sticker sends under keyboard_sticker names.
 */
package com.bralerix.inputmethod.keyboard.ui.tracking;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

public class StickerTracker extends LoadTimeTracker {
    @Override
    protected String getEventName() {
        return "keyboard_sticker";
    }

    @Override
    public void onTagSelected(int position, String tag, boolean isClick) {
        // Only clicks log the category event; every selection, whether click or swipe, logs
        // switch_tag.
        if (isClick) {
            EventTracker.EventExtras extra = EventTracker.newExtra();
            extra.put("i", String.valueOf(position));
            extra.put("tag", tag);
            TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "category", "item", extra);
        }
        TraceLogger.logEvent(AppContext.getContext(), getEventName(), "switch_tag", "item", "type", isClick ? "click" : "slide");
    }

    public void reportResultShow(String input) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        // The source is fixed to sticker_cg, and the caller's text goes in input.
        extras.put("from", "sticker_cg");
        extras.put("input", input);
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "result_show", "item", extras);
    }

    public void reportOnlineSend(int position, String tag) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("from", "sticker_cg");
        // The tag fills both input and tag, and the send also goes to analytics as
        // keyboard_sticker_online_send.
        extras.put("input", tag);
        extras.put("i", String.valueOf(position));
        extras.put("tag", tag);

        TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "online_send", "item", extras);

        AnalyticsManager.getInstance().logEventWithFlags("keyboard_sticker_online_send", extras.getBundle(), 2);
    }
}
