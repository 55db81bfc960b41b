package com.bralerix.dictdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.android.inputmethod.latin.ImeTestSupport.shownWord;
import static com.bralerix.TestFixtures.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.dictionary.internal.WordTable;
import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.util2.CryptoUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {

    /** A main dictionary in the keyboard's word table format, packed as the server ships it. */
    private static byte[] packedDictionary(File dir, File dict, String... words) throws Exception {
        WordTable table = new WordTable();
        for (String word : words) {
            table.addWord(word, null, 100, 0, false, false);
        }
        table.write(dict, 1, new HashMap<String, String>());
        File archive = new File(dir, "vi.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(dict, "main_vi");
            out.putArchiveEntry(entry);
            out.write(Files.readAllBytes(dict.toPath()));
            out.closeArchiveEntry();
        }
        return Files.readAllBytes(archive.toPath());
    }

    @Test
    public void switchingToALanguageWithoutDictionaryDownloadsItAndOffersItsWords() throws Exception {
        Field resolver = DictionaryPathResolver.class.getDeclaredField("instance");
        resolver.setAccessible(true);
        resolver.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File dir = Files.createTempDirectory("dict").toFile();
        File dict = new File(dir, "main_vi");
        final byte[] archive = packedDictionary(dir, dict, "nguyen", "nghe", "ngay");

        try (MockWebServer server = new MockWebServer()) {
            server.start();
            final String answer = "{\"errorCode\":0,\"data\":{\"need_down\":1,"
                    + "\"dict_info\":{\"engine_type\":15,\"dict_type\":0,\"locale\":\"vi\",\"version\":1,"
                    + "\"size\":" + dict.length() + ",\"check_value\":\"" + CryptoUtil.quickFileMd5(dict)
                    + "\",\"download_url\":\"" + server.url("/dict/vi.7z") + "\"}}}";
            final List<String> paths = new CopyOnWriteArrayList<>();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    paths.add(request.getPath());
                    if (request.getPath().startsWith("/v1/dict/info?locale=vi&")) {
                        return new MockResponse().setBody(answer);
                    }
                    if (request.getPath().equals("/dict/vi.7z")) {
                        return new MockResponse().setBody(new okio.Buffer().write(archive));
                    }
                    return new MockResponse().setResponseCode(404);
                }
            });
            System.setProperty("app.api.url", server.url("/v1/").toString());

            ImeTestSupport ime = new ImeTestSupport();
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
            FunctionStripView strip = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT)
                    .getFunctionStripView();
            // The user switches to Vietnamese, which has no dictionary yet, and the keyboard shows.
            KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("vi"));
            ime.ime.onWindowShown();

            await(() -> paths.contains("/dict/vi.7z"));
            String info = null;
            for (String path : paths) {
                if (path.startsWith("/v1/dict/info?locale=vi&")) {
                    info = path;
                }
            }
            assertNotNull(info);
            assertTrue(info, info.contains("local_version=0&engine_type=15&"));

            // The notifier reports the finished download.
            await(() -> shadowOf(nm).getNotification(20022) != null);
            Notification done = shadowOf(nm).getNotification(20022);
            assertTrue(shadowOf(done).getContentText().toString(),
                    shadowOf(done).getContentText().toString().endsWith("dictionary downloaded"));
            // The archive is unpacked, checked and registered as the Vietnamese main dictionary.
            await(() -> !DictionaryPathResolver.getInstance(app).needsDownload(
                    new java.util.Locale("vi"), 15));

            // The next time the keyboard shows, it loads the new dictionary and offers its words.
            ime.ime.onWindowShown();
            await(() -> InputManager.getInstance().getSuggestEngine().isInDictionary("nguyen"));
            ime.type("ngu");
            await(() -> shownWord(strip, "nguyen") != null);
        }
    }

    @Test
    public void updateCheckAsksForEachChosenLanguagesMainDictionaryOfItsOwnEngine() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            final List<String> viMain = new CopyOnWriteArrayList<>();
            final AtomicInteger viRequests = new AtomicInteger();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    if (path.startsWith("/v1/dict/info?locale=vi&")) {
                        viRequests.incrementAndGet();
                        if (path.contains("&dict_type=0&")) {
                            viMain.add(path.replaceAll(".*&engine_type=(\\d+)&.*", "$1"));
                        }
                    }
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"need_down\":0}}");
                }
            });
            System.setProperty("app.api.url", server.url("/v1/").toString());
            // A new process, in which the keyboard has not checked for updates yet.
            Field downloader = DictDownloader.class.getDeclaredField("instance");
            downloader.setAccessible(true);
            java.lang.reflect.Constructor<DictDownloader> fresh = DictDownloader.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            downloader.set(null, fresh.newInstance());
            // The user types in English and has also chosen Vietnamese, whose engine is 15.
            ImeTestSupport.listKeyboard();
            KeyboardLanguageManager.getInstance().setEnabledSubtypes(Arrays.asList(
                    KeyboardLanguageManager.getInstance().findSubtype("en_US"),
                    KeyboardLanguageManager.getInstance().findSubtype("vi")));
            // The keyboard shows and checks its languages' dictionaries.
            new ImeTestSupport();
            await(() -> viRequests.get() == 6);
            assertTrue(viMain.toString(), viMain.contains("15"));
            assertFalse(viMain.toString(), viMain.contains("1"));
        }
    }

    @Test
    public void afterFourFailedInfoRequestsNoMoreAreMadeWithinEightHours() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            final AtomicInteger infoRequests = new AtomicInteger();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (request.getPath().startsWith("/v1/dict/info?locale=xx&")) {
                        infoRequests.incrementAndGet();
                    }
                    return new MockResponse().setBody("{\"errorCode\":1,\"data\":{\"need_down\":0}}");
                }
            });
            System.setProperty("app.api.url", server.url("/v1/").toString());
            new ImeTestSupport();
            for (int i = 1; i <= 4; i++) {
                DictDownloader.getInstance().downloadDict(15, 0, "xx");
                final int expected = i;
                await(() -> infoRequests.get() == expected);
                // The failure is counted once the answer is read.
                Thread.sleep(300);
                ShadowLooper.idleMainLooper();
            }
            DictDownloader.getInstance().downloadDict(15, 0, "xx");
            ShadowLooper.idleMainLooper();
            Thread.sleep(1000);
            assertEquals(4, infoRequests.get());
        }
    }
}
