package com.android.inputmethod.core.dictionary.internal;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.latin.resource.BinaryDictionary;

import java.util.Locale;

/**
 * Opens the main dictionary of a locale: dictionary type 0 of the locale's default engine.
 */
public final class MainDictionaryFactory {
    private MainDictionaryFactory() {
    }

    /**
     * Never null; the dictionary is unavailable when the locale has no readable file.
     */
    public static MainDictionary create(Context context, Locale locale,
                                        boolean useFullEditDistance) {
        final String path = DictionaryPathResolver.getInstance(context)
                .resolvePath(locale, EngineManager.getDefaultEngineType(locale), 0);
        final BinaryDictionary file = BinaryDictionary.load(path);
        if (file == null) {
            return new MainDictionary(null, 0, 0, useFullEditDistance, locale);
        }
        return new MainDictionary(file.path, file.offset, file.length, useFullEditDistance, locale);
    }
}
