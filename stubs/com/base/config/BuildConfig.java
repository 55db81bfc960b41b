// Stand-in for the maker's base build config (com.base.config).
package com.base.config;

/** Build type of the release build. */
public final class BuildConfig {
    /** False: a release build, so debug logging stays off. */
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
