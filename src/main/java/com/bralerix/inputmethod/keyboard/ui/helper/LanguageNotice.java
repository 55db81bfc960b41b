package com.bralerix.inputmethod.keyboard.ui.helper;

import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Points the user at the current input language: the language name on the spacebar is shown at
 * full strength, then dimmed again after a moment.
 */
public class LanguageNotice {

    /**
     * Does nothing while no keyboard is shown.
     */
    public static void showLanguageNotice() {
        KeyboardView keyboardView = KeyboardUiUtil.getKeyboardView();
        if (keyboardView == null || keyboardView.getKeyboard() == null) {
            return;
        }
        keyboardView.startSpaceAnimation(true, true, false, null);
    }
}
