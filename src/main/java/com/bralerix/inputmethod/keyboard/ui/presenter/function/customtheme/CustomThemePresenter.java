package com.bralerix.inputmethod.keyboard.ui.presenter.function.customtheme;

import com.bralerix.inputmethod.keyboard.ui.presenter.function.theme.ThemeShortcutPresenter;

/**
 * Custom theme entry of the toolbar: a tap closes the keyboard and opens the app, where custom
 * themes are made.
 */
public class CustomThemePresenter extends ThemeShortcutPresenter {

    public CustomThemePresenter() {
        super("keyboard_custom_theme", "custom_theme");
    }
}
