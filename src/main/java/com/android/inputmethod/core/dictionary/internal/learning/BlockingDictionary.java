package com.android.inputmethod.core.dictionary.internal.learning;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.EditableDictionary;
import com.android.inputmethod.core.dictionary.internal.WordTable;
import com.android.inputmethod.latin.InputState;

/**
 * Words the user rejected, such as an auto-correction they reverted, kept in a file. Its
 * suggestions for the typed text are the blocked words that match it; other dictionaries'
 * suggestions of those words are ranked lower. Committing a word lifts its block.
 */
public class BlockingDictionary extends EditableDictionary {
    private static final int BLOCK_STEP = 64;

    public BlockingDictionary(Context context, String fileName) {
        super(context, fileName, "blocking", false);
    }

    /**
     * Lifts the block on word, as the user committed it.
     */
    public void addWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        ensureLoaded();
        entries.adjustFrequency(word, -WordTable.MAX_FREQUENCY);
    }

    /**
     * Blocks word; every further rejection (level counts) blocks it more strongly.
     *
     * @param state the words before it; a block applies whatever came before
     * @param rejected whether the user rejected the word; only rejected words are recorded
     * @param timestamp when it was rejected; not kept
     */
    public void addBlocked(InputState state, String word, boolean rejected, int timestamp,
                           int level) {
        if (TextUtils.isEmpty(word) || !rejected || level <= 0) {
            return;
        }
        ensureLoaded();
        entries.adjustFrequency(word, BLOCK_STEP * level);
    }

    /**
     * Blocked words are never taken as valid words.
     */
    @Override
    public boolean isValidWord(String word) {
        return false;
    }

    @Override
    public int getFrequency(String word) {
        return -1;
    }
}
