package com.android.inputmethod.latin;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.hotword.HotWordStore;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotWordTypingTest {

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
    }

    @Test
    public void typingThePrefixOfAHotWordOffersIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field resolver = DictionaryPathResolver.class.getDeclaredField("instance");
        resolver.setAccessible(true);
        resolver.set(null, null);
        // A downloaded hot word file for en_US; "selfie" is not in the main dictionary.
        FileWriter out = new FileWriter(new File(HotWordStore.getDownloadDir(context), "hot_word_en_US_1"));
        out.write("u>selfie,,120,0,0\n");
        out.close();

        ImeTestSupport ime = new ImeTestSupport();
        Strip strip = new Strip();
        InputManager.getInstance().setSuggestionListener(strip);
        for (int i = 0; i < 1000 && !InputManager.getInstance().getSuggestEngine().hasWord("main"); i++) {
            Thread.sleep(20);
        }

        ime.type("self");
        for (int i = 0; i < 400 && !strip.words().contains("selfie"); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(strip.words().toString(), strip.words().contains("selfie"));
    }
}
