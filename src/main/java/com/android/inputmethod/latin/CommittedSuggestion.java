package com.android.inputmethod.latin;

import android.text.TextUtils;

/**
 * A word that was written into the editor, with the separator that followed it.
 */
public class CommittedSuggestion {

    /**
     * The text committed right after the word, for example " " or "".
     */
    public final String separator;
    private final String committedText;
    /**
     * Cleared once the next key makes this commit stale.
     */
    boolean active = true;

    public CommittedSuggestion(String committedText, String separator) {
        this.committedText = committedText;
        this.separator = separator;
    }

    /**
     * True while this is still the last thing written and it wrote a word.
     */
    public boolean isCommitted() {
        return active && !TextUtils.isEmpty(committedText);
    }
}
