/*
 * Allows direct purchase only when ads are not shown and the remote flag equals "1"; a missing
 * flag defaults to "0", which gives false.
 */
package com.bralerix.themecreator.purchase;

import com.kikatech.config.RemoteConfig;
import com.bralerix.manager.AdManager;

public class ThemeCreatorPurchase {

    public static boolean canPurchaseDirectly() {
        if (AdManager.getInstance().shouldShowAds()) {
            return false;
        }
        return "1".equals(RemoteConfig.getInstance().getString("theme_creator_directly_purchase", "0"));
    }
}
