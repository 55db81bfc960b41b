package com.android.inputmethod.core.engine;

import static org.junit.Assert.assertEquals;

import com.android.inputmethod.core.dictionary.internal.DynamicDictionary;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** How the shipped English main dictionary ranks words for a prefix, and how case follows the typed word. */
public class SuggestionRulesTest {
    private DynamicDictionary englishMain() {
        File file = new File("src/main/assets/dict/main_en");
        return new DynamicDictionary(file.getPath(), 0, file.length(), false, Locale.US, "main");
    }

    private static List<String> words(List<SuggestedWord> suggestions) {
        List<String> words = new ArrayList<>();
        for (SuggestedWord suggestion : suggestions) {
            words.add(suggestion.word);
        }
        return words;
    }

    @Test
    public void wordsRankByFrequencyWithWholeWordsAndCorrectionsWeighedAboveCompletions() {
        DynamicDictionary main = englishMain();
        // One edit away, the very frequent "he", "her" and "hey" (corrections, 3/4 of a whole
        // word) outrank the completions, which follow in the order of their frequencies.
        assertEquals(List.of("he", "her", "hey", "help", "hello"),
                words(main.getSuggestions("hel", null, null, 0)).subList(0, 5));
        // Typed case does not matter for the lookup.
        assertEquals(words(main.getSuggestions("hel", null, null, 0)),
                words(main.getSuggestions("HEL", null, null, 0)));
        // A whole word outranks a more frequent correction.
        assertEquals(List.of("her", "he", "hey"),
                words(main.getSuggestions("her", null, null, 0)).subList(0, 3));
        // With no completion, the one-edit corrections rank by frequency.
        assertEquals(List.of("help", "hello", "hell"),
                words(main.getSuggestions("helo", null, null, 0)).subList(0, 3));
    }

    @Test
    public void caseFollowsTheTypedWord() {
        SuggestedWord hello = new SuggestedWord("hello", "", 100, SuggestedWord.KIND_COMPLETION,
                null, -1, -1);
        SuggestedWord dont = new SuggestedWord("don't", "", 50, SuggestedWord.KIND_COMPLETION,
                null, -1, -1);
        assertEquals("Hello", WordCaseFormatter.applyCaseAndPadding(hello, Locale.US, false, true, 0).word);
        assertEquals("HELLO", WordCaseFormatter.applyCaseAndPadding(hello, Locale.US, true, true, 0).word);
        assertEquals("hello", WordCaseFormatter.applyCaseAndPadding(hello, Locale.US, false, false, 0).word);
        // Typed trailing quotes are put back, one fewer when the word holds an apostrophe.
        assertEquals("hello''", WordCaseFormatter.applyCaseAndPadding(hello, Locale.US, false, false, 2).word);
        assertEquals("Don't'", WordCaseFormatter.applyCaseAndPadding(dont, Locale.US, false, true, 2).word);
        assertEquals(100, WordCaseFormatter.applyCaseAndPadding(hello, Locale.US, true, false, 0).score);
    }
}
