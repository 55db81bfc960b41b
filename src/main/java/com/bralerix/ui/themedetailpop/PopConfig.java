/*
 * Reads the theme pop switches from remote config: the detail pop is on only when its string flag
 * is "1", and the window pop value serves both as its switch and as its daily limit.
 */
package com.bralerix.ui.themedetailpop;

import com.kikatech.config.RemoteConfig;

public class PopConfig {

    public static boolean isDetailPopEnabled() {
        String value = RemoteConfig.getInstance().getString("theme_detail_pop", "0");
        return "1".equals(value);
    }

    public static boolean isWindowPopEnabled() {
        int value = RemoteConfig.getInstance().getInt("theme_window_pop", 0);
        return value > 0;
    }

    public static int getWindowPopCount() {
        return RemoteConfig.getInstance().getInt("theme_window_pop", 0);
    }
}
