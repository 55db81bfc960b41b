/*
 * Combines a remote NavigationDictionary, a local one and config-defined domains into one ranked
 * list of navigation suggestions, and owns the blacklist, usage stats and ad-URL registry they
 * share. initialize reads the cached app config, builds the helpers, and creates the dictionaries
 * only when the navigation config is valid. onConfigLoaded rebuilds the dictionaries when a new
 * valid config differs from the old one. collectSuggestions gathers dictionary results, falls back
 * to every stored word on a miss, sorts, inserts config domains, removes blacklisted words and
 * duplicates, then attaches ad URLs.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.navigation.NavigationItem;
import com.android.inputmethod.latin.navigation.NavigationState;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.NavigationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NavigationDictionaryManager extends AbstractNavigationDictionary implements AppConfigCache.AppConfigListener {

    protected Locale locale;
    protected NavigationDictionary remoteDictionary;
    protected LocalNavigationDictionary localDictionary;

    protected BlackListStore blackList;

    protected ConfigDomainSuggester configDomainSuggester;
    protected NavigationUsageStats usageStats = null;

    protected NavigationConfig navigationConfig = null;
    protected AdDomainRegistry adDomainRegistry;

    /**
     * The context comes from AppContext rather than a parameter, and initialize runs inside the
     * constructor, so a new instance already listens for config changes.
     */
    public NavigationDictionaryManager(String DictType, Locale locale) {
        super(DictType);
        Context context = AppContext.getContext();
        initialize(context, locale);
    }

    public static boolean isNavigationLocale(Locale locale) {
        if (isSameLocale(locale)) {
            return true;
        }

        if (isLanguageMatchEnabled()) {
            return true;
        }

        return false;
    }

    private static boolean isSameLocale(Locale locale) {
        // Matches when the languages are equal and either the countries are equal or only the
        // default locale has a country. With default en_US, "en" and en_US match but en_GB does
        // not; with default "en", only a locale with an empty country matches.
        return TextUtils.equals(Locale.getDefault().getLanguage(), locale.getLanguage())
                && (TextUtils.equals(Locale.getDefault().getCountry(), locale.getCountry())
                || (TextUtils.isEmpty(locale.getCountry()) && !TextUtils.isEmpty(Locale.getDefault().getCountry())));
    }

    private void updateNavigationConfig(AppConfig appConfig) {
        // A null app config, a null navigationConfig or an equal one leaves the current value, so
        // a config without a navigation block never clears the existing one.
        if ((appConfig != null) && (appConfig.navigationConfig != null && !appConfig.navigationConfig.equals(this.navigationConfig))) {
            this.navigationConfig = appConfig.navigationConfig;
        }
    }

    private static boolean isLanguageMatchEnabled() {
        return NavigationState.isLanguageMatchEnabled();
    }

    public synchronized ArrayList<SuggestionInfo.SuggestedWord> collectSuggestions(String words, boolean add, boolean ignoreCaseCurrent,
                                                                                   ProximityInfo proximityInfo, int[] codes, int size) {
        ArrayList<SuggestionInfo.SuggestedWord> list = null;

        shouldUseNavigation();

        if (remoteDictionary != null) {
            list = remoteDictionary.suggestWords(words, add, ignoreCaseCurrent, proximityInfo, codes, size);
        }

        // Without a remote dictionary, or when it returns null, start from an empty list so local
        // results can be appended.
        if (list == null) {
            list = DomainListFactory.createList();
        }

        if ((localDictionary != null)) {
            ArrayList<SuggestionInfo.SuggestedWord> local = localDictionary.suggestWords(words, add, ignoreCaseCurrent, proximityInfo, codes, size);
            list.addAll(local);
        }

        // A miss is logged only for non-empty input. The fallback then adds every word of the
        // local dictionary, then every word of the remote one.
        boolean noResult = list.isEmpty();
        if (noResult) {
            if (!TextUtils.isEmpty(words)) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                NavigationState.fillLogParams(extras);
                TraceLogger.logEventWithExtras(AppContext.getContext(), "keyboard_navigation", "navigation_dict_miss", "item", extras);
            }

            list.addAll(getDefaultSuggestions());
        }

        Collections.sort(list, new Comparator<SuggestionInfo.SuggestedWord>() {
            @Override
            public int compare(SuggestionInfo.SuggestedWord a, SuggestionInfo.SuggestedWord b) {
                return compareWords(a, b);
            }

            public int compareWords(SuggestionInfo.SuggestedWord a, SuggestionInfo.SuggestedWord b) {
                // Words of kind 14 come first when the kinds differ, otherwise higher score first
                if (b.getKind() != a.getKind()) {
                    // Traced by sign, this places a word with flag 14 after the other one when
                    // kinds differ: it returns -1 when b has the flag, putting a first, and 1 when
                    // a has it. Otherwise scores sort descending: a scoring 5 against b scoring 3
                    // gives 3 - 5 = -2, so a comes first.
                    boolean isLocalA = a.hasFlag(14);
                    boolean isLocalB = b.hasFlag(14);

                    if (isLocalB) {
                        return -1;
                    }

                    if (isLocalA) {
                        return 1;
                    }
                }

                return b.score - a.score;
            }
        });

        // Config domains are inserted after sorting so their configured positions are not
        // reordered. They go in before blacklist and duplicate removal so those filters apply to
        // them too. Ad URLs are attached last, only to the words that remain.
        mergeConfigSuggestions(list);

        SuggestionInfo.SuggestedWord.removeBlackListed(blackList, list);
        SuggestionInfo.SuggestedWord.removeDuplicates(list);

        attachAdUrls(list);

        return list;
    }

    protected void syncConfig() {
        AppConfig appConfig = AppConfigCache.getInstance().getConfig();
        updateNavigationConfig(appConfig);
    }

    public void initialize(Context context, Locale locale) {
        this.locale = locale;
        // syncConfig must run before hasValidConfig below. Stats must exist before
        // initDictionaries, which hands usageStats to both dictionaries.
        syncConfig();

        initConfigDomains();
        AppConfigCache.getInstance().addListener(this);
        initStats();
        initBlackList();
        initAdDomains();

        if (hasValidConfig()) {
            initDictionaries(context, locale);
        }
    }

    public void onNavigationEntry(NavigationItem item) {
        // Needs initialize to have run, since usageStats is created there. Only a dictionary whose
        // mDictType equals the item's dictType is updated, and the running total is then copied to
        // NavigationState.
        usageStats.recordUsage(item.name);

        if ((remoteDictionary != null) && remoteDictionary.mDictType.equals(item.dictType)) {
            remoteDictionary.updateNavigation(item);
        }

        if ((localDictionary != null) && localDictionary.mDictType.equals(item.dictType)) {
            localDictionary.updateNavigation(item);
        }

        NavigationState.domainClickCount = usageStats.getTotalCount();
    }

    @Override
    public void onConfigLoaded(AppConfig appConfig) {
        // The old config is captured before updateNavigationConfig replaces it. This lets the
        // comparison below detect a real change, so an unchanged config does not rebuild the
        // dictionaries.
        NavigationConfig oldConfig = this.navigationConfig;
        // Config domains are rebuilt on every load, and an invalid config drops them.
        updateConfigDomains(appConfig);

        updateNavigationConfig(appConfig);

        if (hasValidConfig() && !this.navigationConfig.equals(oldConfig)) {
            Context context = AppContext.getContext();
            initDictionaries(context, locale);
        }
    }

    public void addToBlackList(String word) {
        blackList.add(word);
    }

    /**
     * The words removed from navigation suggestions; null before initialize.
     */
    public BlackListStore getBlacklist() {
        return blackList;
    }

    protected void attachAdUrls(List<SuggestionInfo.SuggestedWord> list) {
        for (int i = 0; i < list.size(); i++) {
            SuggestionInfo.SuggestedWord word = list.get(i);
            if (word != null) {
                String domain = word.word;
                // The lookup uses the suggestion text itself, which must equal a domainUrl from
                // the ad config. A null or empty ad URL leaves the word unchanged.
                String ad = adDomainRegistry.getAdUrl(domain);
                if (!TextUtils.isEmpty(ad)) {
                    word.extras.put("key_domain_ad_url", ad);
                }
            }
        }
    }

    protected void initStats() {
        usageStats = new NavigationUsageStats();
        usageStats.reload();
    }

    protected void initDictionaries(Context context, Locale locale) {
        // The remote dictionary is created only for a navigation locale, while the local one is
        // created for every locale.
        if (isNavigationLocale(locale)) {
            remoteDictionary = NavigationDictionary.create(context, locale, navigationConfig, usageStats);
        }

        localDictionary = LocalNavigationDictionary.create(context, navigationConfig, usageStats);
    }

    protected void updateConfigDomains(AppConfig appConfig) {
        // An invalid config, or one without configDomains, sets the suggester to null, which
        // mergeConfigSuggestions treats as nothing to add.
        if ((appConfig != null) && (appConfig.configDomains != null && appConfig.isValidConfig())) {
            configDomainSuggester = new ConfigDomainSuggester("config_nav", appConfig.configDomains);
        } else {
            configDomainSuggester = null;
        }
    }

    protected void mergeConfigSuggestions(List<SuggestionInfo.SuggestedWord> list) {
        if (configDomainSuggester == null) {
            return;
        }

        List<SuggestionInfo.SuggestedWord> defaultViewList = configDomainSuggester.getDefaultViewSuggestions();
        List<SuggestionInfo.SuggestedWord> matchViewList = configDomainSuggester.getDefaultSuggestions();

        if (defaultViewList.isEmpty() && (matchViewList.isEmpty())) {
            return;
        }

        // With no dictionary results, only the default-view domains are added, at the front,
        // whatever the configured positions.
        if (list.isEmpty()) {
            list.addAll(defaultViewList);
            return;
        }

        // Kinds 16 and 17 at the head of the list select the default-view domains
        SuggestionInfo.SuggestedWord firstWord = list.get(0);
        boolean defaultViewFirst = firstWord.hasFlag(16) || firstWord.hasFlag(17);
        if ((defaultViewFirst) && (!defaultViewList.isEmpty())) {
            // A negative position skips the insert, and positions beyond the end are clamped. With
            // 3 words and position 5, the domains go at index 3, after the last word.
            int pos = configDomainSuggester.getDefaultViewPosition();
            if (pos >= 0) {
                if (pos > list.size()) {
                    pos = list.size();
                }

                list.addAll(pos, defaultViewList);
            }
        } else {
            // This branch also covers a default-view head whose default-view list is empty. The
            // match-view domains are inserted at the match-view position, clamped the same way.
            int pos = configDomainSuggester.getMatchViewPosition();
            if (pos >= 0) {
                if (pos > list.size()) {
                    pos = list.size();
                }

                list.addAll(pos, matchViewList);
            }
        }
    }

    public boolean isValidRemoteWord(String suggestion) {
        boolean inRemote = false;
        if (remoteDictionary != null) {
            inRemote = remoteDictionary.isValidWord(suggestion);
        }

        return inRemote;
    }

    protected void initAdDomains() {
        adDomainRegistry = new AdDomainRegistry();
        adDomainRegistry.init();
    }

    @Override
    public void close() {
        super.close();
        // Unregistering stops onConfigLoaded from rebuilding dictionaries after close.
        AppConfigCache.getInstance().removeListener(this);

        if (remoteDictionary != null) {
            remoteDictionary.close();
        }

        if (localDictionary != null) {
            localDictionary.close();
        }
    }

    protected void initConfigDomains() {
        AppConfig appConfig = AppConfigCache.getInstance().getConfig();
        updateConfigDomains(appConfig);
    }

    protected void initBlackList() {
        blackList = new NavigationBlackList();
        blackList.load(AppContext.getContext());
    }

    public ArrayList<SuggestionInfo.SuggestedWord> getDefaultSuggestions() {
        ArrayList<SuggestionInfo.SuggestedWord> list = DomainListFactory.createList();
        if (localDictionary != null) {
            // Local words come before remote words here; the sort in collectSuggestions reorders
            // them afterwards.
            list.addAll(localDictionary.getAllWords());
        }
        if (remoteDictionary != null) {
            list.addAll(remoteDictionary.getAllWords());
        }
        return list;
    }

    public boolean shouldUseNavigation() {
        return (isLocalAvailable() || isRemoteAvailable()) && hasValidConfig();
    }

    public boolean hasValidConfig() {
        return (navigationConfig != null) && (navigationConfig.isValidConfig());
    }

    public boolean isLocalAvailable() {
        return (localDictionary != null) && localDictionary.isAvailable();
    }

    @Override
    public boolean isValidWord(String word) {
        boolean local = (localDictionary != null) && localDictionary.isValidWord(word);
        return local || isValidRemoteWord(word);
    }

    public boolean isRemoteAvailable() {
        return (remoteDictionary != null) && remoteDictionary.isAvailable();
    }

    @Override
    public void save() {
        super.save();
        // blackList.save starts a background write and returns at once, while usageStats is
        // written on the calling thread.
        if (blackList != null) {
            blackList.save();
        }

        if (usageStats != null) {
            usageStats.saveToFile();
        }
    }

}
