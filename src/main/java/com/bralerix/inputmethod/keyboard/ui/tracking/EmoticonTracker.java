/*
 * Tracks the emoticon panel by logging tag clicks and sends. It keeps no timing or session state,
 * so hiding logs nothing.
 */
package com.bralerix.inputmethod.keyboard.ui.tracking;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

public class EmoticonTracker extends BaseTracker {
    @Override
    protected String getEventName() {
        return "keyboard_emoticon";
    }

    @Override
    public void onTagSelected(int position, String tag, boolean isClick) {
        // Swipes are not logged, and clicks go to the emoticon event rather than to the panel
        // name.
        if (isClick) {
            EventTracker.EventExtras extra = EventTracker.newExtra();
            extra.put("i", String.valueOf(position));
            extra.put("tag", tag);
            TraceLogger.logEvent(AppContext.getContext(), "emoticon", "category", "item", extra);
        }
    }

    @Override
    public void onHidden() {

    }

    public void reportSend(FunItemModel item) {
        String content = item.dataItem.getString();
        // The sent text is logged twice: to TraceLogger as a single content field and to analytics
        // as keyboard_emoticon_send.
        TraceLogger.logEvent(AppContext.getContext(), getEventName(), "send", "item", "content", content);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("content", content);

        AnalyticsManager.getInstance().logEventWithFlags("keyboard_emoticon_send", extras.getBundle(), 2);
    }
}
