/*
 * Declares the callbacks through which keyboard input is handled: queries for whether a key code
 * or text is handled, and input session start, start of the input view, finish and reset. It also
 * covers picking, removing and committing suggestions, committed text, and cursor moves.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;

public interface KeyboardActionListener {
    boolean isKeyHandled(int eventCode);

    boolean isTextHandled(String text);

    void onFinishInput();

    void onReset();

    void onStartInput(EditorInfo attribute, String inputString);

    void onStartInputView(EditorInfo attribute, String inputString);

    void onSuggestionPicked(SuggestionInfo suggestionInfo);

    void onSuggestionRemoved(SuggestionInfo suggestionInfo);

    void onSuggestionCommitted(SuggestionInfo suggestionInfo, boolean stripSpace);

    void onTextCommitted(String text);

    void onCursorMoved(int distance, int direction);
}
