package com.bralerix.inputmethod.keyboard.internal;

/**
 * Look and behaviour shared by a group of keys: label flags ({@code Key.LABEL_FLAGS_*}), the
 * background type ({@code Key.BACKGROUND_*}), the icon id and whether the key repeats while
 * held.
 */
public class KeyStyle {
    public final int labelFlags;
    public final int backgroundType;
    public final int iconId;
    public final boolean repeatable;

    public KeyStyle(int labelFlags, int backgroundType, int iconId, boolean repeatable) {
        this.labelFlags = labelFlags;
        this.backgroundType = backgroundType;
        this.iconId = iconId;
        this.repeatable = repeatable;
    }
}
