package com.android.inputmethod.latin.common.text;

import android.text.Spanned;
import android.text.style.SuggestionSpan;

import java.util.ArrayList;

/**
 * A word found around the cursor: source holds the text around it, the word spans
 * [start, end) of it and the cursor sits at cursor. The editor's suggestion spans that cover
 * all of the word come with it.
 */
public class WordMatch {
    protected final CharSequence source;
    /** The word itself, source[start, end). */
    public final CharSequence text;
    protected final int start;
    protected final int end;
    protected final int cursor;
    private final SuggestionSpan[] spans;

    public WordMatch(final CharSequence source, final int start, final int end, final int cursor) {
        if (start < 0 || cursor < start || end < cursor || end > source.length()) {
            throw new IndexOutOfBoundsException();
        }
        this.source = source;
        this.start = start;
        this.end = end;
        this.cursor = cursor;
        this.text = source.subSequence(start, end);
        this.spans = findCoveringSpans();
    }

    private SuggestionSpan[] findCoveringSpans() {
        if (!(source instanceof Spanned)) {
            return new SuggestionSpan[0];
        }
        final Spanned spanned = (Spanned) source;
        final SuggestionSpan[] all = spanned.getSpans(start - 1, end + 1, SuggestionSpan.class);
        final ArrayList<SuggestionSpan> covering = new ArrayList<>();
        for (SuggestionSpan span : all) {
            if (spanned.getSpanStart(span) <= start && spanned.getSpanEnd(span) >= end) {
                covering.add(span);
            }
        }
        return covering.toArray(new SuggestionSpan[0]);
    }

    public SuggestionSpan[] getSpans() {
        return spans;
    }

    public int getSpanCount() {
        return spans.length;
    }

    /**
     * Number of chars of the word before the cursor.
     */
    public int getStart() {
        return cursor - start;
    }

    /**
     * Number of chars of the word after the cursor.
     */
    public int getAfterLength() {
        return end - cursor;
    }
}
