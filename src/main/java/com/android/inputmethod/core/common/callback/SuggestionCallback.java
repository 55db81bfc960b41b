package com.android.inputmethod.core.common.callback;

/**
 * Receives a suggestion once it is ready.
 *
 * @param <T> the type of the suggestion
 */
public interface SuggestionCallback<T> {
    /**
     * @param suggestion the suggestion, possibly null when there is none
     * @param switchCandidate whether the suggestion replaces the one shown
     */
    void onSuggestion(T suggestion, boolean switchCandidate);
}
