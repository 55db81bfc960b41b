package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasteTest {
    private ImeTestSupport ime;
    private FunctionStripView strip;

    @Before
    public void setUp() throws Exception {
        ime = new ImeTestSupport();
        // On a device the keyboard's window holds the input view once shown; here an activity's
        // window holds it, so the strip and the popups are attached as when the keyboard shows.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        strip = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT).getFunctionStripView();
    }

    @After
    public void tearDown() {
        // The service ends as the framework ends it, so its presenters stop listening for the
        // keyboard events the next test's keyboard posts (both live in one process here).
        ime.ime.onFinishInputView(true);
        ime.ime.onFinishInput();
        ime.ime.onDestroy();
    }

    /** Copies text in another app while the keyboard is shown. */
    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        ShadowLooper.idleMainLooper();
    }

    /** The shown text views under root, in layout order. */
    private static void collectShown(View root, List<TextView> out) {
        if (!root.isShown()) {
            return;
        }
        if (root instanceof TextView) {
            out.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectShown(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    @Test
    public void copiedTextIsOfferedAndPastedOnceAfterTheTypedText() throws Exception {
        ime.type("hi ");
        copy("hello world");
        TextView content = strip.findViewById(R.id.paste_content);
        assertTrue(content.isShown());
        assertEquals("hello world", content.getText().toString());
        content.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hi hello world", ime.text());
        // Pasted: the tip is gone until the next copy.
        assertFalse(content.isShown());
    }

    @Test
    public void extractedPiecesAreShownAndATapInsertsOne() throws Exception {
        ime.type("x");
        // Consecutive phone-like words make one piece; e-mail addresses, URLs and hashtags are
        // pieces of their own; other words are left out.
        copy("call +1 555-0100 or mail joe@example.com at www.example.com/a #party");
        strip.findViewById(R.id.paste_extract).performClick();
        ShadowLooper.idleMainLooper();
        Module popup = KeyboardUiUtil.getModule(ModuleType.POPUP_PASTE_EXTRACTED);
        assertNotNull(popup);
        List<TextView> items = new ArrayList<>();
        collectShown(popup.view, items);
        List<String> pieces = new ArrayList<>();
        for (TextView item : items) {
            pieces.add(item.getText().toString());
        }
        assertEquals(Arrays.asList("+1 555-0100 ", "joe@example.com", "www.example.com/a", "#party"), pieces);
        items.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("xjoe@example.com", ime.text());
        assertFalse(popup.isShown());
    }
}
