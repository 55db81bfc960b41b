package com.android.inputmethod.core.dictionary.internal.emoji;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.dictionary.internal.DynamicDictionary;
import com.android.inputmethod.latin.resource.BinaryDictionary;

import java.util.Locale;

/**
 * Emoji predicted after a word: the locale's emoji bigram file (engine type 11, dictionary type
 * 0) holds words whose bigrams are emoji, so an emoji is offered once its word was typed.
 */
public class EmojiBigramDictionary extends DynamicDictionary {
    private static final int ENGINE_TYPE = 11;

    public EmojiBigramDictionary(Context context, Locale locale, String dictType) {
        this(BinaryDictionary.load(DictionaryPathResolver.getInstance(context)
                .resolvePath(locale, ENGINE_TYPE, 0)), locale, dictType);
    }

    private EmojiBigramDictionary(BinaryDictionary file, Locale locale, String dictType) {
        super(file == null ? null : file.path, file == null ? 0 : file.offset,
                file == null ? 0 : file.length, false, locale, dictType);
    }
}
