package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.InputState;

import java.util.ArrayList;

/**
 * Builds the previous-words context of the next suggestion from the text before the cursor.
 */
public final class TextStateUtils {
    /** At most this many previous words are kept. */
    private static final int MAX_PREVIOUS_WORDS = 3;
    private static final String SENTENCE_ENDS = ".!?\u3002\uff01\uff1f";

    private TextStateUtils() {
    }

    /**
     * The words before the n-th last word of text (n = 1: the last word is the previous word;
     * n = 2: the last word is the one being typed and is skipped). Words are split on whitespace
     * and separators; the context stops at a sentence end. Gives InputState.EMPTY when there is
     * no such word.
     */
    public static InputState getInputState(final CharSequence text, final String separators,
            final int n) {
        if (text == null || n < 1) {
            return InputState.EMPTY;
        }
        final String separatorChars = separators == null ? "" : separators;
        final String str = text.toString();
        // Each entry: the word and whether a sentence end follows it.
        final ArrayList<String> words = new ArrayList<>();
        final ArrayList<Boolean> sentenceEndAfter = new ArrayList<>();
        final StringBuilder word = new StringBuilder();
        for (int i = 0; i < str.length(); ) {
            final int codePoint = str.codePointAt(i);
            i += Character.charCount(codePoint);
            if (Character.isWhitespace(codePoint) || separatorChars.indexOf(codePoint) >= 0) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    sentenceEndAfter.add(false);
                    word.setLength(0);
                }
                if (SENTENCE_ENDS.indexOf(codePoint) >= 0 && !sentenceEndAfter.isEmpty()) {
                    sentenceEndAfter.set(sentenceEndAfter.size() - 1, true);
                }
            } else {
                word.appendCodePoint(codePoint);
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
            sentenceEndAfter.add(false);
        }

        final int last = words.size() - n;
        if (last < 0 || sentenceEndAfter.get(last)) {
            return InputState.EMPTY;
        }
        final ArrayList<InputState.Word> context = new ArrayList<>();
        for (int i = last; i >= 0 && context.size() < MAX_PREVIOUS_WORDS; i--) {
            if (i != last && sentenceEndAfter.get(i)) {
                break;
            }
            context.add(new InputState.Word(words.get(i)));
        }
        return new InputState(context.size(), context.toArray(new InputState.Word[0]));
    }
}
