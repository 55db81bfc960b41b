package com.bralerix.font;

import static com.bralerix.TestFixtures.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.font.ui.FontDetailActivity;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.pushmsg.PushNotificationManager;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.fragment.CategoryFragment;
import com.mittit.coolkeyboard.emoji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class FontStoreTest {
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() throws Exception {
        System.clearProperty("xinmei365.font.url");
        server.shutdown();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Draws the view, handing on the typeface of every text drawn. */
    private static final class TextTypefaces extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Typeface> typefaces = new ArrayList<>();

        TextTypefaces() {
            super(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            typefaces.add(paint.getTypeface());
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            drawText(text.substring(start, end), x, y, paint);
        }
    }

    /** The font server lists Sea and Sky and serves their files. */
    private void serveSeaAndSky() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/fonts?language=All")) {
                    return new MockResponse().setBody("{\"fonts\":["
                            + "{\"fontKey\":\"sea\",\"fontName\":\"Sea\",\"url\":\"" + server.url("/sea.ttf") + "\"},"
                            + "{\"fontKey\":\"sky\",\"fontName\":\"Sky\",\"url\":\"" + server.url("/sky.ttf") + "\"}]}");
                }
                if (request.getPath().equals("/sea.ttf") || request.getPath().equals("/sky.ttf")) {
                    return new MockResponse().setBody("font bytes of " + (request.getPath().startsWith("/sea") ? "Sea" : "Sky"));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("xinmei365.font.url", server.url("/").toString().replaceAll("/$", ""));
    }

    /**
     * Opens the font module's store tab in host, where the online list shows listed fonts, the
     * first one named name; a tap opens its detail page, where the download runs, the button
     * turns to apply and applies it. Returns the downloaded font file.
     */
    private String applyFirstOnlineFont(FragmentActivity host, final int listed, String name) throws Exception {
        ImeTestSupport.keyboardEnabledAndCurrent();
        CategoryFragment tab = com.bralerix.modularization.Font.getInstance().getBaseCategoryFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        final RecyclerView list = find(tab.getView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == listed);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals(name, ((TextView) first.findViewById(R.id.text_name)).getText().toString());

        first.findViewById(com.drarino.appkit.R.id.container).performClick();
        Intent detailIntent = shadowOf(host).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<FontDetailActivity> screen =
                Robolectric.buildActivity(FontDetailActivity.class, detailIntent).setup();
        FontDetailActivity detail = screen.get();
        final TextView button = detail.findViewById(R.id.button_download);
        button.performClick();
        // The user leaves the page while it downloads and comes back to it.
        screen.pause().resume();
        waitFor(() -> app.getString(R.string.apply).contentEquals(button.getText()));
        String path = com.xinmei365.fontsdk.FontCenter.getInstance().getFontById(name.toLowerCase()).getEnLocalPath();
        assertEquals("font bytes of " + name, new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        button.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(path, Font.readFontSettingPath(app, null));
        return path;
    }

    /**
     * Starts the keyboard in Vietnamese (a language other than the device's, so the space bar
     * shows its name) and shows its view. The caller ends with keyboardDown().
     */
    private KeyboardView keyboardUp() throws Exception {
        enabledWithoutSubtypes();
        ImeTestSupport ime = new ImeTestSupport();
        KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("vi"));
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        KeyboardView keyboard = find(ime.ime.getInputView(), KeyboardView.class);
        assertNotNull(keyboard);
        return keyboard;
    }

    /**
     * Robolectric's input method manager gives enabled keyboards no subtype list, which the
     * keyboard's shortcut lookup (on start, on a language switch, on drawing the space bar)
     * cannot take, so the keyboard runs as the other typing tests run it.
     */
    private void enabledWithoutSubtypes() {
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
    }

    /** Switches the keyboard back to en_US. */
    private void keyboardDown() {
        enabledWithoutSubtypes();
        KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("en_US"));
    }

    /**
     * Draws the keyboard and checks that the space bar's language name and the letter key "a"
     * are drawn in the font file at path (Robolectric names a typeface made from a file after
     * the file).
     */
    private void assertDrawnIn(KeyboardView keyboard, String path) {
        enabledWithoutSubtypes();
        TextTypefaces canvas = new TextTypefaces();
        keyboard.draw(canvas);
        int space = -1;
        int letter = -1;
        for (int i = 0; i < canvas.texts.size(); i++) {
            if (canvas.texts.get(i).contains("Ti\u1EBFng Vi\u1EC7t") || canvas.texts.get(i).contains("Vietnam")) {
                space = i;
            }
            if (canvas.texts.get(i).equalsIgnoreCase("a")) {
                letter = i;
            }
        }
        assertTrue("space bar text in " + canvas.texts, space >= 0);
        assertTrue("key a in " + canvas.texts, letter >= 0);
        ShadowTypeface spaceFont = Shadow.extract(canvas.typefaces.get(space));
        assertEquals(new File(path).getName(), spaceFont.getFontDescription().getFamilyName());
        ShadowTypeface letterFont = Shadow.extract(canvas.typefaces.get(letter));
        assertEquals(new File(path).getName(), letterFont.getFontDescription().getFamilyName());
    }

    /**
     * The online font list comes from the font server; a font opened from it downloads on the
     * detail page and is applied, and then leaves the online list; the local font page lists it,
     * and the keyboard started then draws its keys in it.
     */
    @Test
    public void fontFromServerDownloadsAppliesAndKeyboardDrawsInIt() throws Exception {
        serveSeaAndSky();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String path = applyFirstOnlineFont(host, 2, "Sea");

        // The online list leaves out fonts already downloaded.
        CategoryFragment again = com.bralerix.modularization.Font.getInstance().getBaseCategoryFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
        final RecyclerView listAgain = find(again.getView(), RecyclerView.class);
        waitFor(() -> listAgain.getAdapter() != null && listAgain.getAdapter().getItemCount() > 0);
        assertEquals(1, listAgain.getAdapter().getItemCount());

        // The local font page lists the default font and the downloaded one.
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 4, "Local")).setup().get();
        final RecyclerView localList = find(local.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> localList.getAdapter() != null && localList.getAdapter().getItemCount() == 2);

        try {
            assertDrawnIn(keyboardUp(), path);
        } finally {
            keyboardDown();
        }
    }

    /** The local font page left while its scan runs lists the fonts when the user comes back. */
    @Test
    public void localFontPageLeftDuringItsScanListsTheFontsOnReturn() throws Exception {
        // The scans wait until the test runs them, as a slow device would.
        final List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<CategoryLocalActivity> local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 4, "Local")).setup();
        local.pause().resume();
        for (Runnable scan : new ArrayList<>(pending)) {
            scan.run();
        }
        final RecyclerView list = find(local.get().getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /** With the keyboard up, each font applied from the font page switches the keyboard's keys to it. */
    @Test
    public void fontAppliedFromFontPageSwitchesTheRunningKeyboard() throws Exception {
        serveSeaAndSky();
        try {
            KeyboardView keyboard = keyboardUp();
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            assertDrawnIn(keyboard, applyFirstOnlineFont(host, 2, "Sea"));
            assertDrawnIn(keyboard, applyFirstOnlineFont(host, 1, "Sky"));
        } finally {
            keyboardDown();
        }
    }

    /** A pushed font message (target type 4) is notified; its tap opens the main screen's font page on the server's fonts. */
    @Test
    public void fontPushOpensTheFontPageListingTheServersFonts() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"fonts\":[{\"fontKey\":\"rain\",\"fontName\":\"Rain\","
                + "\"url\":\"/rain.ttf\"},{\"fontKey\":\"sun\",\"fontName\":\"Sun\",\"url\":\"/sun.ttf\"}]}"));
        server.start();
        System.setProperty("xinmei365.font.url", server.url("/").toString().replaceAll("/$", ""));
        JSONObject push = new JSONObject("{\"pubId\":4804,\"msgType\":1,\"trigCondition\":101,\"content\":"
                + "{\"notification\":{\"title\":\"Fonts\",\"subTitle\":\"New fonts\",\"targetInfo\":{\"targetType\":4}}}}");
        HashMap<String, Object> message = new HashMap<>();
        for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.put(key, push.get(key));
        }
        PushNotificationManager.getInstance().processPulledMessages(Arrays.asList(message));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(4804) != null);

        Intent open = shadowOf(shadowOf(nm).getNotification(4804).contentIntent).getSavedIntent();
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = find(main.findViewById(R.id.navigation_content), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("/fonts?language=All", server.takeRequest().getPath());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Sun", ((TextView) list.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.text_name)).getText().toString());
    }
}
