// Stand-in for the maker's common app flags (com.common.config).
package com.common.config;

/** Build-time switches. */
public final class AppFlags {
    /** Counts finished inputs per host app (AppActivityMonitor). */
    public static final boolean appActivityMonitorEnabled = true;

    private AppFlags() {
    }
}
