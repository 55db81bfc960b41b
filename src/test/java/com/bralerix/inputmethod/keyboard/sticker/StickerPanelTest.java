package com.bralerix.inputmethod.keyboard.sticker;

import static com.bralerix.TestFixtures.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerix.TestFixtures;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.Sticker2ContainerLayout;
import com.bralerix.inputmethod.keyboard.StickerEmojiMakerView;
import com.bralerix.inputmethod.keyboard.StickerGroupView;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.model.Sticker2;
import com.mittit.coolkeyboard.emoji.R;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {
    private static final String PKG = "com.kikakeyboard.emoji.sticker.cats";
    @Rule
    public final TestFixtures.ApiServer api = new TestFixtures.ApiServer();
    private final MockWebServer server = api.server;

    private void startServer() throws Exception {
        api.start();
    }

    /** Answers the sticker group request with groupJson and sticker images with a small PNG. */
    private void serve(final String groupJson) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/sticker/group")) {
                    return new MockResponse().setBody(groupJson);
                }
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(png()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    private RecordedRequest takeRequest(String prefix) throws Exception {
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith(prefix)) return r;
        }
        throw new AssertionError("no request for " + prefix);
    }

    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String groupJson(String key, String pkg) throws Exception {
        return "{\"errorCode\":0,\"data\":{\"key\":\"" + key + "\",\"name\":\"Cats\""
                + (pkg == null ? "" : ",\"package_name\":\"" + pkg + "\"")
                + ",\"stickers\":[{\"key\":\"s1\",\"type\":1,\"image\":{\"url\":\"" + server.url("/s1.png")
                + "\",\"width\":100,\"height\":100}},{\"key\":\"s2\",\"type\":1,\"image\":{\"url\":\""
                + server.url("/s2.png") + "\",\"width\":100,\"height\":100}}]}}";
    }

    /** An installed sticker app's group is fetched when the board shows and is a tab from then on. */
    @Test
    public void boardOpenedFromKeyboardShowsInstalledAppGroupWithItsStickers() throws Exception {
        startServer();
        serve(groupJson(PKG, PKG));
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        new ImeTestSupport();

        KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, new Intent());
        assertEquals("/sticker/group?key=" + PKG, takeRequest("/sticker/").getPath());
        idle();
        // What KeyboardUiUtil.dismissModule does once the board is on screen (no window here).
        LatinIME.getInstance().getRootController().updatePanel(ModuleType.BOARD_STICKER);
        KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, new Intent());
        idle();

        Sticker2ContainerLayout board = find(KeyboardUiUtil.getInputRootView(), Sticker2ContainerLayout.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        assertEquals("Cats", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(2, tabs.getChildCount());
        StickerGroupView grid = find(board, StickerGroupView.class);
        RecyclerView list = find(grid, RecyclerView.class);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A stored online group without its stickers is downloaded by key when its tab shows, and kept. */
    @Test
    public void onlineGroupDownloadsFromServerAndIsStoredWithItsStickers() throws Exception {
        RecyclerView list = openOnlineGroup();
        assertEquals(2, list.getAdapter().getItemCount());
        idle();
        Sticker2.StickerGroup stored = com.bralerix.manager.StickerManager.getInstance()
                .findGroup(RuntimeEnvironment.getApplication(), "g1");
        assertEquals(2, stored.stickers.size());
    }

    /** Tapping a sticker downloads its image and sends it to the editor's app. */
    @Test
    public void pickedStickerIsSentToTheEditorApp() throws Exception {
        RecyclerView list = openOnlineGroup();
        Sticker2ContainerLayout board = find(KeyboardUiUtil.getInputRootView(), Sticker2ContainerLayout.class);
        board.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 1080, 800);
        list.getChildAt(0).performClick();
        Intent sent = null;
        for (int i = 0; i < 400 && sent == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.editor", sent.getPackage());
        assertTrue(String.valueOf(sent.getExtras().get(Intent.EXTRA_STREAM)).endsWith("-s1.png"));
    }

    /** Without the emoji maker app, the Emoji Maker tab offers it and a tap opens its store page. */
    @Test
    public void emojiMakerTabOffersTheMakerAppInTheStore() throws Exception {
        new ImeTestSupport();
        KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, new Intent());
        idle();
        Sticker2ContainerLayout board = find(KeyboardUiUtil.getInputRootView(), Sticker2ContainerLayout.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        TextView makerTab = (TextView) tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("Emoji Maker", makerTab.getText().toString());
        makerTab.performClick();
        StickerEmojiMakerView maker = find(board, StickerEmojiMakerView.class);
        View prompt = maker.getChildAt(maker.getChildCount() - 1);
        assertEquals("Download", ((TextView) prompt.findViewById(R.id.positive_button)).getText().toString());
        ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        while (shadowApp.getNextStartedActivity() != null) ;
        prompt.performClick();
        Intent store = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.emoji.android.emojidiy&referrer=utm_source%3DemojiPro",
                store.getDataString());
    }

    private RecyclerView openOnlineGroup() throws Exception {
        startServer();
        serve(groupJson("g1", null));
        new ImeTestSupport();
        Sticker2.StickerGroup reference = new Sticker2.StickerGroup();
        reference.key = "g1";
        reference.name = "Cats";
        com.bralerix.manager.StickerManager.getInstance().saveGroup(RuntimeEnvironment.getApplication(), reference);
        KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, new Intent());
        idle();
        assertEquals("/sticker/group?key=g1", takeRequest("/sticker/").getPath());
        idle();
        return find(find(KeyboardUiUtil.getInputRootView(), StickerGroupView.class), RecyclerView.class);
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
