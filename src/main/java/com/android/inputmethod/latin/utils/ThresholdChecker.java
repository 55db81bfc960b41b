package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;

import java.util.Locale;

/**
 * Decides whether the top suggestion is strong enough to replace the typed word automatically.
 */
public final class ThresholdChecker {
    /** Score of a suggestion that always auto-corrects (whitelist entries). */
    private static final int WHITELIST_SCORE = Integer.MAX_VALUE;
    private static final float MAX_INITIAL_SCORE = 255f;
    private static final float TYPED_LETTER_MULTIPLIER = 2f;
    private static final float FULL_WORD_MULTIPLIER = 2f;

    private ThresholdChecker() {
    }

    /**
     * True when the suggestion's normalized score for the typed word reaches threshold.
     */
    public static boolean passesThreshold(final SuggestedWord suggestion, final String typed,
            final float threshold) {
        if (suggestion == null || TextUtils.isEmpty(typed) || TextUtils.isEmpty(suggestion.word)) {
            return false;
        }
        if (suggestion.score == WHITELIST_SCORE) {
            return true;
        }
        return normalizedScore(typed, suggestion.word, suggestion.score) >= threshold;
    }

    /**
     * The score divided by the best score a word of this length can get, weighted down by the
     * edit distance between typed and suggested word. 0 when they share nothing.
     */
    private static float normalizedScore(final String typed, final String suggested,
            final int score) {
        final String before = typed.toLowerCase(Locale.ROOT);
        final String after = suggested.toLowerCase(Locale.ROOT);
        final int afterLength = after.length();
        if (score <= 0 || afterLength == 0) {
            return 0f;
        }
        final int distance = editDistance(before, after);
        if (distance >= afterLength) {
            return 0f;
        }
        final float weight = 1f - (float) distance / afterLength;
        final float maxScore = MAX_INITIAL_SCORE * FULL_WORD_MULTIPLIER
                * (float) Math.pow(TYPED_LETTER_MULTIPLIER, Math.min(before.length(), afterLength));
        return score / maxScore * weight;
    }

    private static int editDistance(final String a, final String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                final int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1),
                        previous[j - 1] + cost);
            }
            final int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
