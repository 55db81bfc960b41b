package com.android.inputmethod.segment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryFileHelper;
import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.dictionary.internal.WordTable;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.SuggestionResult;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Thai splitting against the main dictionary the keyboard loads for the Thai subtype. */
@RunWith(RobolectricTestRunner.class)
public class ThaiWordSplitTest {
    private static final String I = "\u0e09\u0e31\u0e19";
    private static final String LOVE = "\u0e23\u0e31\u0e01";
    private static final String CAT = "\u0e41\u0e21\u0e27";

    private ImeTestSupport ime;

    @Before
    public void setUp() throws Exception {
        installThaiDictionary(I, LOVE, CAT);
        ime = new ImeTestSupport();
        KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("th"));
        // The main dictionary is read on the dictionary thread.
        for (int i = 0; i < 100 && !InputManager.getInstance().getSuggestEngine().isInDictionary(CAT); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A downloaded main dictionary, stored and registered as the downloader does. */
    private static void installThaiDictionary(String... words) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The resolver is a singleton; an earlier test's one would look in that test's files.
        Field instance = DictionaryPathResolver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DictDownloadData data = new DictDownloadData();
        data.dictInfo = new DictDownloadInfo();
        data.dictInfo.engineType = 0;
        data.dictInfo.dictType = 0;
        data.dictInfo.locale = "th";
        data.dictInfo.version = 1;
        WordTable table = new WordTable();
        for (String word : words) {
            table.addWord(word, null, 100, 0, false, false);
        }
        File file = new File(DictionaryFileHelper.getServerDictPath(context, data));
        file.getParentFile().mkdirs();
        table.write(file, 1, new HashMap<String, String>());
        DictionaryPathResolver.getInstance(context).registerDownloaded(data);
    }

    /**
     * One test: the keyboard's dictionary state is static, so a second test in this sandbox
     * would see the first one's files and engine.
     */
    @Test
    public void thaiTextSplitsIntoDictionaryWordsForSuggestions() throws Exception {
        // The rules: the longest dictionary word wins; letters no word covers stay together as one
        // piece; the repetition mark stays with the word before it.
        assertEquals(Arrays.asList(I, LOVE, CAT), ThaiWordSplitter.splitWords(I + LOVE + CAT));
        assertEquals(Arrays.asList(I, "xyz", CAT), ThaiWordSplitter.splitWords(I + "xyz" + CAT));
        assertEquals(Arrays.asList(CAT + "\u0e46", I), ThaiWordSplitter.splitWords(CAT + "\u0e46 " + I));

        // The suggestion path: the engine takes the last split word before the cursor as the
        // previous word.
        ime.type(I + LOVE + CAT);
        Context context = RuntimeEnvironment.getApplication();
        EngineManager.useKikaEngine(context);
        try {
            InputManager.getInstance().reloadSuggestEngine();
            WordEngine engine = InputManager.getInstance().getSuggestEngine();
            CharSequence previous = engine.getDictionaryGroup(new SuggestionFilter(),
                    SuggestionResult.EMPTY, InputManager.getInstance().getConnection())
                    .getDefaultDictionary().getTypedText(1);
            assertEquals(CAT, String.valueOf(previous));
        } finally {
            EngineManager.useGoogleEngine(context);
            InputManager.getInstance().reloadSuggestEngine();
            KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("en_US"));
        }
    }
}
