// Stand-in for the maker's feature switches (com.app.config).
package com.app.config;

/** Which tabs the keyboard's fun panel offers. */
public final class FeatureConfig {
    public static final boolean stickerEnabled = true;
    public static final boolean gifEnabled = true;
    public static final boolean emoticonEnabled = true;

    private FeatureConfig() {
    }
}
