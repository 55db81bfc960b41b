package com.android.inputmethod.latin;

import static org.junit.Assert.assertTrue;

import com.android.inputmethod.core.engine.DictionaryGroup;
import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.bralerix.inputmethod.keyboard.input.InputManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserWordTest {
    @Test
    public void aSavedWordIsLearnedAndOfferedAgain() throws Exception {
        new ImeTestSupport();
        WordEngine engine = InputManager.getInstance().getSuggestEngine();
        // As KeyboardUiUtil does when the subtype's locale is applied.
        InputManager.getInstance().setLocale(Locale.US, new SettingsReader());
        // The dictionaries are loaded on the facilitator's own thread.
        for (int i = 0; i < 800 && !engine.getLocaleName().contains("history"); i++) {
            Thread.sleep(20);
        }
        // The user saves the word they typed (onWordReady), then commits it.
        engine.initDictionary("zorblax");
        SuggestionFilter committed = new SuggestionFilter();
        // The group the input code hands over: the engine builds it from the text before the cursor.
        DictionaryGroup group = engine.getDictionaryGroup(committed, SuggestionResult.EMPTY,
                InputManager.getInstance().getConnection());
        assertTrue(engine.addWord("", group, "zorblax", 0, committed));

        SuggestionFilter typing = new SuggestionFilter();
        for (char c : "zor".toCharArray()) {
            typing.addChar(c, -1, -1);
        }
        // The keyboard's layout info, as Keyboard.getLayoutInfo gives it (no native proximity).
        SuggestionInfo offered = engine.getSuggestions(typing,
                InputManager.getInstance().getConnection(), group, new ProximityInfo(0),
                new int[0], 0, 1);
        boolean found = false;
        for (int i = 0; i < offered.size(); i++) {
            found |= "zorblax".equals(offered.wordAt(i).word);
        }
        assertTrue(engine.getLocaleName(), found);
    }
}
