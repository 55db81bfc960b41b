package com.android.inputmethod.core.dictionary.internal;

import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.words.TrimmedWord;

import java.util.ArrayList;

/**
 * A dictionary whose suggestions and frequencies come from a WordTable (words()).
 */
public abstract class WordTableDictionary extends DictionaryBase {

    /** How many edits away a correction may be. */
    protected final int maxDistance;

    /**
     * @param useFullEditDistance whether corrections may be two edits away instead of one
     */
    public WordTableDictionary(String dictType, boolean useFullEditDistance) {
        super(dictType);
        this.maxDistance = useFullEditDistance ? 2 : 1;
    }

    /** The words to look up, null when there are none. */
    protected abstract WordTable words();

    @Override
    public ArrayList<SuggestedWord> getSuggestions(TrimmedWord composed, InputState inputState,
                                                   long proximityInfoHandle,
                                                   SuggestionSettings settings, int sessionId,
                                                   float weight, float[] inOutLanguageWeight) {
        final WordTable words = words();
        if (words == null) {
            return null;
        }
        return words.getSuggestions(composed.text, previousWord(inputState), maxDistance,
                settings != null && settings.filterOffensive, weight, this);
    }

    @Override
    public ArrayList<SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord,
                                                   ProximityInfo proximityInfo,
                                                   boolean blockOffensiveWords, int[] inputCodes) {
        final WordTable words = words();
        if (words == null) {
            return null;
        }
        return words.getSuggestions(filter.getTypedText(), prevWord, maxDistance,
                blockOffensiveWords, 1.0f, this);
    }

    @Override
    public int getFrequency(String word) {
        if (TextUtils.isEmpty(word)) {
            return -1;
        }
        final WordTable words = words();
        return words == null ? -1 : words.getFrequency(word);
    }
}
