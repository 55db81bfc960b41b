package com.android.inputmethod.core.engine.suggest;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.core.engine.suggestion.SuggestionInfoList;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Collects the results of several dictionaries, ordered by score, keeping only the best
 * capacity entries.
 */
public class SuggestionList extends TreeSet<SuggestedWord> implements SuggestionInfoList {
    private static final Comparator<SuggestedWord> ORDER = new Comparator<SuggestedWord>() {
        @Override
        public int compare(SuggestedWord a, SuggestedWord b) {
            if (a.score != b.score) {
                return a.score > b.score ? -1 : 1;
            }
            return a.word.compareTo(b.word);
        }
    };

    private final int capacity;
    private final boolean autoCorrectAllowed;

    /**
     * @param capacity the most entries kept
     * @param autoCorrectAllowed whether the input context allows auto-correction
     * @param firstExceedsThreshold whether the best entry is known to be confident enough to
     *                              auto-correct; not used by the lookups here
     */
    public SuggestionList(int capacity, boolean autoCorrectAllowed, boolean firstExceedsThreshold) {
        super(ORDER);
        this.capacity = capacity;
        this.autoCorrectAllowed = autoCorrectAllowed;
    }

    /**
     * Adds the word, dropping the worst entry when the list is full.
     */
    @Override
    public boolean add(SuggestedWord word) {
        if (size() < capacity) {
            return super.add(word);
        }
        if (ORDER.compare(word, last()) > 0) {
            return false;
        }
        if (!super.add(word)) {
            return false;
        }
        pollLast();
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends SuggestedWord> words) {
        boolean changed = false;
        for (SuggestedWord word : words) {
            changed |= add(word);
        }
        return changed;
    }

    @Override
    public Boolean isValidTypedWord() {
        return autoCorrectAllowed;
    }
}
