/*
 * Forwards navigation events to the facilitator's navigation dictionary, looking it up by name on
 * each call so it uses whatever dictionary is registered at that time. Entries are passed on only
 * when the feature is on. Blacklist updates skip the feature check but need a non-empty name, and
 * word checks return false without a navigation manager.
 */
package com.android.inputmethod.core.prediction;

import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.NavigationListener;
import com.android.inputmethod.latin.navigation.NavigationFeature;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.navigation.dictionary.NavigationManager;

class NavigationSuggestionAdapter implements NavigationListener {

    protected DictionaryFacilitator dictionary;

    NavigationSuggestionAdapter(DictionaryFacilitator dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void handleNavigation(NavigationItem navigationItem) {
        NavigationManager nDict = (NavigationManager)
                dictionary.getDictionary("navigation");
        if (NavigationFeature.isNavigationFeatureOn() && nDict != null && navigationItem != null) {
            nDict.onNavigationEntry(navigationItem);
        }
    }

    @Override
    public boolean containsNavigationWord(String word) {
        DictionaryBase nDict = (DictionaryBase) dictionary.getDictionary("navigation");
        if (nDict != null && nDict instanceof NavigationManager) {
            return ((NavigationManager) nDict).isValidRemoteWord(word);
        }
        return false;
    }

    @Override
    public void handleNavigationUpdate(NavigationItem navigationItem) {
        NavigationManager nDict = (NavigationManager)
                dictionary.getDictionary("navigation");
        if (nDict != null && navigationItem != null && !TextUtils.isEmpty(navigationItem.name)) {
            nDict.addToBlackList(navigationItem.name);
        }
    }
}
