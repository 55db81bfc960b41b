package com.android.inputmethod.latin;

/**
 * The touch points of a gesture (batch) input, handed to the input code while the finger moves.
 * The arrays run in parallel: entry i of each belongs to the same point.
 */
public interface SuggestionListener {

    int[] getPointerId();

    int[] getXs();

    int[] getYs();

    int[] getTimes();

    /**
     * Called when the first word of the gesture was committed on its own; the points before
     * {@code index} belong to that word and are dropped.
     */
    void onSuggestionCommitted(int index);
}
