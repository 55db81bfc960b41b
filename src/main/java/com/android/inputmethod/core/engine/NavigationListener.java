package com.android.inputmethod.core.engine;

import com.android.inputmethod.latin.navigation.NavigationItem;

/**
 * Reports navigation (web address) suggestions that the user acts on.
 */
public interface NavigationListener {
    /**
     * The user opened the item.
     */
    void handleNavigation(NavigationItem navigationItem);

    /**
     * Whether word is a known navigation word.
     */
    boolean containsNavigationWord(String word);

    /**
     * The user removed the item, so it should not be offered again.
     */
    void handleNavigationUpdate(NavigationItem navigationItem);
}
