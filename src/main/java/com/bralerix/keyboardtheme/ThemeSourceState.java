package com.bralerix.keyboardtheme;

/**
 * Records, for this process, that the install came from a theme promotion.
 */
public enum ThemeSourceState {
    INSTANCE;

    private volatile boolean fromTheme;

    public void markFromTheme() {
        fromTheme = true;
    }
}
