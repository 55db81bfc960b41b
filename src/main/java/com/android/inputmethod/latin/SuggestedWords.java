package com.android.inputmethod.latin;

/**
 * Shared values for the composer's last commit.
 */
public final class SuggestedWords {

    /**
     * No word committed yet; the same object as {@link SuggestionResult#EMPTY}.
     */
    public static final SuggestionResult EMPTY = SuggestionResult.EMPTY;

    private SuggestedWords() {
    }
}
