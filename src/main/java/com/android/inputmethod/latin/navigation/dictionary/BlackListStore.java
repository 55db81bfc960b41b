package com.android.inputmethod.latin.navigation.dictionary;

import android.content.Context;

/**
 * Words kept out of navigation suggestions, persisted between sessions.
 */
public interface BlackListStore {
    void load(Context context);

    void save();

    boolean contains(String word);

    void add(String word);
}
