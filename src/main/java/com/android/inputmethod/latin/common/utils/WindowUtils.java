package com.android.inputmethod.latin.common.utils;

/**
 * A window position held in an int[2] (x, y), as filled by View.getLocationInWindow.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static int[] newCoordinates() {
        return new int[2];
    }

    public static int getX(final int[] coords) {
        return coords[0];
    }

    public static int getY(final int[] coords) {
        return coords[1];
    }
}
