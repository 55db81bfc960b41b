// Stand-in for the maker's build flags (com.app.config).
package com.app.config;

/** Build-time switches. */
public final class BuildFlags {
    /** Lets theme cards open the store directly; the remote value "download_theme_directly" must be "1" too. */
    public static final boolean DIRECT_DOWNLOAD_ENABLED = true;

    private BuildFlags() {
    }
}
