package com.bralerix.inputmethod.keyboard.ui.presenter.function.autochange;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;

import java.util.List;

/**
 * Changes the keyboard background by itself: each change applies the next of the user's custom
 * themes, after the current one, and wraps around at the end.
 */
public class AutoChangeHandler {

    private AutoChangeHandler() {
    }

    /**
     * Applies the custom theme after the current one; the first one when the current theme is not
     * a custom theme. Nothing happens without custom themes.
     */
    public static void apply() {
        ThemeManager manager = ThemeManager.getInstance();
        List<CustomThemeResources> themes = manager.getCustomThemes();
        if (themes == null || themes.isEmpty()) {
            return;
        }
        int current = -1;
        for (int i = 0; i < themes.size(); i++) {
            if (manager.isCurrentTheme(themes.get(i))) {
                current = i;
                break;
            }
        }
        manager.applyTheme(themes.get((current + 1) % themes.size()), true);
    }
}
