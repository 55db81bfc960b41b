package com.android.inputmethod.latin;

import android.text.TextUtils;

/**
 * The last word committed from the composer, kept so a backspace can revert an auto-correction
 * to what was typed.
 */
public class SuggestionResult extends CommittedSuggestion {

    /**
     * Nothing committed: nothing to revert.
     */
    public static final SuggestionResult EMPTY = new SuggestionResult(0, null, "", "", "");

    /**
     * The composer's caps mode when the word was committed.
     */
    public final int capsMode;
    /**
     * The word before the committed one, or null.
     */
    public final String prefix;
    /**
     * The word as it was typed.
     */
    public final String suffix;
    /**
     * The word that was written into the editor.
     */
    public final String correction;
    /**
     * The separator written after the word ("" when none).
     */
    public final String tail;

    public SuggestionResult(int capsMode, String prefix, String suffix, String correction, String tail) {
        super(correction, tail);
        this.capsMode = capsMode;
        this.prefix = prefix;
        this.suffix = suffix == null ? "" : suffix;
        this.correction = correction == null ? "" : correction;
        this.tail = tail == null ? "" : tail;
    }

    /**
     * Marks the commit as stale: it can no longer be reverted.
     */
    public void invalidate() {
        active = false;
    }

    /**
     * True when the commit is still revertible and wrote something other than what was typed.
     */
    public boolean isCorrection() {
        return active && !TextUtils.isEmpty(correction) && !TextUtils.equals(correction, suffix);
    }
}
