package com.android.inputmethod.latin;

/**
 * The word committed last, as the suggestion providers look it up. {@link #DEFAULT} stands for
 * "nothing committed yet".
 */
public class DictionaryLookup {

    public static final DictionaryLookup DEFAULT = new DictionaryLookup(null);

    /**
     * The committed word, null for {@link #DEFAULT}.
     */
    public final String name;

    public DictionaryLookup(String name) {
        this.name = name;
    }
}
