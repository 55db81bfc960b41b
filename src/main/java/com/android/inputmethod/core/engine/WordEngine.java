/*
 * Contract that EngineManager.createEngine fulfils with one of three providers, chosen by the
 * current engine type. InputManager hands out the active instance; the word splitters query it
 * through isInDictionary, and RnnLoadTask reloads it before calling unloadLocale with "main".
 */
package com.android.inputmethod.core.engine;

import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.navigation.dictionary.BlackListStore;
import com.bralerix.inputmethod.keyboard.input.InputConnector;

import java.util.Locale;

/**
 * 目前主要以单词候选为主的引擎
 */
public interface WordEngine {
    void initDictionary(String instanceId);

    void unloadLocale(String instanceId);

    /**
     * The SettingsReader argument exposes only the contacts dictionary setting, read fresh on each
     * call.
     */
    void loadLocale(Locale locale, SettingsReader settings);

    void setCustomValue(String key, String value);

    boolean hasWord(final String word);

    /**
     * The Khmer, Lao and Thai splitters call this once per candidate substring, so it runs many
     * times for each segmented string.
     */
    boolean isInDictionary(String word);

    boolean isInitialized();

    void setLocale(Locale locale);

    SuggestionInfo getSuggestions(SuggestionFilter filter,
                                  InputConnector inputConnector,
                                  DictionaryGroup dictionaryGroup,
                                  ProximityInfo proximityInfo, int[] codes,
                                  int keyCount, int sessionId);

    /**
     * Both edit paths receive a DictionaryGroup, which has no default dictionary when it was built
     * from a source name.
     */
    boolean addWord(String word, DictionaryGroup dictionaryGroup, String instanceId, int freq, SuggestionFilter filter);

    void deleteWord(String sequence, DictionaryGroup dictionaryGroup, String instanceId, int offset, SuggestionFilter filter);

    DictionaryGroup getDictionaryGroup(SuggestionFilter filter, SuggestionResult keyboard, InputConnector inputConnector);

    String getLocaleName();

    void finishInput();

    NavigationListener getCorrectionState();

    /**
     * The words the user removed from navigation suggestions; empty when no navigation
     * dictionary is loaded.
     */
    BlackListStore getBlacklist();

    void release();

    SuggestionInfo getSuggestionsForText(String selectedText, boolean sentenceLevel, boolean historyWordsOnly, ProximityInfo proximityInfo, int[] codes, int lastInputLength);
}
