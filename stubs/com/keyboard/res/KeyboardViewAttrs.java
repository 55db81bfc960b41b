// Stand-in for the maker's keyboard resource library's KeyboardViewAttrs: styleable arrays for keyboard views.
package com.keyboard.res;

import com.mittit.coolkeyboard.emoji.R;

/**
 * Attribute arrays for obtainStyledAttributes. They are the app's own generated arrays, so the
 * indexes callers read are those of R.styleable.MainKeyboardView_*.
 */
public final class KeyboardViewAttrs {
    private KeyboardViewAttrs() {
    }

    public static final class Styleable {
        public static final int[] MainKeyboardView = R.styleable.MainKeyboardView;

        private Styleable() {
        }
    }
}
