package com.bralerix.application;

/**
 * Build settings of this app: the Tenor API key and the package-name prefixes of the theme apps
 * that may open the keyboard's theme try-out. init() fills the prefixes; it runs once, from
 * AdPlacementConfig's class initialization, and until then they are null.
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
        }
    }
}
