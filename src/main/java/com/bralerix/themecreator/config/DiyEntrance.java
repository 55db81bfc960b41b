/*
 * Reports the DIY entrance as enabled only when remote config "DIY_entrance" equals 1, with a
 * default of 0.
 */
package com.bralerix.themecreator.config;

import com.kikatech.config.RemoteConfig;

public enum DiyEntrance {
    INSTANCE;

    public boolean isEnabled() {
        return 1 == RemoteConfig.getInstance()
                .getInt("DIY_entrance", 0);
    }
}
