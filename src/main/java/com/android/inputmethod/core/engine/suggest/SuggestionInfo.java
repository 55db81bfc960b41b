package com.android.inputmethod.core.engine.suggest;

import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.latin.navigation.dictionary.BlackListStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The suggestions shown for one request, best first, with what the engine decided about them.
 */
public class SuggestionInfo {
    public static final SuggestionInfo EMPTY = new SuggestionInfo(
            new ArrayList<SuggestedWord>(0), false, false, false, false, false);

    private final ArrayList<SuggestedWord> words;
    /** Whether the typed word is a word the dictionaries accept. */
    public final boolean typedWordValid;
    /**
     * Whether the typed word is at index 0 and the auto-correction at index 1, which replaces it
     * when the word is committed.
     */
    public final boolean typedFirst;
    public final boolean isPunctuationSuggestions;
    public final boolean isObsoleteSuggestions;
    /** Whether these are predictions for the next word rather than for a word being typed. */
    public final boolean isPrediction;
    public final int sequenceNumber;
    /** Whether auto-correction was allowed for this request; null when nothing was decided. */
    public final Boolean autoCorrectAllowed;

    public SuggestionInfo(ArrayList<SuggestedWord> words, boolean typedWordValid,
                          boolean willAutoCorrect, boolean isPunctuationSuggestions,
                          boolean isObsoleteSuggestions, boolean isPrediction) {
        this(words, typedWordValid, willAutoCorrect, isPunctuationSuggestions,
                isObsoleteSuggestions, isPrediction, 0);
    }

    public SuggestionInfo(ArrayList<SuggestedWord> words, boolean typedWordValid,
                          boolean willAutoCorrect, boolean isPunctuationSuggestions,
                          boolean isObsoleteSuggestions, boolean isPrediction, int sequenceNumber) {
        this(words, typedWordValid, willAutoCorrect, isPunctuationSuggestions,
                isObsoleteSuggestions, isPrediction, sequenceNumber, null);
    }

    public SuggestionInfo(ArrayList<SuggestedWord> words, boolean typedWordValid,
                          boolean willAutoCorrect, boolean isPunctuationSuggestions,
                          boolean isObsoleteSuggestions, boolean isPrediction, int sequenceNumber,
                          Boolean autoCorrectAllowed) {
        this.words = words;
        this.typedWordValid = typedWordValid;
        this.typedFirst = willAutoCorrect;
        this.isPunctuationSuggestions = isPunctuationSuggestions;
        this.isObsoleteSuggestions = isObsoleteSuggestions;
        this.isPrediction = isPrediction;
        this.sequenceNumber = sequenceNumber;
        this.autoCorrectAllowed = autoCorrectAllowed;
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public int size() {
        return words.size();
    }

    public SuggestedWord wordAt(int index) {
        return words.get(index);
    }

    public String textAt(int index) {
        return words.get(index).word;
    }

    /**
     * The first word when it may be committed on its own while a gesture goes on: a correction
     * whose second word starts at a later touch point. Null otherwise.
     */
    public SuggestedWord getSuggestedWord() {
        if (words.isEmpty()) {
            return null;
        }
        final SuggestedWord first = words.get(0);
        return first.getKind() == SuggestedWord.KIND_CORRECTION && first.secondWordIndex > 0
                ? first : null;
    }

    /**
     * The text the suggestions were made for: the entry the user typed, or "" when the list
     * holds none (predictions, punctuation).
     */
    public CharSequence getSourceText() {
        for (SuggestedWord word : words) {
            if (word.getKind() == SuggestedWord.KIND_TYPED) {
                return word.word;
            }
        }
        return "";
    }

    /**
     * One suggested word: its text, score, kind (KIND_* value) and the dictionary it came from.
     */
    public static class SuggestedWord {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 2;
        public static final int KIND_SHORTCUT = 7;
        public static final int KIND_PREDICTION = 8;

        private static final Comparator<SuggestedWord> BY_SCORE = new Comparator<SuggestedWord>() {
            @Override
            public int compare(SuggestedWord a, SuggestedWord b) {
                return a.score > b.score ? -1 : (a.score < b.score ? 1 : 0);
            }
        };

        public final String word;
        public int score;
        private final int kind;
        public final DictionaryBase dictionary;
        public final int secondWordIndex;
        public final int autoCommitConfidence;
        /** Whether the word starts with an upper-case letter, as proper nouns do. */
        public final boolean isCapitalized;
        /** Extra values attached by the dictionary, such as a navigation domain id. */
        public final HashMap<String, Object> extras = new HashMap<>();

        /**
         * @param prevWordsContext the previous words the suggestion was made for; not kept
         */
        public SuggestedWord(String word, String prevWordsContext, int score, int kind,
                             DictionaryBase dictionary, int secondWordIndex,
                             int autoCommitConfidence) {
            this.word = word;
            this.score = score;
            this.kind = kind;
            this.dictionary = dictionary;
            this.secondWordIndex = secondWordIndex;
            this.autoCommitConfidence = autoCommitConfidence;
            this.isCapitalized = !TextUtils.isEmpty(word)
                    && Character.isUpperCase(word.codePointAt(0));
        }

        public int getKind() {
            return kind;
        }

        public boolean hasFlag(int kind) {
            return this.kind == kind;
        }

        /**
         * Sorts by score, highest first; equal scores keep their order.
         */
        public static void sort(List<SuggestedWord> words) {
            Collections.sort(words, BY_SCORE);
        }

        /**
         * Removes every entry whose word appeared earlier in the list.
         */
        public static void removeDuplicates(List<SuggestedWord> words) {
            final Set<String> seen = new HashSet<>();
            final Iterator<SuggestedWord> iterator = words.iterator();
            while (iterator.hasNext()) {
                if (!seen.add(iterator.next().word)) {
                    iterator.remove();
                }
            }
        }

        /**
         * Removes the entries whose word is in the black list.
         */
        public static void removeBlackListed(BlackListStore blackList, List<SuggestedWord> words) {
            if (blackList == null) {
                return;
            }
            final Iterator<SuggestedWord> iterator = words.iterator();
            while (iterator.hasNext()) {
                if (blackList.contains(iterator.next().word)) {
                    iterator.remove();
                }
            }
        }
    }
}
