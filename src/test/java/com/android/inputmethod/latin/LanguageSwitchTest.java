package com.android.inputmethod.latin;

import static com.bralerix.TestFixtures.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.dictdownload.KeyboardSubtype;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    @After
    public void backToEnglish() {
        // The subtype is kept in a static session; later tests type in the default one.
        KeyboardUiUtil.applyLocaleSetting(KeyboardLanguageManager.getInstance().findSubtype("en_US"));
    }

    private static KeyboardSubtype subtype(String locale) {
        return KeyboardLanguageManager.getInstance().findSubtype(locale);
    }

    /** Taps the view at (x, y) of its own coordinates. */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void languageKeyOpensTheBoardAndATouchedRowSwitchesTheLanguage() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        KeyboardLanguageManager.getInstance().setEnabledSubtypes(Arrays.asList(subtype("en_US"), subtype("vi")));
        View root = ime.ime.getInputView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        // the next editor gets a keyboard with the language key
        ime.ime.onStartInputView(ime.ime.getCurrentInputEditorInfo(), false);
        ShadowLooper.idleMainLooper();

        KeyboardView keys = KeyboardUiUtil.getKeyboardView();
        Key language = keys.getKeyboard().getKey(Key.CODE_LANGUAGE_SWITCH);
        assertNotNull(language);
        tap(keys, language.getX() + language.getWidth() / 2f + keys.getPaddingLeft(),
                language.getY() + language.getHeight() / 2f + keys.getPaddingTop());
        assertTrue(KeyboardUiUtil.isLanguageBoardShown());

        TextView row = findText(root, subtype("vi").getName());
        // the board hides the keys behind it: it has the keyboard's background
        assertNotNull(((View) row.getParent().getParent()).getBackground());
        int[] rowAt = new int[2];
        int[] rootAt = new int[2];
        row.getLocationInWindow(rowAt);
        root.getLocationInWindow(rootAt);
        tap(root, rowAt[0] - rootAt[0] + row.getWidth() / 2f, rowAt[1] - rootAt[1] + row.getHeight() / 2f);

        assertFalse(KeyboardUiUtil.isLanguageBoardShown());
        assertEquals(subtype("vi"), KeyboardSession.getInstance().getCurrentSubtype());
        ime.type("vieetj");
        assertEquals("vi\u1EC7t", ime.text());
    }

    @Test
    public void aSubtypeChosenByTheSystemSwitchesTheLanguage() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        Context app = RuntimeEnvironment.getApplication();
        InputMethodManager manager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo info = manager.getInputMethodList().get(0);
        for (int i = 0; i < info.getSubtypeCount(); i++) {
            if ("vi".equals(info.getSubtypeAt(i).getLocale())) {
                ime.ime.getInputMethodImpl().changeInputMethodSubtype(info.getSubtypeAt(i));
            }
        }
        ShadowLooper.idleMainLooper();

        assertEquals(subtype("vi"), KeyboardSession.getInstance().getCurrentSubtype());
        ime.type("vieetj");
        assertEquals("vi\u1EC7t", ime.text());
    }
}
