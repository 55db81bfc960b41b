package com.android.inputmethod.core.engine;

import com.android.inputmethod.latin.navigation.NavigationItem;

/**
 * Reports navigation (web address) suggestions that the user acts on.
 */
public interface NavigationListener {
    /**
     * Records a use of the item by the navigation dictionary.
     */
    void handleNavigation(NavigationItem navigationItem);

    /**
     * Whether word is a known navigation word.
     */
    boolean containsNavigationWord(String word);

    /**
     * The user removed the item; it is not offered again.
     */
    void handleNavigationUpdate(NavigationItem navigationItem);
}
