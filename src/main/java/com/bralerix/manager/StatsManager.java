package com.bralerix.manager;

import android.os.Bundle;

/** Sends statistics events to the analytics services, as AnalyticsManager does. */
public class StatsManager {

    private static StatsManager instance;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    /** flags as in AnalyticsManager.logEventWithFlags: bit 2 Firebase, bit 4 Fabric. */
    public void logEventWithFlags(String event, Bundle bundle, int flags) {
        AnalyticsManager.getInstance().logEventWithFlags(event, bundle, flags);
    }
}
