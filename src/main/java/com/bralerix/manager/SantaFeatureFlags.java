/*
 * Reads two remote-config switches for Santa features; each is on only when its value is exactly
 * "1", with "0" as the default.
 */
package com.bralerix.manager;

import com.kikatech.config.RemoteConfig;

public class SantaFeatureFlags {

    public static boolean isScreenSantaEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("screen_santa", "0"));
    }

    public static boolean isMenuSantaEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("menu_santa", "0"));
    }
}
