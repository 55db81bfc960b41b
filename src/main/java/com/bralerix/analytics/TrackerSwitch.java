/*
 * Keeps one process-wide on/off switch, reached through getInstance, which stays off until
 * setEnabled(true) is called.
 */
package com.bralerix.analytics;

public class TrackerSwitch {
    private static TrackerSwitch sInstance;
    private boolean enabled = false;
    public static TrackerSwitch getInstance() {
        if (sInstance == null) {
            synchronized (TrackerSwitch.class) {
                if (sInstance == null) {
                    sInstance = new TrackerSwitch();
                }
            }
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
