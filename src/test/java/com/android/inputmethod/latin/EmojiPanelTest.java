package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.emoji.EmojiFunItem;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.FunModule;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    @Test
    public void emojiKeyOpensTheFunPanelOnTheBoardStack() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("hi ");
        ime.type(Key.CODE_EMOJI);
        Module top = KeyboardUiUtil.getBoardModule(Module.Group.BOARD).currentModule();
        assertTrue(String.valueOf(top), top instanceof FunModule);
    }

    @Test
    public void categoriesStartWithRecentAndAPickedEmojiMovesToTheFrontOnce() throws Exception {
        new ImeTestSupport();
        EmojiLoader loader = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
        for (int i = 0; i < 200 && !loader.isLoaded(); i++) {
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
}
