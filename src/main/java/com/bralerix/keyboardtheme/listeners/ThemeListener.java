package com.bralerix.keyboardtheme.listeners;

import com.bralerix.keyboardtheme.BaseKeyboardTheme;

/**
 * Theme type that ThemePackageManager hands to ThemeManager.isAnonymousTheme (always as null).
 */
public abstract class ThemeListener extends BaseKeyboardTheme {
}
