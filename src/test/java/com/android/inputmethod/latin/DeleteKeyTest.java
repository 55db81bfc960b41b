package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeleteKeyTest {
    @Test
    public void tappingDeleteRemovesOneCharacterPerTap() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("abc");
        ime.type(-5, -5);
        assertEquals("a", ime.text());
    }

    @Test
    public void deleteRemovesAWholeEmoji() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("a");
        ime.type(0x1F600);
        ime.type(-5);
        assertEquals("a", ime.text());
    }

    @Test
    public void holdingDeleteRepeatsUntilReleased() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("abcdefgh");
        // one deletion on the way down, then repeats at 400, 450 and 500 ms
        holdDelete(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("abcd", ime.text());
    }

    /** Holds the delete key of the loaded keyboard through the keyboard view's touch path. */
    private static void holdDelete(long millis) {
        // the framework hands out a list it sorts; Robolectric's default one is immutable
        InputMethodManager imm = (InputMethodManager) LatinIME.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        BoardInputModule board = (BoardInputModule) KeyboardUiUtil.getModule(ModuleType.BOARD_INPUT);
        board.loadKeyboard(LatinIME.getInstance().getCurrentInputEditorInfo(), false);
        ShadowLooper.idleMainLooper();

        KeyboardView view = KeyboardUiUtil.getKeyboardView();
        Key delete = view.getKeyboard().getKey(Key.CODE_DELETE);
        float x = delete.getX() + delete.getWidth() / 2f + view.getPaddingLeft();
        float y = delete.getY() + delete.getHeight() / 2f + view.getPaddingTop();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
    }
}
