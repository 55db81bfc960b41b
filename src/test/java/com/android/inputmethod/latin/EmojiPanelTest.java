package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.TestFixtures;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.gamemenu.FunContentAdapter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.FunModule;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.EmojiComboView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.FunContentPageView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.content.kika_custom_emoji.CustomEmojiView;
import com.bralerix.manager.CustomEmojiManager;
import com.bralerix.util2.PrefUtils;
import com.kikatech.config.ConfigStore;

import java.lang.reflect.Method;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    /** The page of the given category key once its emojis are laid out, else null. */
    private static RecyclerView page(ViewPager pager, String key) {
        View page = pager.findViewWithTag(key);
        if (!(page instanceof FunContentPageView)) {
            return null;
        }
        RecyclerView list = ((FunContentPageView) page).getRecyclerView();
        return list.getChildCount() > 0 ? list : null;
    }

    public static RecyclerView waitForPage(ViewPager pager, String key) throws Exception {
        for (int i = 0; i < 800 && page(pager, key) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("page " + key, page(pager, key));
        return page(pager, key);
    }

    /**
     * Starts the keyboard with the system emoji style in a window and opens the emoji panel with
     * the emoji key.
     */
    private static ImeTestSupport startWithEmojiPanel() throws Exception {
        return startWithEmojiPanel("System");
    }

    /** A null style leaves the device's default one. */
    static ImeTestSupport startWithEmojiPanel(String style) throws Exception {
        if (style != null) {
            PrefUtils.putString(RuntimeEnvironment.getApplication(), "list_emoji_style1", style);
        }
        ImeTestSupport ime = new ImeTestSupport();
        // The framework shows the input view in the keyboard's window; an activity window hosts it
        // here, so the panel is laid out.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ime.type(Key.CODE_EMOJI);
        return ime;
    }

    public static View panel() {
        Module top = KeyboardUiUtil.getBoardModule(Module.Group.BOARD).currentModule();
        assertTrue(String.valueOf(top), top instanceof FunModule);
        return top.view;
    }

    /** As a fetched remote config would hold it. */
    private static void putConfig(String key, String value) throws Exception {
        Method putAll = ConfigStore.class.getDeclaredMethod("putAll", Map.class);
        putAll.setAccessible(true);
        putAll.invoke(ConfigStore.getInstance(), Collections.singletonMap(key, value));
    }

    @Test
    public void emojiPickedFromThePanelIsTypedAndListedAsRecent() throws Exception {
        ImeTestSupport ime = startWithEmojiPanel();
        ViewPager pager = panel().findViewById(R.id.fun_content_view_pager);
        RecyclerView tabs = panel().findViewById(R.id.fun_content_tab);
        // The panel opens on the first category after the recent one: the faces.
        RecyclerView faces = waitForPage(pager, "1");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildCount() > 2);

        ime.type("hi ");
        faces.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hi \uD83D\uDE00", ime.text());

        tabs.getChildAt(0).performClick();
        RecyclerView recent = waitForPage(pager, "recent");
        assertEquals(0, pager.getCurrentItem());
        List<FunItemModel> recentItems = ((FunContentAdapter) recent.getAdapter()).getItems();
        assertEquals(0x1F600, ((EmojiFunItem) recentItems.get(0).dataItem).getCode());
    }

    @Test
    public void keyboardBackSoonAfterAnEmojiPlaysTheEmojiCombo() throws Exception {
        putConfig("emoji_combo", "1");
        ImeTestSupport ime = startWithEmojiPanel();
        waitForPage((ViewPager) panel().findViewById(R.id.fun_content_view_pager), "1")
                .getChildAt(0).performClick();
        // The message goes out and the keyboard comes back to the same field.
        ime.ime.onWindowHidden();
        ime.ime.onWindowShown();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_EMOJI));
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_EMOJI_COMBO));
        Module comboModule = KeyboardUiUtil.getModule(ModuleType.POPUP_EMOJI_COMBO);
        EmojiComboView combo = comboModule.view.findViewById(R.id.layout_pop_emoji_combo_view);
        Context context = RuntimeEnvironment.getApplication();
        // The combo view counts the hit once its pictures are loaded.
        for (int i = 0; i < 800 && combo.getSavedComboCount(context) == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, combo.getSavedComboCount(context));

        // The frame shows the combo count: the digit 1 is among the pictures drawn.
        final List<Bitmap> drawn = new java.util.ArrayList<>();
        combo.draw(new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, android.graphics.Rect dst,
                    android.graphics.Paint paint) {
                drawn.add(bitmap);
            }
        });
        java.lang.reflect.Field digits = EmojiComboView.class.getDeclaredField("numberBitmaps");
        digits.setAccessible(true);
        assertTrue(drawn.contains(((List<?>) digits.get(combo)).get(1)));
    }

    @Test
    public void hdSwitchOnTheEmojiPanelTurnsTheTopGifStripOffAndOn() throws Exception {
        putConfig("fun_top_sticker_ad", "1");
        // The flag is read once a process; an earlier panel in this JVM read it without the config.
        java.lang.reflect.Field cache = com.bralerix.inputmethod.keyboard.config.FeatureFlags
                .StickerAndGifFlags.class.getDeclaredField("stickerAdCache");
        cache.setAccessible(true);
        cache.set(null, null);
        startWithEmojiPanel();
        waitForPage((ViewPager) panel().findViewById(R.id.fun_content_view_pager), "1");
        Context context = RuntimeEnvironment.getApplication();
        View top = panel().findViewById(R.id.fun_top_view);
        View hdSwitch = panel().findViewById(R.id.fun_content_emoji_search);
        assertTrue(hdSwitch.isShown());
        assertTrue(top.isShown());

        hdSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(false, PrefUtils.getBoolean(context, "key_fun_top_switch_state", true));

        hdSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top.isShown());
        assertEquals(true, PrefUtils.getBoolean(context, "key_fun_top_switch_state", false));
    }

    @Test
    public void categoriesStartWithRecentAndAPickedEmojiMovesToTheFrontOnce() throws Exception {
        new ImeTestSupport();
        EmojiLoader loader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
        for (int i = 0; i < 800 && !loader.isLoaded(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(loader.isLoaded());
        // category code 0 is the recent tab, shown first
        assertEquals(Integer.valueOf(0), loader.getCategorySizes().get(0));

        EmojiFunItem smile = loader.getCategories().get(1).get(0);
        EmojiFunItem heart = loader.getCategories().get(1).get(1);
        loader.addRecentEmoji(smile);
        loader.addRecentEmoji(heart);
        loader.addRecentEmoji(smile);
        assertEquals(Arrays.asList(smile, heart), loader.getRecentEmojis().subList(0, 2));
        assertEquals(1, java.util.Collections.frequency(loader.getRecentEmojis(), smile));
    }

    @Test
    public void customEmojisFromTheServerShowInTheirTabAndATapSendsOne() throws Exception {
        final byte[] image = TestFixtures.png(4, 4);
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/emoji/list")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"info\":["
                            + "{\"name\":\"wink\",\"url\":\"" + server.url("/wink.png") + "\"},"
                            + "{\"name\":\"cake\",\"url\":\"" + server.url("/cake.png") + "\"}]}}");
                }
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(image));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("app.api.url", server.url("/").toString());
        putConfig("kika_emoji", "1");
        // The list is checked at most once a day; an earlier keyboard start in this JVM checked
        // it with the feature off, so the check is made due again, as a day later.
        java.lang.reflect.Field checked = com.bralerix.inputmethod.keyboard.config.ConfigCache.class
                .getDeclaredField("lastRefreshTime");
        checked.setAccessible(true);
        checked.setLong(CustomEmojiManager.getInstance(), 0L);
        // The keyboard's start fetches the list and downloads the pictures.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "list_emoji_style1", "System");
        ImeTestSupport ime = new ImeTestSupport();
        for (int i = 0; i < 1000 && CustomEmojiManager.getInstance().getCustomEmojis().size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("{[(wink)]}", CustomEmojiManager.getInstance().getCustomEmojis().get(0).getText());
        // The next time the keyboard shows, the emoji tabs are reloaded with the custom one.
        ime.ime.onWindowHidden();
        ime.ime.onWindowShown();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ime.type(Key.CODE_EMOJI);

        ViewPager pager = panel().findViewById(R.id.fun_content_view_pager);
        waitForPage(pager, "1");
        // The custom tab follows recent and the faces.
        ((RecyclerView) panel().findViewById(R.id.fun_content_tab)).getChildAt(2).performClick();
        RecyclerView emojis = null;
        for (int i = 0; i < 800 && (emojis == null || emojis.getChildCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < pager.getChildCount(); j++) {
                if (pager.getChildAt(j) instanceof CustomEmojiView) {
                    emojis = (RecyclerView) ((ViewGroup) pager.getChildAt(j)).getChildAt(0);
                }
            }
        }
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, emojis.getChildCount());

        emojis.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_KIKA_CUSTOM_EMOJI));
        // The popup's own message field takes the typing while it is open.
        android.widget.TextView field = KeyboardUiUtil.getModule(ModuleType.POPUP_KIKA_CUSTOM_EMOJI)
                .view.findViewById(R.id.layout_pop_kika_custom_emoji_edit_text);
        assertEquals("{[(wink)]}", field.getText().toString());
        // Open, the field covers the tools but the first slot, where the arrow shows; the arrow
        // brings the tools back and a tap on the field opens it again.
        View bar = KeyboardUiUtil.getModule(ModuleType.POPUP_KIKA_CUSTOM_EMOJI).view;
        View arrow = bar.findViewById(R.id.layout_pop_kika_custom_emoji_right_arrow_button);
        View fieldLayout = bar.findViewById(R.id.layout_pop_kika_custom_emoji_edit_text_layout);
        assertTrue(arrow.isShown());
        assertTrue(leftInWindow(arrow) + arrow.getWidth() <= leftInWindow(fieldLayout));
        arrow.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View mic = bar.findViewById(R.id.layout_pop_kika_custom_emoji_mic_button);
        assertFalse(arrow.isShown());
        assertTrue(leftInWindow(mic) + mic.getWidth() <= leftInWindow(fieldLayout));
        field.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(arrow.isShown());
        assertTrue(leftInWindow(fieldLayout) < leftInWindow(mic));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsModule");
        assertTrue(events.stream().anyMatch(e -> e.msg.startsWith(
                "kika_custom_emoji/click_emoji_to_input/click") && e.msg.contains(" emoji_name={[(wink)]}")));
        server.shutdown();
    }

    private static int leftInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }
}
