package com.android.inputmethod.core.dictionary.internal.user;

import android.content.Context;

import com.android.inputmethod.core.dictionary.internal.learning.BlockingDictionary;
import com.android.inputmethod.core.dictionary.internal.learning.HistoryDictionary;

import java.util.Locale;

/**
 * Creates the dictionaries that learn from the user, one file per locale.
 */
public final class UserDictionaryFactory {
    private UserDictionaryFactory() {
    }

    public static HistoryDictionary createHistory(Context context, String locale) {
        return new HistoryDictionary(context, "history_" + locale + ".dict");
    }

    public static HistoryDictionary createHistory(Context context, Locale locale) {
        return createHistory(context, locale.toString());
    }

    public static BlockingDictionary createBlocking(Context context, Locale locale) {
        return new BlockingDictionary(context, "blocking_" + locale + ".dict");
    }
}
