package com.bralerix.inputmethod.keyboard.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.search.SearchWord;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionEntryView;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.function.model.FunctionSearchModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.search.FunctionSearchBar;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceKeyAndSearchTest {

    @Test
    public void voiceKeyFollowsTheEditor() throws Exception {
        ShadowInputMethodManager imm = Shadows.shadowOf((InputMethodManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE));
        // No voice input method enabled: no voice key.
        imm.setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        new ImeTestSupport(InputType.TYPE_CLASS_TEXT);
        assertFalse(VoiceKeyGate.isVoiceKeyEnabled());
    }

    private static FunctionSearchBar searchBar(FunctionStripView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof FunctionSearchBar) {
                return (FunctionSearchBar) strip.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchEntryOpensTheBarOnTheEditorTextAndSearchesIt() throws Exception {
        // The search entry is switched on from the remote config.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"configs\": {\"function_entry_search\": \"1\"}}"));
        server.start();
        System.setProperty("kikatech.config.url", server.url("/config").toString());
        try {
            RemoteConfig.getInstance().fetch();
            for (int i = 0; i < 2000 && !"1".equals(RemoteConfig.getInstance().getString("function_entry_search", "0")); i++) {
                Thread.sleep(20);
            }
        } finally {
            System.clearProperty("kikatech.config.url");
            server.shutdown();
        }
        // Plain text fields ignore the search entry; an address field takes it.
        ImeTestSupport ime = new ImeTestSupport(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        ShadowLooper.idleMainLooper();
        ime.type("cats");
        FunctionStripView strip = KeyboardUiUtil.<BoardInputModule>getModule(ModuleType.BOARD_INPUT).getFunctionStripView();
        FunctionEntryView row = strip.getFunEntryView();
        row.getChildAt(row.getEntryIndex(EntryModel.EntryType.ENTRY_SEARCH))
                .findViewById(R.id.entry_image_button).performClick();
        ShadowLooper.idleMainLooper();
        FunctionSearchBar bar = searchBar(strip);
        assertEquals("cats", bar.getSearchContent());
        // The keys now type into the bar's field.
        ime.type(" and dogs");
        assertEquals("cats and dogs", bar.getSearchContent());
        assertEquals("cats", ime.text());

        bar.findViewById(R.id.search_bar_go).performClick();
        Intent search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("cats and dogs", search.getStringExtra(SearchManager.QUERY));
        SearchWord[] history = new FunctionSearchModel().initDefaultHistory();
        assertEquals("cats and dogs", history[0].getWord());

        bar.findViewById(R.id.search_bar_back).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(searchBar(strip));
        ime.type("s");
        assertEquals("catss", ime.text());
    }
}
