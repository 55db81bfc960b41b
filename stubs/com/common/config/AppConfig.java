// Stand-in for the maker's common app config (com.common.config).
package com.common.config;

/** Build-time settings of the released app. */
public final class AppConfig {
    /** True for the official (release) build; other builds log every tracked event. */
    public static final boolean isOffcialVersion = true;
    /** Theme direct download is built in; the remote value "download_theme_directly" turns it on. */
    public static final boolean themeDirectDownloadEnabled = true;

    private AppConfig() {
    }
}
