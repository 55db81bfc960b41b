package com.bralerix.font;

import com.bralerix.keyboardtheme.ThemeChecker;

/**
 * Tells whether a store item's package is a keyboard theme package.
 */
public class ThemePackageCheck {

    public static boolean isThemePackage(String packageName) {
        return ThemeChecker.isThemePackage(packageName);
    }
}
