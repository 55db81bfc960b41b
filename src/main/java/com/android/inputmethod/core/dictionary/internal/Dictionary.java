package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.words.TrimmedWord;

import java.util.ArrayList;

/**
 * A source of suggestions: the dictionaries DictionaryFacilitator keeps by type.
 */
public interface Dictionary {
    /**
     * Suggestions for the composed word, or predictions for the next word when it is empty.
     *
     * @param composed the word being typed
     * @param inputState the words before it
     * @param proximityInfoHandle the keyboard's proximity handle
     * @param weight factor every score is multiplied by
     * @param inOutLanguageWeight weight of the language model against the spatial model
     * @return the suggestions, or null when the dictionary has none to give
     */
    ArrayList<SuggestedWord> getSuggestions(TrimmedWord composed, InputState inputState,
                                            long proximityInfoHandle,
                                            SuggestionSettings settings, int sessionId,
                                            float weight, float[] inOutLanguageWeight);

    /**
     * Suggestions for the typed text of filter, or predictions after prevWord when it is empty.
     *
     * @return the suggestions, or null when the dictionary has none to give
     */
    ArrayList<SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord,
                                            ProximityInfo proximityInfo,
                                            boolean blockOffensiveWords, int[] inputCodes);

    boolean isValidWord(String word);

    /**
     * The word's frequency (0 to 255), or -1 when it is not a word of this dictionary.
     */
    int getFrequency(String word);

    /**
     * Whether the dictionary could be loaded.
     */
    boolean isAvailable();

    /**
     * Writes pending changes.
     */
    void save();

    void close();
}
