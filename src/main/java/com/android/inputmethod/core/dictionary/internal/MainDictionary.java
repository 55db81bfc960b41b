package com.android.inputmethod.core.dictionary.internal;

import java.util.Locale;

/**
 * The main dictionary of a locale, read from its dictionary file.
 */
public class MainDictionary extends DynamicDictionary {
    public MainDictionary(String path, long offset, long length, boolean useFullEditDistance,
                          Locale locale) {
        super(path, offset, length, useFullEditDistance, locale, "main");
    }
}
