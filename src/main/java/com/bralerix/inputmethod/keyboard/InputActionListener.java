package com.bralerix.inputmethod.keyboard;

import com.android.inputmethod.latin.SuggestionListener;
import com.bralerix.inputmethod.keyboard.input.InputEvent;

/**
 * Receives what the user does on the keyboard view: key presses, code input, releases, text and
 * actions. {@link #EMPTY} ignores everything.
 */
public interface InputActionListener {

    InputActionListener EMPTY = new InputActionListener() {
        @Override
        public boolean onAction(int action) {
            return false;
        }

        @Override
        public void onCodeInput(InputEvent event) {
        }

        @Override
        public void finishInput() {
        }

        @Override
        public void clearKeyboardState() {
        }

        @Override
        public void addListener(SuggestionListener listener) {
        }

        @Override
        public void removeListener(SuggestionListener listener) {
        }

        @Override
        public void sendCode(int code, int x, int y, boolean isTouchBegin) {
        }

        @Override
        public void sendKey(int code, Key key, int repeatCount, boolean keep) {
        }

        @Override
        public void sendStringCode(int code, String text, int x, int y, boolean isTouchBegin) {
        }

        @Override
        public void onKeyRelease(int code, boolean isDoubleClick) {
        }

        @Override
        public void sendText(String text) {
        }
    };

    /**
     * Runs an action; 1 deletes one character. Returns whether it was consumed.
     */
    boolean onAction(int action);

    void onCodeInput(InputEvent event);

    void finishInput();

    void clearKeyboardState();

    void addListener(SuggestionListener listener);

    void removeListener(SuggestionListener listener);

    /**
     * A code was input at the touch point (-1, -1 when not touched).
     */
    void sendCode(int code, int x, int y, boolean isTouchBegin);

    /**
     * A key went down; repeatCount counts the repeats of a held key, 0 for the first press.
     */
    void sendKey(int code, Key key, int repeatCount, boolean keep);

    void sendStringCode(int code, String text, int x, int y, boolean isTouchBegin);

    void onKeyRelease(int code, boolean isDoubleClick);

    void sendText(String text);
}
