package com.bralerix.event.tracking;

import com.bralerix.analytics.EventTracker;

/** Makes the parameter bundles of analytics events (EventTracker.EventExtras). */
public class TrackEvent {

    public static EventTracker.EventExtras newExtra() {
        return EventTracker.newExtra();
    }
}
