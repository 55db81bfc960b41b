package com.bralerix.sound;

/**
 * Key sound brought by a keyboard theme, named by the theme's package.
 */
public class ThemeKeySound extends KeySound {

    public ThemeKeySound(String themePackageName) {
        super(themePackageName);
    }
}
