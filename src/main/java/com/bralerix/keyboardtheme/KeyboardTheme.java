package com.bralerix.keyboardtheme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Read access to the attributes of the current keyboard theme.
 */
public interface KeyboardTheme {

    int getIntOrDefault(String name, int defaultValue);

    Drawable getDrawableById(int index);

    int getResourceId(String name);

    Drawable getDrawableByName(String name);

    ColorStateList getColorStateList(String name);

    Uri getUri(String name);
}
