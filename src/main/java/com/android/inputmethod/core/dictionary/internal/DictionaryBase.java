package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.words.TrimmedWord;

import java.util.ArrayList;

/**
 * Base of all dictionaries. mDictType names the dictionary in statistics and in the
 * suggestions it makes.
 */
public abstract class DictionaryBase implements Dictionary {
    /** Source of the word the user typed. */
    public static final DictionaryBase DICTIONARY_USER_TYPED = new PhonyDictionary("user_typed");
    /** Source of suggestions reopened from a word's suggestion spans. */
    public static final DictionaryBase DICTIONARY_RESUMED = new PhonyDictionary("resumed");
    /** Source of fixed suggestions such as punctuation. */
    public static final DictionaryBase DICTIONARY_HARDCODED = new PhonyDictionary("hardcoded");
    /** Source of suggestions the application supplies. */
    public static final DictionaryBase DICTIONARY_APPLICATION_DEFINED =
            new PhonyDictionary("application_defined");

    /** The confidence above which a gesture's first word is committed on its own. */
    private static final int CONFIDENCE_TO_AUTO_COMMIT = 1000000;

    public final String mDictType;

    public DictionaryBase(String dictType) {
        mDictType = dictType;
    }

    public String getDictType() {
        return mDictType;
    }

    /**
     * The word right before the cursor in state, or null.
     */
    protected static String previousWord(InputState state) {
        final CharSequence previous = state == null ? null : state.getTypedText(1);
        return previous == null ? null : previous.toString();
    }

    /**
     * Whether a gesture's first word may be committed before the gesture ends: only when the
     * engine is confident enough of it.
     */
    public boolean shouldAutoCommit(SuggestedWord candidate) {
        return candidate.autoCommitConfidence > CONFIDENCE_TO_AUTO_COMMIT;
    }

    @Override
    public int getFrequency(String word) {
        return -1;
    }

    /** A word is valid when the dictionary knows its frequency. */
    @Override
    public boolean isValidWord(String word) {
        return getFrequency(word) >= 0;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
    }

    /**
     * Names a source of suggestions that are not looked up in a dictionary.
     */
    private static final class PhonyDictionary extends DictionaryBase {
        PhonyDictionary(String type) {
            super(type);
        }

        @Override
        public ArrayList<SuggestedWord> getSuggestions(TrimmedWord composed, InputState inputState,
                                                       long proximityInfoHandle,
                                                       SuggestionSettings settings, int sessionId,
                                                       float weight, float[] inOutLanguageWeight) {
            return null;
        }

        @Override
        public ArrayList<SuggestedWord> getSuggestions(SuggestionFilter filter, String prevWord,
                                                       ProximityInfo proximityInfo,
                                                       boolean blockOffensiveWords,
                                                       int[] inputCodes) {
            return null;
        }

        @Override
        public boolean isValidWord(String word) {
            return false;
        }
    }
}
