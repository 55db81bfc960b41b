package com.android.inputmethod.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.latin.ImeTestSupport;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.SuggestionResult;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThaiKeyboardTypingTest {
    /** Touches the key of each character at its centre on the keyboard view. */
    private static void touch(String text) {
        KeyboardView view = KeyboardUiUtil.getKeyboardView();
        for (char c : text.toCharArray()) {
            Key key = view.getKeyboard().getKey(c);
            float x = key.getX() + key.getWidth() / 2f + view.getPaddingLeft();
            float y = key.getY() + key.getHeight() / 2f + view.getPaddingTop();
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void thaiKeysTouchedOnTheKeyboardReachTheEditorAndTheWordSplitter() throws Exception {
        // The resolver is a singleton; an earlier test's one would look in that test's files.
        Field instance = DictionaryPathResolver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ImeTestSupport ime = new ImeTestSupport();
        // The same words as ThaiWordSplitTest, which may share this sandbox's loaded dictionary.
        ThaiWordSplitTest.installDictionary("th", ThaiWordSplitTest.TH_I, ThaiWordSplitTest.TH_LOVE,
                ThaiWordSplitTest.TH_CAT);
        ThaiWordSplitTest.useSubtype("th", ThaiWordSplitTest.TH_CAT);
        try {
            touch(ThaiWordSplitTest.TH_LOVE + ThaiWordSplitTest.TH_CAT);
            assertEquals(ThaiWordSplitTest.TH_LOVE + ThaiWordSplitTest.TH_CAT, ime.text());
            // The engine takes the splitter's last word before the cursor as the previous word.
            assertEquals(ThaiWordSplitTest.TH_CAT, String.valueOf(InputManager.getInstance()
                    .getSuggestEngine().getDictionaryGroup(new SuggestionFilter(), SuggestionResult.EMPTY,
                            InputManager.getInstance().getConnection()).getDefaultDictionary().getTypedText(1)));
            // Lao and Khmer take the same path; their layouts carry their own letters.
            for (String[] other : new String[][]{{"lo_LA", ThaiWordSplitTest.LO_CAT},
                    {"km_KH", ThaiWordSplitTest.KM_CAT}}) {
                KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype(other[0]));
                ShadowLooper.idleMainLooper();
                for (char c : other[1].toCharArray()) {
                    assertNotNull(other[0] + " " + c, KeyboardUiUtil.getKeyboardView().getKeyboard().getKey(c));
                }
            }
        } finally {
            // The subtype is kept in a static session; later tests type in the default one.
            KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("en_US"));
        }
    }
}
