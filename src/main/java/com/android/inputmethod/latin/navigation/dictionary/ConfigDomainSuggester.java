/*
 * Turns the domain lists of a ConfigDomains block into suggestion words. The match-view list
 * becomes words of kind 15 and the default-view list becomes words of kind 16. Each list also has
 * a position, which NavigationDictionaryManager uses to insert it. A null block or missing list
 * yields an empty list from DomainListFactory, and a missing or invalid block yields position -1.
 * The typed input is never consulted.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.bralerix.model.keyboard.ConfigDomains;

import java.util.ArrayList;
import java.util.List;

public class ConfigDomainSuggester extends AbstractNavigationDictionary {
    protected ConfigDomains configDomains;

    public ConfigDomainSuggester(String DictType, ConfigDomains configDomains) {
        super(DictType);
        this.configDomains = configDomains;
    }

    private ArrayList<SuggestionInfo.SuggestedWord> buildDomainSuggestions(List<ConfigDomains.Domain> domains, int kind) {
        ArrayList<SuggestionInfo.SuggestedWord> list = DomainListFactory.createList();

        for (int i = 0; i < domains.size(); i++) {
            ConfigDomains.Domain domain = domains.get(i);
            if (domain != null) {
                if (domain.isValidConfig()) {
                    // Scores fall with list order as 1 - i: the first domain gets 1, the second 0
                    // and the third -1, so a sort by descending score keeps the configured order.
                    // key_id records the same index i, even when null or invalid entries before it
                    // were skipped.
                    SuggestionInfo.SuggestedWord word = new SuggestionInfo.SuggestedWord(domain.domainUrl, "", 1 - i, kind, this, -1, -1);
                    word.extras.put("key_id", (short) i);
                    word.extras.put("key_dict_type", this.mDictType);
                    word.extras.put("key_domain_name", domain.domainName);
                    list.add(word);
                }
            }
        }
        return list;
    }

    public int getDefaultViewPosition() {
        int pos = -1;
        // The position requires the default-view block to pass isValidConfig, while
        // getDefaultViewSuggestions only requires its domains list to be non-null.
        if ((this.configDomains != null) && (this.configDomains.defaultViewDomains != null && this.configDomains.defaultViewDomains.isValidConfig())) {
            pos = this.configDomains.defaultViewDomains.position;
        }

        return pos;
    }

    public ArrayList<SuggestionInfo.SuggestedWord> getMatchSuggestions(String inputWord, boolean ignoreCaseCurrent, boolean add, ProximityInfo proximityInfo, int[] codes, int size) {
        ArrayList<SuggestionInfo.SuggestedWord> list = DomainListFactory.createList();

        if ((this.configDomains != null) && (this.configDomains.matchViewDomains != null && this.configDomains.matchViewDomains.domains != null))
            list = buildDomainSuggestions(this.configDomains.matchViewDomains.domains, 15);

        return list;
    }

    public int getMatchViewPosition() {
        int pos = -1;
        if ((this.configDomains != null) && (this.configDomains.matchViewDomains != null && this.configDomains.matchViewDomains.isValidConfig())) {
            pos = this.configDomains.matchViewDomains.position;
        }

        return pos;
    }

    public ArrayList<SuggestionInfo.SuggestedWord> getDefaultViewSuggestions() {
        ArrayList<SuggestionInfo.SuggestedWord> list = DomainListFactory.createList();

        if ((this.configDomains != null) && (this.configDomains.defaultViewDomains != null && this.configDomains.defaultViewDomains.domains != null))
            list = buildDomainSuggestions(this.configDomains.defaultViewDomains.domains, 16);

        return list;
    }

    public ArrayList<SuggestionInfo.SuggestedWord> getDefaultSuggestions() {
        // getMatchSuggestions ignores all of these arguments, so this returns the match-view words
        // of kind 15.
        return getMatchSuggestions(null, false, false, null, null, 0);
    }
}
