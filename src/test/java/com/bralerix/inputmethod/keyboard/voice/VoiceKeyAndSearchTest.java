package com.bralerix.inputmethod.keyboard.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.search.SearchWord;
import com.bralerix.inputmethod.keyboard.ui.view.function.model.FunctionSearchModel;
import com.bralerix.inputmethod.keyboard.ui.view.function.search.FunctionSearchPresenter;
import com.bralerix.inputmethod.keyboard.ui.view.function.view.FunctionSearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceKeyAndSearchTest {

    /** Records what the presenter puts on the search bar. */
    private static class SearchBar implements FunctionSearchView {
        String content = "";
        List<String> history = new ArrayList<>();

        public void showHistory() { }
        public void showSearch() { }
        public void setSearchContent(String content) { this.content = content; }
        public String getSearchContent() { return content; }
        public void setSelection(int cursor) { }
        public void setSearchHint(String hint) { }
        public String getHintString() { return "Search"; }
        public void showSuggestion() { }
        public void hideSuggestion() { }
        public void switchKeyboard() { }
        public void reinitView() { }
        public void expandHiddenButtons() { }
        public void showDefaultButtons() { }
        public void showVoiceButton() { }
        public void showSearchButton() { }
        public void setHistory(List<SearchWord> words) {
            history.clear();
            for (SearchWord word : words) {
                history.add(word.getWord());
            }
        }
        public boolean isRtlLayout() { return false; }
        public void applyRtlLayout() { }
        public void applyLtrLayout() { }
    }

    @Test
    public void voiceKeyFollowsTheEditorAndSearchesKeepTheirHistory() throws Exception {
        ShadowInputMethodManager imm = Shadows.shadowOf((InputMethodManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE));
        // No voice input method enabled: no voice key.
        imm.setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        ImeTestSupport ime = new ImeTestSupport(InputType.TYPE_CLASS_TEXT);
        assertFalse(VoiceKeyGate.isVoiceKeyEnabled());

        SearchBar bar = new SearchBar();
        FunctionSearchPresenter presenter = new FunctionSearchPresenter(ime.ime, bar, new FunctionSearchModel());
        // The search bar opens on the text typed into the editor.
        ime.type("cats");
        presenter.refreshSearchState();
        assertEquals("cats", bar.content);
        presenter.submitSearch();
        for (String word : new String[] {"dogs", "cats"}) {
            bar.setSearchContent(word);
            presenter.submitSearch();
        }
        Intent search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("cats", search.getStringExtra(SearchManager.QUERY));
        presenter.refreshHistory();
        assertEquals(Arrays.asList("cats", "dogs"), bar.history);
    }
}
