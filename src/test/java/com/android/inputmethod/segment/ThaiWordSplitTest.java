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
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Thai, Lao and Khmer splitting against the main dictionary the keyboard loads for each subtype.
 * One test: the keyboard's dictionary state is static, so a second test in this sandbox would see
 * the first one's files and engine; the languages are switched as a user switches them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThaiWordSplitTest {
    static final String TH_I = "\u0e09\u0e31\u0e19";
    static final String TH_LOVE = "\u0e23\u0e31\u0e01";
    static final String TH_CAT = "\u0e41\u0e21\u0e27";
    private static final String LO_I = "\u0e82\u0ec9\u0ead\u0e8d";
    private static final String LO_LOVE = "\u0eae\u0eb1\u0e81";
    static final String LO_CAT = "\u0ec1\u0ea1\u0ea7";
    /** "ບໍ" (a question particle); "ບໍ່" (no) adds a tone mark to it. */
    private static final String LO_BO = "\u0e9a\u0ecd";
    private static final String KM_I = "\u1781\u17d2\u1789\u17bb\u17c6";
    private static final String KM_LOVE = "\u179f\u17d2\u179a\u17a1\u17b6\u1789\u17cb";
    static final String KM_CAT = "\u1786\u17d2\u1798\u17b6";
    /** "ស" (white); "ស្រី" (woman) starts with it and a subscript consonant. */
    private static final String KM_WHITE = "\u179f";

    /** A downloaded main dictionary, stored and registered as the downloader does. */
    static void installDictionary(String locale, String... words) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DictDownloadData data = new DictDownloadData();
        data.dictInfo = new DictDownloadInfo();
        // The engine type the keyboard asks for as this locale's main dictionary.
        data.dictInfo.engineType = EngineManager.getDefaultEngineType(LocaleNames.toLocale(locale));
        data.dictInfo.dictType = 0;
        data.dictInfo.locale = locale;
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

    /** Switches to the subtype and waits until its main dictionary is read on the dictionary thread. */
    static void useSubtype(String locale, String word) throws Exception {
        KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype(locale));
        for (int i = 0; i < 400 && !InputManager.getInstance().getSuggestEngine().isInDictionary(word); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Types the text, and answers the previous word the engine takes for the next suggestion. */
    private static String previousWordAfterTyping(ImeTestSupport ime, String text) {
        ime.type(text);
        WordEngine engine = InputManager.getInstance().getSuggestEngine();
        CharSequence previous = engine.getDictionaryGroup(new SuggestionFilter(),
                SuggestionResult.EMPTY, InputManager.getInstance().getConnection())
                .getDefaultDictionary().getTypedText(1);
        ime.type(' ');
        return String.valueOf(previous);
    }

    @Test
    public void thaiLaoAndKhmerTextSplitsIntoDictionaryWordsForSuggestions() throws Exception {
        // The resolver is a singleton; an earlier test's one would look in that test's files.
        Field instance = DictionaryPathResolver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ImeTestSupport ime = new ImeTestSupport();
        installDictionary("th", TH_I, TH_LOVE, TH_CAT);
        installDictionary("lo_LA", LO_I, LO_LOVE, LO_CAT, LO_BO);
        installDictionary("km_KH", KM_I, KM_LOVE, KM_CAT, KM_WHITE);

        // The rules: the longest dictionary word wins; letters no word covers stay together as one
        // piece; the repetition mark stays with the word before it; a cut never falls before a
        // vowel sign, tone mark or subscript consonant.
        useSubtype("th", TH_CAT);
        assertEquals(Arrays.asList(TH_I, TH_LOVE, TH_CAT), ThaiWordSplitter.splitWords(TH_I + TH_LOVE + TH_CAT));
        assertEquals(Arrays.asList(TH_I, "xyz", TH_CAT), ThaiWordSplitter.splitWords(TH_I + "xyz" + TH_CAT));
        assertEquals(Arrays.asList(TH_CAT + "\u0e46", TH_I), ThaiWordSplitter.splitWords(TH_CAT + "\u0e46 " + TH_I));
        // The suggestion path: the engine takes the last split word before the cursor as the
        // previous word.
        assertEquals(TH_CAT, previousWordAfterTyping(ime, TH_I + TH_LOVE + TH_CAT));

        useSubtype("lo_LA", LO_CAT);
        assertEquals(Arrays.asList(LO_I, LO_LOVE, LO_CAT), LaoWordSplitter.splitWords(LO_I + LO_LOVE + LO_CAT));
        assertEquals(Arrays.asList(LO_I, "xyz", LO_CAT), LaoWordSplitter.splitWords(LO_I + "xyz" + LO_CAT));
        assertEquals(Arrays.asList(LO_CAT + "\u0ec6", LO_I), LaoWordSplitter.splitWords(LO_CAT + "\u0ec6 " + LO_I));
        assertEquals(Arrays.asList(LO_BO + "\u0ec8", LO_CAT), LaoWordSplitter.splitWords(LO_BO + "\u0ec8" + LO_CAT));
        assertEquals(LO_CAT, previousWordAfterTyping(ime, LO_I + LO_LOVE + LO_CAT));

        useSubtype("km_KH", KM_CAT);
        assertEquals(Arrays.asList(KM_I, KM_LOVE, KM_CAT), KhmerWordSplitter.splitWords(KM_I + KM_LOVE + KM_CAT));
        assertEquals(Arrays.asList(KM_I, "xyz", KM_CAT), KhmerWordSplitter.splitWords(KM_I + "xyz" + KM_CAT));
        assertEquals(Arrays.asList(KM_CAT + "\u17d7", KM_I), KhmerWordSplitter.splitWords(KM_CAT + "\u17d7 " + KM_I));
        assertEquals(Arrays.asList("\u179f\u17d2\u179a\u17b8", KM_CAT),
                KhmerWordSplitter.splitWords("\u179f\u17d2\u179a\u17b8" + KM_CAT));
        assertEquals(KM_CAT, previousWordAfterTyping(ime, KM_I + KM_LOVE + KM_CAT));
    }
}
