package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VietnameseTypingTest {
    @Test
    public void telexKeysTypeVietInTheVietnameseSubtype() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("vi"));
        ShadowLooper.idleMainLooper();
        try {
            ime.type("vieetj");
            assertEquals("vi\u1EC7t", ime.text());
            // A deleted key leaves the word's keys: after "xu" and a delete, ww types a plain w.
            ime.type(" xu");
            ime.type(Key.CODE_DELETE);
            ime.type("ww");
            assertEquals("vi\u1EC7t xw", ime.text());
        } finally {
            // The subtype is kept in a static session; later tests type in the default one.
            KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("en_US"));
        }
    }
}
