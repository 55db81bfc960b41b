package com.android.inputmethod.latin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.engine.WordEngine;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserWordTest {

    @Test
    public void aNewWordTypedAndCommittedAFewTimesIsOfferedAgain() throws Exception {
        // A freshly started keyboard process: the English dictionary it ships is installed.
        Field resolver = DictionaryPathResolver.class.getDeclaredField("instance");
        resolver.setAccessible(true);
        resolver.set(null, null);
        ImeTestSupport ime = new ImeTestSupport();
        // The keyboard's window holds the input view once shown; here an activity's window does.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        FunctionStripView strip = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT)
                .getFunctionStripView();
        WordEngine engine = InputManager.getInstance().getSuggestEngine();
        // The dictionaries load on their own thread once the keyboard starts.
        for (int i = 0; i < 1000 && !engine.hasWord("main"); i++) {
            Thread.sleep(20);
        }
        assertFalse(engine.isInDictionary("zorblax"));

        // The user types a word no dictionary knows, and a space, three times.
        for (int i = 0; i < 3; i++) {
            ime.type("zorblax ");
        }
        // Its first letters offer it in the strip (the typed "zor" itself is shown too).
        ime.type("zor");
        for (int i = 0; i < 400 && ImeTestSupport.shownWord(strip, "zorblax") == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(ime.text(), ImeTestSupport.shownWord(strip, "zorblax") != null);
    }
}
