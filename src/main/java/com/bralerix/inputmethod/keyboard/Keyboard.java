package com.bralerix.inputmethod.keyboard;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.ProximityInfo;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.internal.KeyIconSet;

import java.util.Locale;

/**
 * A laid-out keyboard: its keys in keyboard coordinates, its size and gaps, and the id telling
 * which subtype, element and shift state it shows. Built by {@link KeyboardSwitcher}.
 */
public class Keyboard {

    /**
     * Which keyboard this is. elementId is the layout element and mode the editor mode (see
     * {@link KeyboardSwitcher}); shiftState is 0 unshifted, 1 shifted by hand, 2 shifted
     * automatically, 3 shift locked and 4 shifted while locked.
     */
    public static class KeyboardId {
        public final KeyboardSubtype subtype;
        public final Locale locale;
        public final int elementId;
        public final int mode;
        public int shiftState;

        public KeyboardId(KeyboardSubtype subtype, int elementId, int mode) {
            this.subtype = subtype;
            this.locale = parseLocale(subtype == null ? null : subtype.getLocaleString());
            this.elementId = elementId;
            this.mode = mode;
        }

        private static Locale parseLocale(String localeString) {
            if (TextUtils.isEmpty(localeString)) {
                return Locale.getDefault();
            }
            String[] parts = localeString.split("_", 3);
            if (parts.length == 1) {
                return new Locale(parts[0]);
            } else if (parts.length == 2) {
                return new Locale(parts[0], parts[1]);
            }
            return new Locale(parts[0], parts[1], parts[2]);
        }
    }

    /**
     * The laid-out state of the keys.
     */
    public static class Layout {
        private final int keyCount;
        private final int width;
        private final int height;

        Layout(int keyCount, int width, int height) {
            this.keyCount = keyCount;
            this.width = width;
            this.height = height;
        }

        /**
         * True once the keyboard holds keys on a non-empty area.
         */
        public boolean isLoaded() {
            return keyCount > 0 && width > 0 && height > 0;
        }
    }

    public final KeyboardId id;
    public final KeyIconSet iconsSet;
    public final Layout layout;
    public final int width;
    public final int height;
    public final int mostCommonKeyWidth;
    public final int mostCommonKeyHeight;
    public final int horizontalGap;
    public final int verticalGap;

    private final Key[] keys;
    private boolean keyPressed;
    private ProximityInfo layoutInfo;

    public Keyboard(KeyboardId id, KeyIconSet iconsSet, Key[] keys, int width, int height,
                    int mostCommonKeyWidth, int mostCommonKeyHeight, int horizontalGap,
                    int verticalGap) {
        this.id = id;
        this.iconsSet = iconsSet;
        this.keys = keys;
        this.width = width;
        this.height = height;
        this.mostCommonKeyWidth = mostCommonKeyWidth;
        this.mostCommonKeyHeight = mostCommonKeyHeight;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.layout = new Layout(keys.length, width, height);
    }

    public Key[] getKeys() {
        return keys;
    }

    /**
     * The key layout handed to the suggestion engine with each lookup. No native proximity data
     * is built for the keys, so its handle is 0.
     */
    public ProximityInfo getLayoutInfo() {
        if (layoutInfo == null) {
            layoutInfo = new ProximityInfo(0);
        }
        return layoutInfo;
    }

    /**
     * The first key sending code, or null.
     */
    public Key getKey(int code) {
        for (Key key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /**
     * Set while a just-pressed key keeps the keyboard in its pressed state.
     */
    public void setKeyPressed(boolean pressed) {
        keyPressed = pressed;
    }

    /**
     * Applies a shift state (see {@link KeyboardId}) to the id and to every key's label and
     * code.
     */
    public void setShiftState(int shiftState) {
        id.shiftState = shiftState;
        boolean shifted = shiftState != 0;
        for (Key key : keys) {
            key.setShifted(shifted, id.locale);
        }
    }
}
