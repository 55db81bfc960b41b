package com.bralerix.inputmethod.keyboard.search;

/**
 * One word of the search bar: a history entry or a typing suggestion.
 */
public class SearchWord {
    private final String word;

    public SearchWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
