package com.bralerix.menu.view.theme;

/**
 * Colours of the keyboard menu. The menu takes its colours from the keyboard theme, so this
 * carries none yet.
 */
public class MenuTheme {
}
