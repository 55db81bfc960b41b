package com.bralerix.inputmethod.keyboard.internal;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.attr.AttrValueLoader;

import java.util.Arrays;

/**
 * The icons of a keyboard's function keys. Icons are taken from the current theme by the icon
 * index of their name ({@code shift_key}, {@code delete_key}, ...) in AttrValueLoader.attrPairs
 * on first use and kept.
 */
public class KeyIconSet {
    public static final int ICON_UNDEFINED = 0;
    public static final int ICON_SHIFT = 1;
    public static final int ICON_SHIFT_LOCKED = 2;
    public static final int ICON_DELETE = 3;
    public static final int ICON_ENTER = 4;
    public static final int ICON_SPACE = 5;
    public static final int ICON_EMOJI = 6;
    public static final int ICON_LANGUAGE_SWITCH = 7;
    public static final int ICON_SETTINGS = 8;

    private static final String[] NAMES = {
            null, "shift_key", "shift_key_shifted", "delete_key", "enter_key", "space_key",
            "emoji_key", "language_switch_key", "settings_key"
    };

    private final SparseArray<Drawable> icons = new SparseArray<>();

    /**
     * The icon, or null for ICON_UNDEFINED, an unknown id or a theme without that icon.
     */
    public Drawable getIconDrawable(int iconId) {
        if (iconId <= ICON_UNDEFINED || iconId >= NAMES.length) {
            return null;
        }
        Drawable icon = icons.get(iconId);
        if (icon == null) {
            icon = ThemeManager.getInstance().getDrawableById(
                    Arrays.asList(AttrValueLoader.attrPairs).indexOf(NAMES[iconId]) / 2);
            if (icon != null) {
                icons.put(iconId, icon);
            }
        }
        return icon;
    }
}
