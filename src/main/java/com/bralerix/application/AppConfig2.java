package com.bralerix.application;

import com.bralerix.adconfig.AdPlacementConfig;

/**
 * Build settings of this app: the Tenor API key, the package-name prefixes of the theme apps
 * that may open the keyboard's theme try-out, and the app's billing product ids, which init()
 * puts in AdPlacementConfig's SKU lists. init() runs once, from AdPlacementConfig's class
 * initialization; until then the prefixes are null.
 */
public class AppConfig2 {

    /** The app's Tenor key; a placeholder, like the app and GIPHY keys the app sends. */
    public static final String tenorKey = "YOUR_TENOR_API_KEY";

    /** Package-name prefixes of the theme apps; null until init has run. */
    public static String[] themePackagePrefixes;

    public static synchronized void init() {
        if (themePackagePrefixes == null) {
            themePackagePrefixes = new String[]{
                    "com.emoji.ikeyboard.theme.",
                    "com.ikeyboard.theme.",
                    "com.kikatech.keyboard.theme."
            };
            // VIP trial subscription, the square's subscriptions (month, then the year upgrade),
            // the lifetime in-app item and its limited-time offer.
            AdPlacementConfig.stringListB.add("vip_week_trial");
            AdPlacementConfig.stringListC.add("svip_month");
            AdPlacementConfig.stringListC.add("svip_year");
            AdPlacementConfig.stringListE.add("vip_lifetime");
            AdPlacementConfig.stringListF.add("vip_lifetime_offer");
        }
    }
}
