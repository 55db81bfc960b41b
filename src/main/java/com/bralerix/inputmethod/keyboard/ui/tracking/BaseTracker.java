/*
 * Base for the keyboard panel trackers. Subclasses give an event name and handle tag selection and
 * hiding, while showing is logged here. The session hooks do nothing by default, and
 * LoadTimeTracker overrides them.
 */
package com.bralerix.inputmethod.keyboard.ui.tracking;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.request.RequestConfig;

public abstract class BaseTracker {

    public void onShown() {
        EventTracker.EventExtras extra = EventTracker.newExtra();
        // Only the GIF panel adds the name of the configured GIF source.
        if ("keyboard_gif".equals(getEventName())) {
            extra.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
        }
        TraceLogger.logEvent(AppContext.getContext(), getEventName(), "show", "item", extra);

        // The same extras go to both loggers, and the analytics event name is the panel name plus
        // _show.
        AnalyticsManager.getInstance().logEventWithFlags(getEventName() + "_show", extra.getBundle(), 2);
    }

    protected abstract String getEventName();

    public abstract void onTagSelected(int position, String tag, boolean isClick);

    public abstract void onHidden();

    public void onSessionStart(int sessionKey, String eventName) {

    }

    public void onSessionEnd(int sessionKey) {

    }

    public void reportHdEmojiSwitchClick() {
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_emoji", "click_hd_emoji_switch_button", "click", null);
    }
}
