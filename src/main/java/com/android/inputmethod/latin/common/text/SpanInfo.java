package com.android.inputmethod.latin.common.text;

import android.text.Spanned;
import android.text.style.SuggestionSpan;

import java.util.ArrayList;

/**
 * The word at the cursor together with the editor's suggestion spans that cover all of it.
 */
public class SpanInfo extends WordMatch {
    private final SuggestionSpan[] spans;

    public SpanInfo(final CharSequence source, final int start, final int end, final int cursor) {
        super(source, start, end, cursor);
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
