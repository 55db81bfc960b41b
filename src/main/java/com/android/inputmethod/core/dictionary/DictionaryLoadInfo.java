package com.android.inputmethod.core.dictionary;

/**
 * Payload of the DICTIONARY_AVAILABLE keyboard event: which dictionary finished loading and
 * whether it is usable.
 */
public class DictionaryLoadInfo {
    /** The dictionary type, such as "main" or "navigation". */
    public final String type;
    /** Whether the dictionary loaded and can be used. */
    public final boolean data;

    public DictionaryLoadInfo(String type, boolean data) {
        this.type = type;
        this.data = data;
    }
}
