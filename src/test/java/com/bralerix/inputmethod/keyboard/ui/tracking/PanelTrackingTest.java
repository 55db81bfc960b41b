package com.bralerix.inputmethod.keyboard.ui.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.manager.MauiManager;
import com.bralerix.util2.PrefUtils;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PanelTrackingTest {
    /** The events the analytics module took that start with the prefix. */
    private static List<String> events(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Each panel's tracker writes its show event once per showing; the GIF one names its source. */
    @Test
    public void openingTheEmojiPanelAndItsGifTabWritesEachShowOnce() throws Exception {
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "list_emoji_style1", "System");
        ImeTestSupport ime = new ImeTestSupport();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ime.type(Key.CODE_EMOJI);
        assertEquals(1, events("keyboard_emoji/show/item").size());

        Module panel = KeyboardUiUtil.getBoardModule(Module.Group.BOARD).currentModule();
        ViewGroup bottom = panel.view.findViewById(R.id.bottom_view);
        // Tabs: alphabet, emoji, sticker (left out once Maui is ready), GIF, ...
        int gifTab = MauiManager.getInstance().isMauiReady() ? 2 : 3;
        bottom.getChildAt(gifTab).findViewById(R.id.fun_bottom_image).performClick();
        ShadowLooper.idleMainLooper();
        List<String> gifShown = events("keyboard_gif/show/item");
        assertEquals(1, gifShown.size());
        assertTrue(gifShown.get(0), gifShown.get(0).contains(" gif_api_source=KIKA"));
        assertEquals(1, events("keyboard_emoji/show/item").size());
    }
}
