package com.android.inputmethod.latin.common.text;

/**
 * A word found around the cursor: source holds the text around it, the word spans
 * [start, end) of it and the cursor sits at cursor.
 */
public class WordMatch {
    protected final CharSequence source;
    /** The word itself, source[start, end). */
    public final CharSequence text;
    protected final int start;
    protected final int end;
    protected final int cursor;

    public WordMatch(final CharSequence source, final int start, final int end, final int cursor) {
        if (start < 0 || cursor < start || end < cursor || end > source.length()) {
            throw new IndexOutOfBoundsException();
        }
        this.source = source;
        this.start = start;
        this.end = end;
        this.cursor = cursor;
        this.text = source.subSequence(start, end);
    }
}
