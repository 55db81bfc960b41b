package com.android.inputmethod.latin;


import android.app.Activity;
import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.latin.hotword.HotWordStore;
import com.bralerix.TestFixtures;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.util2.CryptoUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotWordTypingTest {

    @Test
    public void aHotWordFileFromTheDictionaryServerIsDownloadedAndItsWordOffered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field resolver = DictionaryPathResolver.class.getDeclaredField("instance");
        resolver.setAccessible(true);
        resolver.set(null, null);
        // The server's hot word file for en_US, packed as it ships dictionaries; "selfie" is not
        // in the main dictionary.
        File dir = Files.createTempDirectory("hot").toFile();
        File words = new File(dir, "hot_words");
        Files.write(words.toPath(), "u>selfie,,120,0,0\n".getBytes("UTF-8"));
        File archive = new File(dir, "hot.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            out.putArchiveEntry(out.createArchiveEntry(words, "hot_words"));
            out.write(Files.readAllBytes(words.toPath()));
            out.closeArchiveEntry();
        }
        final byte[] packed = Files.readAllBytes(archive.toPath());

        try (MockWebServer server = new MockWebServer()) {
            server.start();
            final String hotInfo = "{\"errorCode\":0,\"data\":{\"need_down\":1,"
                    + "\"dict_info\":{\"engine_type\":0,\"dict_type\":14,\"locale\":\"en_US\",\"version\":1,"
                    + "\"size\":" + words.length() + ",\"check_value\":\"" + CryptoUtil.quickFileMd5(words)
                    + "\",\"download_url\":\"" + server.url("/dict/hot.7z") + "\"}}}";
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    if (path.startsWith("/v1/dict/info?locale=en_US&") && path.contains("&dict_type=14&")) {
                        return new MockResponse().setBody(hotInfo);
                    }
                    if (path.startsWith("/v1/dict/info?")) {
                        return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"need_down\":0}}");
                    }
                    if (path.equals("/dict/hot.7z")) {
                        return new MockResponse().setBody(new okio.Buffer().write(packed));
                    }
                    return new MockResponse().setResponseCode(404);
                }
            });
            System.setProperty("app.api.url", server.url("/v1/").toString());
            // The user has chosen English: the keyboard checks its languages' dictionaries.
            ImeTestSupport.listKeyboard();
            KeyboardLanguageManager.getInstance().setEnabledSubtypes(Arrays.asList(
                    KeyboardLanguageManager.getInstance().findSubtype("en_US")));

            // The keyboard shows and checks its dictionaries.
            ImeTestSupport ime = new ImeTestSupport();
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
            FunctionStripView strip = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT)
                    .getFunctionStripView();

            // The hot word file lands where the hot word store reads its downloads.
            TestFixtures.await(() -> HotWordStore.getDownloadDir(app).list().length > 0);
            TestFixtures.await(() -> InputManager.getInstance().getSuggestEngine().hasWord("main"));
            ime.type("self");
            TestFixtures.await(() -> ImeTestSupport.shownWord(strip, "selfie") != null);
        } finally {
            System.clearProperty("app.api.url");
        }
    }
}
