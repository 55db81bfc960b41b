package com.bralerix.keyboardtheme.external;

import android.graphics.drawable.Drawable;

/**
 * A theme that hands out drawables by name.
 */
public interface ExternalTheme {

    Drawable getDrawable(String name);
}
