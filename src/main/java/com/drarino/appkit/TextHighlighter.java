/*
 * Keeps a highlight color and an on/off flag and applies them to editable text on request.
 * updateHighlighting always starts by stripping style and color spans from the whole text, then,
 * when enabled, colors each keyword occurrence and bolds the main one. Because of that first step,
 * repeated calls with the same input do not stack spans.
 */
package com.drarino.appkit;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import kotlin.jvm.internal.Intrinsics;

/**
 * Highlights the keyword occurrences of a {@link ContextualViewModel} in an {@link Editable}.
 */
public final class TextHighlighter {

    private boolean highlightingEnabled;
    private int highlightColor;

    public TextHighlighter(int textHighlightColor, boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
        this.highlightColor = textHighlightColor;
    }

    private final ForegroundColorSpan createColorSpan() {
        return new ForegroundColorSpan(highlightColor);
    }

    private final void clearSpans(Editable editable) {
        clearStyleSpans(editable);
        clearColorSpans(editable);
    }

    private final void removeSpansOfType(Editable editable, Class<?> typeClass) {
        // Removes every span of the given type across the full text, including spans that this
        // class did not add.
        for (Object it : editable.getSpans(0, editable.length(), typeClass)) {
            editable.removeSpan(it);
        }
    }

    private final StyleSpan createBoldSpan() {
        return new StyleSpan(Typeface.BOLD);
    }

    private final void clearStyleSpans(Editable editable) {
        removeSpansOfType(editable, StyleSpan.class);
    }

    private final void clearColorSpans(Editable editable) {
        removeSpansOfType(editable, ForegroundColorSpan.class);
    }

    public final boolean getHighlightingEnabled() {
        return this.highlightingEnabled;
    }

    public final int getTextHighlightColor() {
        return this.highlightColor;
    }

    public final void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }

    /**
     * The new color is read only when spans are next created, so text that is already colored
     * keeps its old color until updateHighlighting runs again.
     */
    public final void setTextHighlightColor(int textHighlightColor) {
        this.highlightColor = textHighlightColor;
    }

    public final void updateHighlighting(Editable editable, ContextualViewModel viewModel) {
        Intrinsics.checkParameterIsNotNull(editable, "editable");
        Intrinsics.checkParameterIsNotNull(viewModel, "viewModel");
        clearSpans(editable);
        if (this.highlightingEnabled) {
            for (KeywordOccurrence it : viewModel.getModel().getOrderedKeywordOccurrences()) {
                // Emoji keywords are skipped only for coloring; an emoji main keyword still gets
                // the bold span below.
                if (!Intrinsics.areEqual((Object) it.getKeyword().getKeywordType(), (Object) "emoji")) {
                    new Span(createColorSpan(), it.getStart(), it.getEnd()).applyTo(editable);
                }
            }
            KeywordOccurrence mainKeywordOccurrence = viewModel.getMainKeywordOccurrence();
            if (mainKeywordOccurrence != null) {
                // Bold is added after the colors, so the main occurrence ends up both colored and
                // bold unless it is an emoji.
                new Span(createBoldSpan(), mainKeywordOccurrence.getStart(), mainKeywordOccurrence.getEnd()).applyTo(editable);
            }
        }
    }
}
