package com.bralerix.inputmethod.keyboard.ui.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Entry button whose icon and background come from the keyboard theme by name, with a resource
 * icon as fallback.
 */
public class ThemeButton extends AppCompatImageButton {

    public ThemeButton(Context context) {
        super(context);
        setBackground(null);
        // an entry's cell takes the tap unless a listener is set on the button itself
        setClickable(false);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the icon and the background. A null or unknown background name leaves no background.
     *
     * @param imageName      theme drawable name of the icon, or null
     * @param backgroundName theme drawable name of the background, or null
     * @param fallbackResId  icon used when the theme has no icon of that name (0 for none)
     */
    public void setThemeImage(String imageName, String backgroundName, int fallbackResId) {
        setIcon(imageName, null, fallbackResId);
        setBackground(loadThemeDrawable(backgroundName));
    }

    /**
     * Sets the icon like setThemeImage; the background changes only when a background name is
     * given and the theme has it.
     */
    public void setIcon(String imageName, String backgroundName, int fallbackResId) {
        Drawable icon = loadThemeDrawable(imageName);
        if (icon != null) {
            setImageDrawable(icon);
        } else if (fallbackResId != 0) {
            setImageResource(fallbackResId);
        } else {
            setImageDrawable(null);
        }
        Drawable background = loadThemeDrawable(backgroundName);
        if (background != null) {
            setBackground(background);
        }
    }

    private static Drawable loadThemeDrawable(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return ThemeManager.getInstance().getDrawableByName(name);
    }
}
