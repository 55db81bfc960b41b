package com.bralerix.inputmethod.keyboard.ui.presenter.function.autochange;

import android.content.Context;

import com.bralerix.util2.PrefUtils;

/**
 * Whether the keyboard background changes by itself. The switch is kept in preferences and is off
 * until turned on.
 */
public class AutoChangeChecker {
    private static final String PREF_AUTO_CHANGE = "pref_auto_change_background";

    private AutoChangeChecker() {
    }

    public static boolean isAutoChangeEnabled(Context context) {
        return PrefUtils.getBoolean(context, PREF_AUTO_CHANGE, false);
    }

    public static void setAutoChangeEnabled(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, PREF_AUTO_CHANGE, enabled);
    }
}
