package com.bralerix.inputmethod.keyboard.ui.view.function.view;

import com.bralerix.inputmethod.keyboard.search.SearchWord;

import java.util.List;

/**
 * The search bar of the function strip as its presenter drives it: the search field, the history
 * and suggestion panels, the search, voice and hidden buttons, and the layout direction.
 */
public interface FunctionSearchView {

    void showHistory();

    void showSearch();

    void setSearchContent(String content);

    String getSearchContent();

    void setSelection(int cursor);

    void setSearchHint(String hint);

    String getHintString();

    void showSuggestion();

    void hideSuggestion();

    /**
     * Brings back the keyboard the search was opened from.
     */
    void switchKeyboard();

    /**
     * Builds the views again, for a change of layout direction.
     */
    void reinitView();

    void expandHiddenButtons();

    void showDefaultButtons();

    void showVoiceButton();

    void showSearchButton();

    void setHistory(List<SearchWord> history);

    boolean isRtlLayout();

    void applyRtlLayout();

    void applyLtrLayout();
}
