/*
 * Returns a new suggested word with the typed capitalization applied and trailing apostrophes
 * added to match the input; the word passed in is not modified.
 */
package com.android.inputmethod.core.engine;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.common.text.KeyboardUtils;

import java.util.Locale;

/**
 * SuggestedWord的case处理与padding处理
 */
public class WordCaseFormatter {
    public static SuggestionInfo.SuggestedWord applyCaseAndPadding(final SuggestionInfo.SuggestedWord word,
                                                                   final Locale locale,
                                                                   final boolean isAllUpperCase,
                                                                   final boolean isFirstCharCapitalized,
                                                                   final int trailingSingleQuotesCount) {
        final StringBuilder builder = new StringBuilder(word.word.length());
        final String wordStr;
        // All-caps wins over first-letter capitalization when both flags are set, and both use the
        // given locale.
        if (isAllUpperCase) {
            wordStr = word.word.toUpperCase(locale);
        } else if (isFirstCharCapitalized) {
            wordStr = KeyboardUtils.capitalizeFirstCodePoint(word.word, locale);
        } else {
            wordStr = word.word;
        }
        builder.append(wordStr);
        // Appends trailingSingleQuotesCount quotes, minus one if the word already holds an
        // apostrophe anywhere. A count of 2 on "dont" starts i at 1 and adds two quotes, while on
        // "don't" it adds one; a count of 0 adds none.
        for (int i = trailingSingleQuotesCount - (-1 == word.word.indexOf('\'') ? 0 : 1) - 1; i >= 0; --i) {
            builder.appendCodePoint('\'');
        }

        // Score, kind, dictionary, secondWordIndex and autoCommitConfidence are carried over, and
        // the second argument is always passed as an empty string.
        return new SuggestionInfo.SuggestedWord(builder.toString(), "", word.score, word.getKind(),
                word.dictionary, word.secondWordIndex, word.autoCommitConfidence);
    }
}
