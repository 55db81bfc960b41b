/*
 * Groups InputState dictionaries in one of two forms: a main dictionary with no source name, or a
 * source name with no default. Either form can also hold keyed extras that shadow the default.
 */
package com.android.inputmethod.core.engine;

import android.text.TextUtils;

import com.android.inputmethod.latin.InputState;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a default dictionary and any number of additional dictionaries looked up by key.
 */
public class DictionaryGroup {
    // The main dictionary.
    private final InputState defaultDictionary;
    public InputState getDefaultDictionary() {
        return defaultDictionary;
    }

    // other dictionaries
    public final Map<String, InputState> dictionariesByKey = new HashMap<>();
    /**
     * Returns the keyed entry when present, else defaultDictionary, which is null for groups built
     * from a source name; a null key never matches, since addDictionary rejects empty keys.
     */
    public InputState getDictionary(final String subTypeDesc) {
        if (dictionariesByKey.containsKey(subTypeDesc)) {
            return dictionariesByKey.get(subTypeDesc);
        } else {
            return defaultDictionary;
        }
    }
    public final String sourceName;

    public DictionaryGroup(final InputState mainDictionary) {
        sourceName = null;
        defaultDictionary = mainDictionary;
    }
    public DictionaryGroup(final String _sourceName) {
        sourceName = _sourceName;
        defaultDictionary = null;
    }

    /**
     * Null or empty keys and null dictionaries are dropped silently; a repeated key replaces the
     * earlier entry.
     */
    public DictionaryGroup addDictionary(String key, InputState dictionary) {
        if (!TextUtils.isEmpty(key) && dictionary != null) {
            dictionariesByKey.put(key, dictionary);
        }
        return this;
    }
}
