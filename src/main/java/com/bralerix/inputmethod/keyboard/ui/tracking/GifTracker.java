/*
 * Tracks the GIF panel on top of LoadTimeTracker's load sessions, and adds tag switches, result
 * display and search results. Every event here except switch_tag carries the configured GIF source
 * name.
 */
package com.bralerix.inputmethod.keyboard.ui.tracking;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.request.RequestConfig;

public class GifTracker extends LoadTimeTracker {
    @Override
    protected String getEventName() {
        return "keyboard_gif";
    }

    @Override
    public void onTagSelected(int position, String tag, boolean isClick) {
        // A click logs the category event with its position and tag; every selection, whether
        // click or swipe, also logs switch_tag.
        if (isClick) {
            EventTracker.EventExtras extra = EventTracker.newExtra();
            extra.put("i", String.valueOf(position));
            extra.put("tag", tag);
            extra.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
            TraceLogger.logEvent(AppContext.getContext(), "keyboard_gif", "category", "item", extra);
        }
        TraceLogger.logEvent(AppContext.getContext(), getEventName(), "switch_tag", "item", "type", isClick ? "click" : "slide");
    }

    public void reportResultShow(String from) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("from", from);
        // The input field is fixed to gif_cg here, and the caller's value goes in from.
        extras.put("input", "gif_cg");
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_gif", "result_show", "item", extras);
    }

    /**
     * start must be a System.currentTimeMillis value, as end is. A start of 5000 and an end of
     * 5320 give a duration of 320.
     */
    public void reportSearchResult(int errCode, String input, long start, String fields) {
        EventTracker.EventExtras extras = EventTracker.newExtra();

        long end = System.currentTimeMillis();
        extras.put("interface", "queryGifByQueryWithShuffle");
        extras.put("input", input);
        extras.put("shuffle", String.valueOf(1));
        extras.put("duration", String.valueOf(end - start));
        extras.put("errorCode", String.valueOf(errCode));
        extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());

        TraceLogger.logEvent(AppContext.getContext(), "keyboard_search", "result", "item", extras);
    }
}
