/*
 * Callback pair reporting that suggestions, with their generation flags and a word to select, or a
 * single word are ready.
 */
package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;

public interface SuggestionCallback {
    void onSuggestionsReady(int generateFlags, SuggestionInfo.SuggestedWord suggestedWordBeSelected);

    void onWordReady(String word);
}
