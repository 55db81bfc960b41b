package com.android.inputmethod.core.dictionary.internal.utils;

import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.Dictionary;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class DictionaryUtils {
    private DictionaryUtils() {
    }

    /**
     * Whether any of the dictionaries takes word as valid.
     *
     * @param ignoreCase whether word also counts when its lower-case form is valid
     */
    public static boolean isWordInDictionaries(String word, Locale locale,
                                               Map<String, ? extends Dictionary> dictionaries,
                                               boolean ignoreCase) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        final String lowerCase = word.toLowerCase(locale);
        for (Dictionary dictionary : dictionaries.values()) {
            if (dictionary == null) {
                continue;
            }
            if (dictionary.isValidWord(word)
                    || (ignoreCase && dictionary.isValidWord(lowerCase))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line naming each dictionary type, its class and whether it is available, for
     * example "history=HistoryDictionary(available), main=MainDictionary(unavailable)".
     */
    public static String describe(Map<String, ? extends Dictionary> dictionaries) {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ? extends Dictionary> entry
                : new TreeMap<String, Dictionary>(dictionaries).entrySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            final Dictionary dictionary = entry.getValue();
            builder.append(entry.getKey()).append('=')
                    .append(dictionary.getClass().getSimpleName())
                    .append(dictionary.isAvailable() ? "(available)" : "(unavailable)");
        }
        return builder.toString();
    }
}
