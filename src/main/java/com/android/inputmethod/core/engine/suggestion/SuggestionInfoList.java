package com.android.inputmethod.core.engine.suggestion;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;

/**
 * Dictionary results for one lookup, best first.
 */
public interface SuggestionInfoList extends Iterable<SuggestedWord> {
    boolean isEmpty();

    /**
     * The best result; the list must not be empty.
     */
    SuggestedWord first();

    /**
     * Whether auto-correction may replace the typed word, as decided for the lookup; null when
     * nothing was decided.
     */
    Boolean isValidTypedWord();
}
