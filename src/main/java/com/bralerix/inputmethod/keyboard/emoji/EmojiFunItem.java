/*
 * A keyboard Key used as a fun-panel data item. It carries an integer layout value, returned by
 * both getValue and getInt, along with an optional sort index and a flag. The first constructor
 * sets the index to -1, the second passes on a given index with flagged false, and the third sets
 * every field. getDrawable hides the icon depending on feature flags and the settings service, and
 * otherwise draws it through Key without draw params.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.drarino.flags.FeatureFlags;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyIconSet;
import com.bralerix.inputmethod.keyboard.internal.KeyStyle;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;

public class EmojiFunItem extends Key implements FunItemModel.DataItem {

    /**
     * Set from layoutType. getValue and getInt both return this same number.
     */
    private int value;

    private Resources resources = null;

    /**
     * -1 means no sort position was given, as the first constructor sets it.
     */
    private int sortIndex = -1;
    private boolean flagged;

    /**
     * Public and starts at 1. This class never changes it, so callers own its value.
     */
    public int spanCount = 1;

    public EmojiFunItem(final KeyStyle style, final String label, final String hintLabel, int layoutType,  final int code,
                        final String outputText, int x, int y, int width, int height,
                        int padWidth, int padHeight,
                        Resources res) {
        // Key receives 0 and null for two of its parameters. layoutType is not passed to Key and
        // is kept in value instead.
        super(style, label, hintLabel, 0, code, outputText, x, y, width, height,
                padWidth, padHeight, null);
        value = layoutType;
        resources = res;
        sortIndex = -1;
        flagged = false;
    }

    public EmojiFunItem(final KeyStyle style, final String label, final String hintLabel, int layoutType,  final int code,
                        final String outputText, int x, int y, int width, int height,
                        int padWidth, int padHeight,
                        Resources res, int sortIndex) {
        // Delegates with flagged false, so items built here differ from the full constructor only
        // in the flag.
        this(style, label, hintLabel, layoutType, code, outputText, x, y, width,
                height, padWidth, padHeight, res, sortIndex, false);
    }

    public EmojiFunItem(final KeyStyle style, final String label, final String hintLabel, int layoutType,  final int code,
                        final String outputText, int x, int y, int width, int height,
                        int padWidth, int padHeight,
                        Resources res,  int sortIndex, boolean flagged) {
        super(style, label, hintLabel, 0, code, outputText, x, y, width, height,
                padWidth, padHeight, null);
        value = layoutType;
        resources = res;
        this.sortIndex = sortIndex;
        this.flagged = flagged;
    }

    @Override
    public Drawable getDrawable(KeyIconSet params, int alpha, KeyDrawParams paintParams) {
        // The cast assumes the service registered under SERVICE_SETTING is a KeyboardSettings; any
        // other type throws ClassCastException.
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // With the variant flag on, the icon is hidden when the hide flag is set or the symbol
        // layout is active. With it off, the icon is hidden when the emoji style counts as a
        // system sound name. A null result draws no icon.
        if (FeatureFlags.useEmojiEntryVariant) {
            if (FeatureFlags.hideEmojiEntryIcon) {
                return null;
            } else if (settings.isLayoutTypeSymbol()) {
                return null;
            }
        } else if (KeyboardSettings.isSystemSoundName(settings.getEmojiStyle())) {
            return null;
        }
        // paintParams is not passed on; Key receives null in its place.
        return super.getDrawable(params, alpha, null);
    }

    public int getValue() {
        return value;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public int getInt() {
        return value;
    }

    /**
     * This item has no text payload; callers read its number through getInt.
     */
    @Override
    public String getString() {
        return null;
    }
}
