package com.android.inputmethod.latin.utils;

import com.kikatech.config.RemoteConfig;

/**
 * Remote switches of the suggestion dictionaries. Both are on unless the remote config sends "0".
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isBlockingEnabled() {
        return !"0".equals(
                RemoteConfig.getInstance().getString("blocking_dictionary_enabled", "1"));
    }

    public static boolean isHotWordEnabled() {
        return !"0".equals(
                RemoteConfig.getInstance().getString("hot_word_dictionary_enabled", "1"));
    }
}
