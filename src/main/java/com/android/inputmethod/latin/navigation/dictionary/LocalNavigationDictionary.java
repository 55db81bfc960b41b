/*
 * Reads navigation entries from the single local file that NavigationManager supplies, using the
 * NavigationDictionary machinery under the type "local_navigation". Suggestion lookup and
 * availability come straight from the superclass. The subclass changes only where the file is
 * found and what name and type it reports.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import android.content.Context;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.bralerix.model.app.NavigationConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LocalNavigationDictionary extends NavigationDictionary {
    public LocalNavigationDictionary(Context context, String dictType,
                                     NavigationConfig config, NavigationUsageStats usageCounter) {
        // The locale passed up is null, because getDictFile below ignores its locale argument and
        // one file serves every language.
        super(context, null, dictType, config, usageCounter);
    }

    public static LocalNavigationDictionary create(Context context, NavigationConfig config, NavigationUsageStats usageCounter) {
        // Static factory that fixes the type to "local_navigation", the same string getDictType
        // returns.
        return new LocalNavigationDictionary(context, "local_navigation", config, usageCounter);

    }


    @Override
    protected File getDictFile(Context context, Locale locale) {
        return NavigationManager.getLocalNavigationFile(context);
    }

    /**
     * Side effect: publishes the file name to NavigationState.localDictName. Returns an empty
     * string while dictFile is unset.
     */
    @Override
    protected String getDictName() {
        String dictName = "";
        if (dictFile != null) {
            NavigationState.localDictName = dictFile.getName();
            dictName = NavigationState.localDictName;
        }

        return dictName;
    }

    @Override
    public ArrayList<SuggestionInfo.SuggestedWord> suggestWords(String inputWord, boolean ignoreCaseCurrent, boolean add, ProximityInfo proximityInfo, int[] codes, int size) {
        return super.suggestWords(inputWord, ignoreCaseCurrent, add, proximityInfo, codes, size);
    }

    @Override
    public String getDictType() {
        // Returns this literal even if the constructor was given a different dictType.
        return "local_navigation";
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }
}
