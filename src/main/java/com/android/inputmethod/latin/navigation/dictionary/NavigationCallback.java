package com.android.inputmethod.latin.navigation.dictionary;

/**
 * Usage feedback a navigation dictionary ranks its domains with.
 */
public interface NavigationCallback {
    /**
     * How often the domain with this name was chosen.
     */
    int getCount(String key);
}
