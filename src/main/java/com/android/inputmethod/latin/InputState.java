package com.android.inputmethod.latin;

import java.util.Arrays;

/**
 * The words before the cursor that a dictionary lookup is conditioned on, nearest first.
 */
public class InputState {

    /**
     * A state that knows no previous word.
     */
    public static final InputState EMPTY = new InputState(2, Word.EMPTY);

    /**
     * One word before the cursor.
     */
    public static class Word {
        static final Word EMPTY = new Word(null);

        private final CharSequence text;

        public Word(CharSequence text) {
            this.text = text;
        }
    }

    private final int maxWordCount;
    private final Word[] words;

    /**
     * @param maxWordCount how many previous words a lookup may use
     * @param words the previous words, the one nearest to the cursor first
     */
    public InputState(int maxWordCount, Word... words) {
        this.maxWordCount = maxWordCount;
        this.words = words == null ? new Word[0] : Arrays.copyOf(words, words.length);
    }

    /**
     * A state with no previous word that may look back {@code maxWordCount} words.
     */
    public static InputState forMode(int maxWordCount) {
        return new InputState(maxWordCount, Word.EMPTY);
    }

    /**
     * Whether a lookup in this state may auto-correct the typed word. A state that may look back
     * no word at all ({@link #forMode} with 0) is the word-less lookup of languages written
     * without spaces, where no typed word is replaced.
     */
    public boolean shouldCorrect() {
        return maxWordCount > 0;
    }

    /**
     * The n-th word before the cursor (1 is the nearest), or null when it is not known.
     */
    public CharSequence getTypedText(int n) {
        if (n <= 0 || n > maxWordCount || n > words.length) {
            return null;
        }
        return words[n - 1].text;
    }
}
