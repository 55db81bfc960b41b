package com.android.inputmethod.core.dictionary.internal.learning;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.EditableDictionary;
import com.android.inputmethod.latin.InputState;

/**
 * The words the user commits and the words they follow, learned as they are typed and kept in
 * a file. Every use of a valid word adds 32 to its frequency (16 for a word the dictionaries do
 * not know), up to 255; the same goes for the pair with the word before it. The one- and
 * two-word addWord forms take back one use, as when a committed word is deleted again.
 */
public class HistoryDictionary extends EditableDictionary {
    private static final int STEP_VALID = 32;
    private static final int STEP_INVALID = 16;

    public HistoryDictionary(Context context, String fileName) {
        super(context, fileName, "history", false);
    }

    /**
     * Takes back one use of word.
     */
    public void addWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        ensureLoaded();
        entries.adjustFrequency(word, -STEP_VALID);
    }

    /**
     * Takes back one use of word after prevWord.
     */
    public void addWord(String prevWord, String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        ensureLoaded();
        entries.adjustFrequency(word, -STEP_VALID);
        if (!TextUtils.isEmpty(prevWord)) {
            entries.adjustBigram(prevWord, word, -STEP_VALID);
        }
    }

    /**
     * Learns one use of word after prevWord, which may be empty.
     *
     * @param isValid whether the dictionaries know the word
     */
    public void addWord(String prevWord, String word, boolean isValid) {
        learn(prevWord, word, isValid, 1);
    }

    /**
     * Learns level uses of word after the word before the cursor in state.
     *
     * @param timestamp when the word was committed; not kept
     */
    public void addWordWithLevel(InputState state, String word, boolean isValid, int timestamp,
                                 int level) {
        learn(previousWord(state), word, isValid, level);
    }

    private void learn(String prevWord, String word, boolean isValid, int uses) {
        if (TextUtils.isEmpty(word) || uses <= 0) {
            return;
        }
        ensureLoaded();
        final int step = (isValid ? STEP_VALID : STEP_INVALID) * uses;
        entries.adjustFrequency(word, step);
        if (!TextUtils.isEmpty(prevWord)) {
            entries.adjustBigram(prevWord, word, step);
        }
    }
}
