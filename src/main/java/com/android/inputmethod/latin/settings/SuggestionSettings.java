package com.android.inputmethod.latin.settings;

/**
 * The settings one suggestion request runs with.
 */
public class SuggestionSettings {
    /** Whether potentially offensive words are kept out of the suggestions. */
    public final boolean filterOffensive;
    /** The key codes typed for the request. */
    public final int[] inputCodes;

    public SuggestionSettings(final boolean filterOffensive, final int[] inputCodes) {
        this.filterOffensive = filterOffensive;
        this.inputCodes = inputCodes;
    }
}
