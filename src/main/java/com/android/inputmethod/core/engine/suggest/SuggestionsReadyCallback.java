package com.android.inputmethod.core.engine.suggest;

/**
 * Receives the result of a suggestion request.
 *
 * @param <T> the type of the result
 */
public interface SuggestionsReadyCallback<T> {
    /**
     * @param suggestions the result of the request
     * @param mayOverrideTyped whether the result may replace the word being typed
     */
    void onSuggestionsReady(T suggestions, boolean mayOverrideTyped);
}
