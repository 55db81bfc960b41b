// Stand-in for the maker's common feature switches (com.common.config).
package com.common.config;

/** Build-time feature switches. */
public final class FeatureConfig {
    /** False: themes may play their key press effects. */
    public static final boolean keyEffectsDisabled = false;

    private FeatureConfig() {
    }
}
