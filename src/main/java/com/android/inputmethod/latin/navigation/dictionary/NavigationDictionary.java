/*
 * Offers domain suggestions for typed text by pairing a binary word dictionary with a domain
 * store, both loaded from one locale file. The constructor reads the file into navigationStore,
 * builds a DynamicDictionary over the same path, and then logs whether both came up. isAvailable
 * gates the public queries. A lookup goes from suggestWords to getWordSuggestions, which takes raw
 * dictionary matches, turns their numeric words into keys, and filters the store's domains by
 * those keys and the query before converting them with toSuggestions.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.DynamicDictionary;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.resource.BinaryDictionary;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryFiles;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryInfo;
import com.android.inputmethod.latin.navigation.dictionary2.DictionaryReader;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavigationDictionary extends AbstractNavigationDictionary {

    protected DictionaryInfo navigationStore;
    protected File dictFile;
    protected DynamicDictionary dictionary;

    public NavigationDictionary(Context context, Locale locale, String type, NavigationConfig navigationConfig, NavigationCallback callback) {
        super(type);
        // Each stage depends on the one before it: no file means no store, and no store or binary
        // dictionary means no DynamicDictionary. A failure at any stage leaves the later fields
        // null, so isAvailable reports false instead of throwing.
        synchronized ("navigationLock") {
            dictFile = getDictFile(context, locale);
            if (FileUtils.exists(dictFile)) {
                 navigationStore = DictionaryReader.readFromFile(dictFile, navigationConfig, callback);
                if (navigationStore != null) {
                    BinaryDictionary binaryDictionary = BinaryDictionary.create(dictFile.getAbsolutePath(), navigationStore.sizeHint, navigationStore.entryCount);
                    if (binaryDictionary != null) {
                            dictionary = new DynamicDictionary(
                                    binaryDictionary.path, binaryDictionary.offset, binaryDictionary.length,
                                    false,
                                    locale, type);
                    }
                }
            }
        }
        // This runs outside the synchronized block, so the logged init_success reflects the
        // finished construction.
        reportInitStats();
    }

    public static NavigationDictionary create(Context context, Locale locale, NavigationConfig navigationConfig, NavigationCallback callback) {
        return new NavigationDictionary(context, locale, "navi_dict", navigationConfig, callback);
    }

    /**
     * Keeps only matches with a positive score whose word parses as a short. For example, "12"
     * with score 5 yields 12, while "abc" or a score of 0 is skipped. These shorts act as the keys
     * that select domains from the store.
     */
    private List<Short> toShortList(List<SuggestionInfo.SuggestedWord> suggestions) {
        List<Short> keys = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            SuggestionInfo.SuggestedWord suggestion = suggestions.get(i);
            if (suggestion.score > 0) {
                try {
                    keys.add(Short.valueOf(suggestion.word));
                }catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }
        return keys;
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own fields
     * are initialised.
     */
    protected File getDictFile(Context context, Locale locale) {
        return DictionaryFiles.getDictionaryFile(context, 4,
                0, locale);
    }

    protected String getDictName() {
        File dictFile = this.dictFile;
        if (dictFile != null) {
            // This also publishes the file name to NavigationState.onlineDictName as a side
            // effect.
            NavigationState.onlineDictName = dictFile.getName();
            return NavigationState.onlineDictName;
        } else {
            return "";
        }
    }

    public ArrayList<SuggestionInfo.SuggestedWord> suggestWords(String text, boolean popular,
                                                                boolean latest, ProximityInfo pInfo, int[] codes, int spaceIndex) {

        // When unavailable, the empty list is returned rather than touching the possibly null
        // dictionary.
        ArrayList<SuggestionInfo.SuggestedWord> suggestions = DomainListFactory.emptyList();
        if (!isAvailable()) {
            return suggestions;
        }
        suggestions = getWordSuggestions(text, popular, latest, pInfo, codes, spaceIndex);

        // No match for the whole text: retry with the last two dotted parts, then with the last one
        if (suggestions.isEmpty() && !TextUtils.isEmpty(text)) {
            // String.split drops trailing empty parts. For "abc." the array has length 1, so no
            // retry is made.
            String[] textArray = text.split("\\.");
            if (textArray.length > 1) {
                // For "a.b.c" the array has three parts, so the first retry is "b.c" and, if that
                // finds nothing, "c". For "b.c" only two parts exist, so the empty query skips
                // straight to retrying with "c".
                String query = textArray.length > 2 ? textArray[textArray.length - 2] + "." + textArray[textArray.length - 1] : "";
                if (!TextUtils.isEmpty(query)) {
                    suggestions = getWordSuggestions(query, popular, latest, pInfo, codes, spaceIndex);
                }
                if (suggestions.isEmpty()) {
                    query = textArray[textArray.length - 1];
                    if (!TextUtils.isEmpty(query)) {
                        suggestions = getWordSuggestions(query, popular, latest, pInfo, codes, spaceIndex);
                    }
                }
            }
        }
        return suggestions;
    }

    /**
     * Each domain keeps its name, score and kind. It also carries its id and the dictionary type
     * in extras, so a chosen suggestion can be traced back to its store entry. The source is this
     * dictionary, and the two -1 values are passed unchanged.
     */
    public ArrayList<SuggestionInfo.SuggestedWord> toSuggestions(List<DictionaryInfo.Domain> domainList) {
        ArrayList<SuggestionInfo.SuggestedWord> suggestions = DomainListFactory.emptyList();
        for (DictionaryInfo.Domain domain : domainList) {
            SuggestionInfo.SuggestedWord suggestion = new SuggestionInfo.SuggestedWord(
                    domain.name,
                    "",
                    domain.score,
                    domain.kind,
                    this,
                    -1,
                    -1);
            suggestion.extras.put("key_id", domain.id);
            suggestion.extras.put("key_dict_type", mDictType);
            suggestions.add(suggestion);
        }
        return suggestions;
    }

    protected ArrayList<SuggestionInfo.SuggestedWord> filterByKeys(List<SuggestionInfo.SuggestedWord> suggestions,
                                                                   String query, boolean popular, boolean latest) {
        ArrayList<SuggestionInfo.SuggestedWord> filterSuggestions = DomainListFactory.emptyList();
        // A null suggestion list or an empty query gives an empty result without consulting the
        // store.
        if (suggestions != null && !TextUtils.isEmpty(query)) {
            List<Short> keys = toShortList(suggestions);
            // The store's prefix lookup is narrowed to the keys parsed from the dictionary
            // matches.
            List<DictionaryInfo.Domain> filterDomain = navigationStore.getDomainsWithPrefix(keys, query);
            if (filterDomain.isEmpty()) {
                return filterSuggestions;
            }
            return toSuggestions(filterDomain);
        }
        return filterSuggestions;
    }

    public void updateNavigation(NavigationItem navigationItem) {
        if (!isAvailable()) {
            return;
        }
        // The item's id is recorded as recent in the store. The call is ignored while the
        // dictionary is unavailable.
        navigationStore.addRecentId(navigationItem.id);
    }

    public ArrayList<SuggestionInfo.SuggestedWord> getWordSuggestions(String text, boolean popular,
                                                                      boolean latest, ProximityInfo pInfo, int[] codes, int spaceIndex) {
        List<SuggestionInfo.SuggestedWord> suggestions = DomainListFactory.emptyList();
        if (!TextUtils.isEmpty(text)) {
            // This dereferences dictionary without a check, so callers must confirm isAvailable
            // first, as suggestWords does.
            suggestions = dictionary.getSuggestions(text, pInfo, codes, spaceIndex);
        }
        return filterByKeys(suggestions, text, popular, latest);
    }

    protected void reportInitStats() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        // getDictName also sets NavigationState.onlineDictName, so the log and that shared field
        // carry the same name.
        extras.put("dict_name", getDictName());
        extras.put("init_success", String.valueOf(isAvailable()));
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_navigation", "navigation_dict_init", "item", extras);
    }

    public ArrayList<SuggestionInfo.SuggestedWord> getAllWords() {
        if (!isAvailable()) {
            return DomainListFactory.emptyList();
        }
        // Returns every domain in the store, not only matches, converted the same way as search
        // results.
        return toSuggestions(navigationStore.getDomains());
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public String getDictType() {
        // This fixed label is independent of the type string given to the constructor.
        return "navigation";
    }

    @Override
    public boolean isAvailable() {
        // All four conditions must hold: a parsed store that reports itself valid, and a built
        // dictionary that reports itself ready.
        return navigationStore != null && navigationStore.isValid() && dictionary != null && dictionary.isReady();
    }

    @Override
    public boolean isValidWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        if (!isAvailable()) {
            return false;
        }
        // The word is encoded with the platform default charset before the store's byte lookup, so
        // the match depends on that encoding.
        byte[] wordBytes = word.getBytes();
        return navigationStore.containsDomain(wordBytes);
    }
}
