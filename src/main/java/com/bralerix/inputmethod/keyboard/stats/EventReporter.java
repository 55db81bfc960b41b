/*
 * Base class for the stats trackers that sends named events through TraceLogger with the
 * application context; logEvent fills in a fixed event type and operation type.
 */
package com.bralerix.inputmethod.keyboard.stats;

import com.bralerix.analytics.EventTracker.EventExtras;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

class EventReporter {
    protected void logEvent(String eventName, EventExtras extras) {
        logEventWithType("ue_base_user_experience", eventName, "ue_op_type_normal", extras);
    }

    protected void logEventWithType(String eventType, String eventName, String opType,
            EventExtras extras) {
        // Null extras become an empty EventExtras before logging.
        if (extras == null) {
            extras = new EventExtras();
        }
        TraceLogger.logEvent(AppContext.getContext(), eventType, eventName, opType, extras);
    }
}
