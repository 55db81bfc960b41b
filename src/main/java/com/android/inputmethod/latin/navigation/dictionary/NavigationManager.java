package com.android.inputmethod.latin.navigation.dictionary;

import java.util.Locale;

/**
 * The "navigation" dictionary of the suggestion engine: the navigation dictionaries of a locale
 * combined by NavigationDictionaryManager.
 */
public class NavigationManager extends NavigationDictionaryManager {

    public NavigationManager(String dictType, Locale locale) {
        super(dictType, locale);
    }
}
