/*
 * Gives navigation dictionaries fixed answers for the generic DictionaryBase lookups. Both
 * getSuggestions overloads return null and isValidWord returns false. A subclass that does not
 * override them therefore contributes nothing through those entry points and serves suggestions
 * through its own methods.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.words.TrimmedWord;
import com.android.inputmethod.latin.settings.SuggestionSettings;

import java.util.ArrayList;

public abstract class AbstractNavigationDictionary extends DictionaryBase {
    public AbstractNavigationDictionary(String DictType) {
        super(DictType);
    }

    @Override
    public ArrayList<SuggestionInfo.SuggestedWord> getSuggestions(TrimmedWord trimmedWord, InputState inputState, long timeStampNanos, SuggestionSettings suggestionSettings, int sessionId, float boostThreshold, float[] languageWeight) {
        // Returns null rather than an empty list, so callers of this entry point need a null
        // check.
        return null;
    }

    @Override
    public boolean isValidWord(String word) {
        return false;
    }

    @Override
    @Deprecated
    public ArrayList<SuggestionInfo.SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord, ProximityInfo proximityInfo, boolean blockOffensiveWords, int[] inputCodes) {
        return null;
    }

}
