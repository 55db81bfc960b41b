package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import static org.junit.Assert.assertEquals;

import com.bralerix.inputmethod.keyboard.ui.helper.EntryFactory;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionEntryView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** In its own class: the entry mode is read once per keyboard showing and kept. */
@RunWith(RobolectricTestRunner.class)
public class FunctionStripEntryModeTest {

    @Test
    public void entryModeFromRemoteConfigShowsTheAlternateRowWithTheCustomThemeEntry() throws Exception {
        FunctionStripTest.putConfig("function_strip_entry_on_top", "1");
        FunctionEntryView row = FunctionStripTest.showStrip();
        List<EntryModel> entries = EntryFactory.getEntries();
        int custom = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).entryType() == EntryModel.EntryType.ENTRY_CUSTOM_THEME) {
                custom = i;
            }
        }
        row.getChildAt(custom).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("keyboard_custom_theme", FunctionStripTest.nextActivity().getStringExtra("source"));
    }
}
