/*
 * Implements KeyboardActionListener with callbacks that do nothing. isKeyHandled and isTextHandled
 * always return false, so an instance can stand where a listener is required without reacting to
 * anything.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;

public class NoOpActionListener implements KeyboardActionListener {
    @Override
    public void onReset() {

    }

    @Override
    public void onStartInput(EditorInfo info, String hkbAttribute) {

    }

    @Override
    public void onStartInputView(EditorInfo info, String hkbAttribute) {

    }

    @Override
    public void onFinishInput() {

    }

    @Override
    public void onSuggestionPicked(SuggestionInfo suggestionInfo) {

    }

    @Override
    public void onSuggestionRemoved(SuggestionInfo suggestionInfo) {

    }

    @Override
    public void onTextCommitted(String text) {

    }

    @Override
    public boolean isTextHandled(String text) {
        // Reports every text as unhandled.
        return false;
    }

    @Override
    public boolean isKeyHandled(int eventCode) {
        // Reports every key code as unhandled.
        return false;
    }

    @Override
    public void onSuggestionCommitted(SuggestionInfo suggestionInfo, boolean cancel) {

    }

    @Override
    public void onCursorMoved(int distance, int direction) {

    }
}
