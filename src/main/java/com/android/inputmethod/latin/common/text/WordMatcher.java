package com.android.inputmethod.latin.common.text;

import android.text.TextUtils;

/**
 * Joins the text before and after the cursor into the text a word match is cut from.
 */
public final class WordMatcher {

    private WordMatcher() {
    }

    /**
     * before + after as one sequence; styled text keeps its spans.
     */
    public static CharSequence match(final CharSequence before, final CharSequence after) {
        return TextUtils.concat(before, after);
    }
}
