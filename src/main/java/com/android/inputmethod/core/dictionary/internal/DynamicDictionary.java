package com.android.inputmethod.core.dictionary.internal;

import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.words.TrimmedWord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A read-only dictionary loaded from a file region in the WordTable format.
 */
public class DynamicDictionary extends DictionaryBase {
    private static final String TAG = "DynamicDictionary";

    /** The words, or null when the file could not be read. */
    protected final WordTable table;
    private final int maxDistance;

    /**
     * Reads length bytes from offset of the file at path.
     *
     * @param useFullEditDistance whether corrections may be two edits away instead of one
     * @param locale the language of the words; lookups ignore case the same way for all
     */
    public DynamicDictionary(String path, long offset, long length, boolean useFullEditDistance,
                             Locale locale, String dictType) {
        super(dictType);
        this.maxDistance = useFullEditDistance ? 2 : 1;
        WordTable loaded = null;
        if (!TextUtils.isEmpty(path)) {
            loaded = new WordTable();
            try {
                loaded.load(path, offset, length);
            } catch (IOException e) {
                Log.w(TAG, "cannot read dictionary " + path, e);
                loaded = null;
            }
        }
        table = loaded;
    }

    /**
     * Whether the file was read.
     */
    public boolean isReady() {
        return table != null;
    }

    @Override
    public boolean isAvailable() {
        return isReady();
    }

    /**
     * Matches for text without a previous word.
     */
    public List<SuggestedWord> getSuggestions(String text, ProximityInfo proximityInfo,
                                              int[] inputCodes, int sessionId) {
        if (table == null) {
            return new ArrayList<>();
        }
        return table.getSuggestions(text, null, maxDistance, false, 1.0f, this);
    }

    @Override
    public ArrayList<SuggestedWord> getSuggestions(TrimmedWord composed, InputState inputState,
                                                   long proximityInfoHandle,
                                                   SuggestionSettings settings, int sessionId,
                                                   float weight, float[] inOutLanguageWeight) {
        if (table == null) {
            return null;
        }
        return table.getSuggestions(composed.text, previousWord(inputState), maxDistance,
                settings != null && settings.filterOffensive, weight, this);
    }

    @Override
    public ArrayList<SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord,
                                                   ProximityInfo proximityInfo,
                                                   boolean blockOffensiveWords, int[] inputCodes) {
        if (table == null) {
            return null;
        }
        return table.getSuggestions(filter.getTypedText(), prevWord, maxDistance,
                blockOffensiveWords, 1.0f, this);
    }

    @Override
    public int getFrequency(String word) {
        if (table == null || TextUtils.isEmpty(word)) {
            return -1;
        }
        return table.getFrequency(word);
    }
}
