package com.android.inputmethod.latin.navigation;

import com.kikatech.config.RemoteConfig;

/**
 * Remote switch of the navigation feature (domain suggestions while typing addresses). It is on
 * unless the remote config sends "0".
 */
public final class NavigationFeature {

    private NavigationFeature() {
    }

    public static boolean isNavigationFeatureOn() {
        return !"0".equals(RemoteConfig.getInstance().getString("keyboard_navigation_enable", "1"));
    }
}
