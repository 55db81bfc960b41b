// Stand-in for the maker's analytics core: events are written to the device log.
package com.analytics.core;

import android.util.Log;

/** Records keyboard UI events; this stand-in writes each one to the log. */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    /** Records that action (e.g. "click") happened on target (e.g. "kb_menu"). */
    public void track(String action, String target) {
        Log.i(TAG, "track " + action + " " + target);
    }

    public void logEvent(String action, String target) {
        Log.i(TAG, "event " + action + " " + target);
    }
}
