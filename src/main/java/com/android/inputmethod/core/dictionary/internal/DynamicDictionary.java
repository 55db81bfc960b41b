package com.android.inputmethod.core.dictionary.internal;

import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A read-only dictionary loaded from a file region in the WordTable format.
 */
public class DynamicDictionary extends WordTableDictionary {
    private static final String TAG = "DynamicDictionary";

    /** The words, or null when the file could not be read. */
    protected final WordTable table;

    /**
     * Reads length bytes from offset of the file at path.
     *
     * @param useFullEditDistance whether corrections may be two edits away instead of one
     * @param locale the language of the words; lookups ignore case the same way for all
     */
    public DynamicDictionary(String path, long offset, long length, boolean useFullEditDistance,
                             Locale locale, String dictType) {
        super(dictType, useFullEditDistance);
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
    protected WordTable words() {
        return table;
    }
}
