/*
 * Window-view contract for handling back presses, running a search, and switching to contextual
 * results or home.
 */
package com.drarino.appkit;

public interface IEmSimpleWindowView {

    boolean onBackPressed();

    void performSearch(String searchTerm);

    void showContextualResults();

    void showHome();

}
