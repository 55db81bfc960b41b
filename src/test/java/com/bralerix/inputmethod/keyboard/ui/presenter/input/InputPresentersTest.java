package com.bralerix.inputmethod.keyboard.ui.presenter.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.SettingsActivity;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The input presenters as the keyboard shown by LatinIME runs them, touched through its view. */
@RunWith(RobolectricTestRunner.class)
public class InputPresentersTest {
    private ImeTestSupport ime;
    private Activity activity;

    /** Starts the keyboard; an activity's window holds the input view, as the IME window would. */
    private void start() throws Exception {
        ime = new ImeTestSupport();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
    }

    private static KeyboardView keyboardView() {
        return KeyboardUiUtil.getKeyboardView();
    }

    private static Key key(int code) {
        Key key = keyboardView().getKeyboard().getKey(code);
        assertNotNull("no key " + code, key);
        return key;
    }

    private static void touch(Key key, int action) {
        KeyboardView view = keyboardView();
        float x = key.getX() + key.getWidth() / 2f + view.getPaddingLeft();
        float y = key.getY() + key.getHeight() / 2f + view.getPaddingTop();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void tap(int... codes) {
        for (int code : codes) {
            Key key = key(code);
            touch(key, MotionEvent.ACTION_DOWN);
            touch(key, MotionEvent.ACTION_UP);
        }
    }

    /** The visible text view in the activity's window showing exactly this text, or null. */
    private TextView shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    @Test
    public void pressedLetterShowsItsPreviewUntilReleased() throws Exception {
        start();
        Key a = key('a');
        touch(a, MotionEvent.ACTION_DOWN);
        TextView preview = shown("a");
        assertNotNull(preview);
        touch(a, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    @Test
    public void symbolsKeySwitchesLayoutsAndShiftCapitalizes() throws Exception {
        start();
        tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        assertEquals(KeyboardSwitcher.ELEMENT_SYMBOLS, keyboardView().getKeyboard().id.elementId);
        tap('1');
        tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
        assertEquals(KeyboardSwitcher.ELEMENT_ALPHABET, keyboardView().getKeyboard().id.elementId);
        // one tap on shift capitalizes the next letter only (a shifted key's code is upper case)
        tap(Key.CODE_SHIFT, 'A', 'b');
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a double tap locks it until shift is tapped again
        tap(Key.CODE_SHIFT, Key.CODE_SHIFT, 'C', 'D', Key.CODE_SHIFT, 'e');
        assertEquals("1AbCDe", ime.text());
    }

    @Test
    public void oneHandPanelMovesTheKeyboardAndGoesBackToFullWidth() throws Exception {
        KeyboardSettings.setOneHandMode(true);
        start();
        View left = activity.findViewById(R.id.one_hand_left);
        View right = activity.findViewById(R.id.one_hand_right);
        RelativeLayout.LayoutParams container =
                (RelativeLayout.LayoutParams) KeyboardUiUtil.getKeyboardContainer().getLayoutParams();
        // the keyboard sits on the left with the panel on its right
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(KeyboardUiUtil.getOneHandBarHeight(), container.width);
        assertTrue(container.getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);

        right.findViewById(R.id.one_hand_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        assertTrue(container.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0);
        assertEquals(0, container.getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        left.findViewById(R.id.one_hand_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT,
                KeyboardUiUtil.getKeyboardContainer().getLayoutParams().width);
        assertFalse(KeyboardSettings.isOneHandMode());
    }

    @Test
    public void longPressOnCommaOpensTheInputOptions() throws Exception {
        start();
        Key comma = key(',');
        touch(comma, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        touch(comma, MotionEvent.ACTION_UP);
        assertEquals("", ime.text());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        Shadows.shadowOf(dialog).clickOnItem(0);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LanguageChooserActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        Shadows.shadowOf(dialog).clickOnItem(1);
        started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
