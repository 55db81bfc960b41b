package com.bralerix.event.data;

import com.bralerix.analytics.EventTracker;

/** Makes the parameter bundles of analytics events. */
public class EventData {

    /** An analytics event's parameters; the same as EventTracker.EventExtras. */
    public static class EventExtras extends EventTracker.EventExtras {
    }

    public static EventExtras newExtra() {
        return new EventExtras();
    }
}
