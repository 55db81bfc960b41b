package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionEntryView;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.kikatech.config.RemoteConfig;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestionPickTest {
    private ImeTestSupport ime;
    private FunctionStripView strip;

    @Before
    public void setUp() throws Exception {
        // Each test has its own app folders: the dictionary path resolver is made anew for this
        // application, as in a freshly started keyboard process.
        Field resolver = DictionaryPathResolver.class.getDeclaredField("instance");
        resolver.setAccessible(true);
        resolver.set(null, null);
        // No dictionary is installed here: the keyboard installs the English one it ships.
        ime = new ImeTestSupport();
        // On a device the keyboard's window holds the input view once shown; here an activity's
        // window holds it, so the strip is attached as when the keyboard shows.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        strip = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT).getFunctionStripView();
        // The dictionaries load on their own thread once the keyboard starts.
        for (int i = 0; i < 1000 && !InputManager.getInstance().getSuggestEngine().hasWord("main"); i++) {
            Thread.sleep(20);
        }
        assertTrue(InputManager.getInstance().getSuggestEngine().hasWord("main"));
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // The input code asks its dictionary thread after a short delay, and the answer comes
        // back on the main thread.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private TextView waitForWord(String text) throws Exception {
        waitFor(() -> ImeTestSupport.shownWord(strip, text) != null);
        assertNotNull(text + " not shown", ImeTestSupport.shownWord(strip, text));
        return ImeTestSupport.shownWord(strip, text);
    }

    @Test
    public void typedWordIsShownInTheStripAndTappingItCommitsIt() throws Exception {
        assertEquals(View.VISIBLE, strip.getFunEntryView().getVisibility());
        ime.type("hel");
        TextView hello = waitForWord("hello");
        assertEquals(View.INVISIBLE, strip.getFunEntryView().getVisibility());
        hello.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ime.text());
        // With the word picked the suggestions are cleared and the entries come back.
        waitFor(() -> strip.getFunEntryView().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, strip.getFunEntryView().getVisibility());
        // The picked word is followed by a space once the next word starts.
        ime.type("w");
        assertEquals("hello w", ime.text());
    }

    /** Types each word as a user does, who sees the strip offer it, then types space. */
    private void typeWords(String text) throws Exception {
        for (String word : text.split(" ")) {
            ime.type(word);
            waitForWord(word);
            ime.type(" ");
        }
    }

    @Test
    public void everydayWordsStayAsTypedAndAMisspellingIsCorrected() throws Exception {
        typeWords("the dog big cat I have a good friend");
        assertEquals("the dog big cat I have a good friend ", ime.text());
        typeWords("teh");
        assertEquals("the dog big cat I have a good friend the ", ime.text());
    }

    @Test
    public void deletingATypedWordGivesTheEntriesBackAndNoOutdatedWordsShow() throws Exception {
        ime.type("hel");
        ViewGroup words = (ViewGroup) waitForWord("hello").getParent();
        // Keys at typing speed, while the dictionary thread answers the earlier ones.
        Random random = new Random(7);
        for (int run = 0; run < 20; run++) {
            for (int code : new int[] {-5, -5, -5, 'h', 'e', 'l'}) {
                View shown = words.getChildAt(0);
                ime.type(code);
                Thread.sleep(random.nextInt(40));
                ShadowLooper.idleMainLooper(random.nextInt(350), TimeUnit.MILLISECONDS);
                // Words the strip takes now are those of the text in the field.
                if (words.getChildCount() > 0 && words.getChildAt(0) != shown) {
                    assertEquals(ime.text(), ((TextView) words.getChildAt(0)).getText().toString());
                }
            }
        }
        ime.type(-5, -5, -5);
        waitFor(() -> strip.getFunEntryView().getVisibility() == View.VISIBLE);
        assertEquals("", ime.text());
        assertEquals(0, words.getChildCount());
        assertEquals(View.VISIBLE, strip.getFunEntryView().getVisibility());
    }

    @Test
    public void capitalizedTypingOffersCapitalizedWords() throws Exception {
        ime.type("Hel");
        waitForWord("Hello");
    }

    @Test
    public void closeEntryBesideTheWordsCommitsTheTypedWordAndClosesThem() throws Exception {
        // The close entry is switched on from the remote config.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"configs\": {\"close_suggestion_word\": \"1\"}}"));
        server.start();
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        try {
            RemoteConfig.getInstance().fetch();
            waitFor(() -> "1".equals(RemoteConfig.getInstance().getString("close_suggestion_word", "0")));
        } finally {
            System.clearProperty("kikatech.config.url");
            server.shutdown();
        }
        ime.type("hel");
        View words = (View) waitForWord("hello").getParent().getParent();
        // The suggestion entries' row shows beside the words: the close entry at their left.
        FunctionEntryView row = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof FunctionEntryView && strip.getChildAt(i).isShown()) {
                row = (FunctionEntryView) strip.getChildAt(i);
            }
        }
        assertEquals(1, row.getChildCount());
        View close = row.getChildAt(0);
        assertTrue(close.getRight() > 0 && close.getRight() <= words.getLeft());
        close.performClick();
        ShadowLooper.idleMainLooper();
        // The typed word is kept and the words give way to the function entries.
        assertEquals("hel", ime.text());
        assertNull(ImeTestSupport.shownWord(strip, "hello"));
        assertEquals(View.VISIBLE, strip.getFunEntryView().getVisibility());
    }
}
