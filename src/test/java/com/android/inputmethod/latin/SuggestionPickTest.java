package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryFileHelper;
import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SuggestionPickTest {

    /** Stands where the suggestion strip listens: keeps the last suggestions the input code sent. */
    private static class Strip extends NoOpActionListener {
        SuggestionInfo shown = SuggestionInfo.EMPTY;

        @Override
        public void onSuggestionCommitted(SuggestionInfo info, boolean valid) {
            shown = info;
        }

        List<String> words() {
            List<String> words = new ArrayList<>();
            for (int i = 0; i < shown.size(); i++) {
                words.add(shown.textAt(i));
            }
            return words;
        }

        SuggestionInfo.SuggestedWord find(String word) {
            for (int i = 0; i < shown.size(); i++) {
                if (shown.textAt(i).equals(word)) {
                    return shown.wordAt(i);
                }
            }
            throw new AssertionError(word + " not offered: " + words());
        }
    }

    private final Strip strip = new Strip();
    private ImeTestSupport ime;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each test has its own app folders: the dictionary path resolver is made anew for this
        // application, as in a freshly started keyboard process.
        Field resolver = DictionaryPathResolver.class.getDeclaredField("instance");
        resolver.setAccessible(true);
        resolver.set(null, null);
        // The English main dictionary where the download puts it.
        File dict = DictionaryFileHelper.getLocalDictFile(context, "en");
        dict.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/dict/main_en")) {
            Files.copy(in, dict.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ime = new ImeTestSupport();
        InputManager.getInstance().setSuggestionListener(strip);
        // The dictionaries load on their own thread once the keyboard starts.
        for (int i = 0; i < 250 && !InputManager.getInstance().getSuggestEngine().hasWord("main"); i++) {
            Thread.sleep(20);
        }
        assertTrue(InputManager.getInstance().getSuggestEngine().hasWord("main"));
    }

    private void waitForSuggestions() throws Exception {
        // The input code asks its dictionary thread after a short delay, and the answer comes
        // back on the main thread.
        for (int i = 0; i < 100 && strip.shown.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void typedWordIsOfferedAndPickingItCommitsIt() throws Exception {
        ime.type("hel");
        waitForSuggestions();
        assertTrue(strip.words().toString(), strip.words().contains("hello"));
        // What the strip calls when a suggestion is tapped.
        InputManager.getInstance().getEfficiencyTracker().onSuggestionsReady(1, strip.find("hello"));
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ime.text());
        // The picked word is followed by a space once the next word starts.
        ime.type("w");
        assertEquals("hello w", ime.text());
    }

    @Test
    public void capitalizedTypingOffersCapitalizedWords() throws Exception {
        ime.type("Hel");
        waitForSuggestions();
        assertTrue(strip.words().toString(), strip.words().contains("Hello"));
    }
}
