// Stand-in for the maker's app analytics: events are written to the device log.
package com.app.analytics;

import android.util.Log;

/** Records keyboard UI events; this stand-in writes each one to the log. */
public class Analytics {
    private static final String TAG = "AppAnalytics";
    private static final Analytics instance = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    /** Records that action (e.g. "click") happened on target (e.g. "kb_tb_flash"). */
    public void logEvent(String action, String target) {
        Log.i(TAG, "event " + action + " " + target);
    }
}
