package com.bralerix.event.data;

import com.bralerix.analytics.EventTracker;

/** Holds the parameter bundle type of analytics events. */
public class TrackEvent {

    /** An analytics event's parameters; the same as EventTracker.EventExtras. */
    public static class EventExtras extends EventTracker.EventExtras {
    }
}
