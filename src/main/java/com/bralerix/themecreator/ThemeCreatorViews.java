/*
 * Shows or hides the theme-creator entry button and its one-time tip, depending on whether the DIY
 * entrance is enabled.
 */
package com.bralerix.themecreator;

import android.annotation.SuppressLint;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bralerix.themecreator.config.DiyEntrance;
import com.bralerix.util2.PrefUtils;

public class ThemeCreatorViews {
    public static void showHomeEntryTips(View tips) {
        // The stored flag makes the tip show at most once. After the first display this method
        // never makes it visible again, though it does not hide it either. While the entrance is
        // disabled, the flag stays unset.
        boolean isTipsShow = PrefUtils.getBoolean(tips.getContext(), "sp_is_home_entry_tips_show_", false);
        if (DiyEntrance.INSTANCE.isEnabled() && !isTipsShow) {
            tips.setVisibility(View.VISIBLE);
            PrefUtils.putBoolean(tips.getContext(), "sp_is_home_entry_tips_show_", true);
        }
    }

    @SuppressLint("RestrictedApi")
    public static void applyEnabledVisibility(FloatingActionButton entry) {
        entry.setVisibility(DiyEntrance.INSTANCE.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("RestrictedApi")
    public static void hideEntry(FloatingActionButton entry, View tips) {
        tips.setVisibility(View.GONE);
        entry.setVisibility(View.GONE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }
}
