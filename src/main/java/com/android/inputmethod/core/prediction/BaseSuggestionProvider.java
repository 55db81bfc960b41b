/*
 * Builds keyboard suggestion results on top of a DictionaryFacilitator and passes learning, locale
 * and dictionary management calls through to it. getSuggestions uses the filter to choose between
 * a typed-word path and a next-word path. Both paths fetch raw candidates through the abstract
 * getSuggestionsImpl, then reshape them by fixing case, adding an entry for the typed text,
 * sorting and adjusting the order. Subclasses also supply the four dictionary hooks that addWord
 * and deleteWord call on the history and blocking dictionaries. addWord stores the learned
 * previous word in currentWord, and a later deleteWord reaches the history hook only when it
 * passes that same word.
 */
package com.android.inputmethod.core.prediction;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.DictionaryStorage;
import com.android.inputmethod.core.dictionary.internal.learning.BlockingDictionary;
import com.android.inputmethod.core.dictionary.internal.learning.HistoryDictionary;
import com.android.inputmethod.core.engine.DictionaryGroup;
import com.android.inputmethod.core.engine.NavigationListener;
import com.android.inputmethod.core.engine.SettingsReader;
import com.android.inputmethod.core.engine.WordCaseFormatter;
import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo.SuggestedWord;
import com.android.inputmethod.core.engine.suggestion.SuggestionInfoList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.analysis.PerformanceTracker;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.navigation.NavigationFeature;
import com.android.inputmethod.latin.navigation.dictionary.BlackListStore;
import com.android.inputmethod.latin.navigation.dictionary.NavigationBlackList;
import com.android.inputmethod.latin.navigation.dictionary.NavigationManager;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.utils.ThresholdChecker;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseSuggestionProvider implements WordEngine {

    protected Context context;
    protected DictionaryFacilitator dictionary;
    /**
     * Holds the last non-empty suggestionPrevious learned by addWord. It starts empty, and
     * deleteWord requires a non-empty previous word, so deleteWord makes no history call before
     * the first successful addWord.
     */
    private String currentWord = "";

    /**
     * Adapter over the same facilitator, created once per provider and returned by
     * getCorrectionState.
     */
    private NavigationListener listener;

    public BaseSuggestionProvider(Context context, DictionaryFacilitator dictionary) {
        // Only the application context is kept, so the provider does not hold on to a
        // shorter-lived context passed in by the caller.
        this.context = context.getApplicationContext();
        this.dictionary = dictionary;
        listener = new NavigationSuggestionAdapter(dictionary);
    }

    /**
     * Typed-word path. It trims a suffix from the query, fetches candidates, decides whether the
     * input counts as a correction and whether it may be auto-corrected, then applies case, adds
     * the typed text as its own entry and sorts.
     */
    private SuggestionInfo getWordSuggestions(final SuggestionFilter suggestionFilter,
                                              final InputConnector inputConnection, final DictionaryGroup dictionaryGroup,
                                              final ProximityInfo proximityInfo, final int[] keyCodes, int sequenceNumber) {
        // Strip the trailing suffix before looking up suggestions.
        final int tokenLength = suggestionFilter.getSuffixLength();
        final String typedText = suggestionFilter.getTypedText();
        String query = typedText;
        // The query keeps the full text unless the text is longer than the suffix. For example, 6
        // characters with a suffix length of 2 give a 4-character query, while 2 characters with a
        // suffix length of 2 stay whole.
        if (tokenLength > 0 && typedText.length() > tokenLength) {
            query = typedText.substring(0, typedText.length() - tokenLength);
        }
        SuggestionFilter suggestionFilterToUse;
        SuggestionFilter suggestionFilter2;
        // With a suffix, a copy of the filter loses tokenLength characters from its end, which
        // leaves the caller's filter untouched, and getSuggestionsImpl receives that copy. Without
        // a suffix, the original filter is passed as is.
        if (tokenLength > 0) {
            suggestionFilterToUse = new SuggestionFilter(suggestionFilter);
            suggestionFilter2 = suggestionFilterToUse;
            for (int n = (tokenLength - 1); n >= 0; n--) {
                suggestionFilterToUse.deleteLastChar();
            }
        } else {
            suggestionFilter2 = suggestionFilter;
        }

        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // Settings are read from the service registry on every call, so a change to the
        // offensive-word setting applies to the next request.
        final SuggestionSettings suggestionSettings = new SuggestionSettings(settings.isBlockPotentiallyOffensive(), keyCodes);
        // Sequence number 0 is passed here. The caller's number only goes into the returned
        // SuggestionInfo.
        final SuggestionInfoList suggestionInfoList = getSuggestionsImpl(suggestionFilter2, inputConnection, dictionaryGroup, proximityInfo, suggestionSettings, 0);

        final SuggestedWord firstSuggestion = suggestionInfoList.isEmpty() ? null : suggestionInfoList.first();
        final String firstWord = firstSuggestion == null ? null : firstSuggestion.word;
        final boolean isCapitalized = firstSuggestion != null && firstSuggestion.isCapitalized;
        // A first candidate carrying flag 7 turns auto-correction off below.
        final boolean isNumberText = firstSuggestion != null && firstSuggestion.hasFlag(7);
        // This may be null, and the auto-correct check below treats null as allowed.
        final Boolean autoCorrectAllowed = suggestionInfoList.isValidTypedWord();

        String typedWord = null;
        if (!suggestionInfoList.isEmpty() && suggestionInfoList.first().hasFlag(3)) {
            typedWord = suggestionInfoList.first().word;
        }
        boolean correction;
        // A correction is assumed in two cases: the top candidate carries flag 3 with a word other
        // than the query, or the query has at least two characters and either the top candidate is
        // capitalized or the query is in no dictionary. Example: the query "teh", missing from the
        // dictionaries, gives true, while a one-character query with no flagged top candidate
        // gives false.
        if ((typedWord != null && !typedWord.equals(query)) || (query.length() > 1 && (isCapitalized || !dictionary.isWordInDictionaries(query, suggestionFilter.isFirstCharUpper())))) {
            correction = true;
        } else {
            correction = false;
        }
        boolean autoCorrect;
        // Auto-correction needs all of the following: suggestions enabled, a correction, a
        // complete word with candidates, no punctuation prefix, not right after a space or at
        // sentence end, a main dictionary, and a first candidate without flag 7. The top candidate
        // must then also pass the volume threshold against the query.
        if (settings.isSuggestionEnabled()
                && correction
                && suggestionFilter.isCompleteWord() && !suggestionInfoList.isEmpty()
                && !suggestionFilter.hasPunctuationPrefix()
                && !suggestionFilter.isAfterSpace()
                && !suggestionFilter.isSentenceEnd()
                && dictionary.hasMainDictionary()
                && !isNumberText) {
            final boolean allowsToBeAutoCorrect = autoCorrectAllowed != null ? autoCorrectAllowed : true;
            autoCorrect = ThresholdChecker.passesThreshold(suggestionInfoList.first(), query, settings.getVolumeThreshold()) && allowsToBeAutoCorrect;
        } else {
            autoCorrect = false;
        }

        ArrayList<SuggestedWord> suggestions = DomainListFactory.toList(suggestionInfoList);

        final int suggestionsSize = suggestions.size();
        // Caps modes 5 and 1 count as first-letter capitals, and 7 and 3 count as all capitals, in
        // addition to the filter's own flags.
        final boolean firstCharUpper = suggestionFilter.isFirstCharUpper() || suggestionFilter.getCapsMode() == 5 || suggestionFilter.getCapsMode() == 1;
        final boolean allUpper = suggestionFilter.isAllCapsInput() || suggestionFilter.getCapsMode() == 7 || suggestionFilter.getCapsMode() == 3;
        // Candidates are rewritten when any case rule applies or a suffix was cut, because the
        // formatter also receives the suffix length.
        if (firstCharUpper || allUpper || tokenLength != 0) {
            for (int i = 0; i < suggestionsSize; ++i) {
                suggestions.set(i,
                        WordCaseFormatter.applyCaseAndPadding(suggestions.get(i),
                                dictionary.getLocale(), allUpper, firstCharUpper,
                                tokenLength));
            }
        }

        // The typed text is added as its own entry with score Integer.MAX_VALUE and the user-typed
        // dictionary type, so it is present even when the dictionaries return nothing.
        // First-letter case wins over all-caps: "hello" becomes "Hello" when both apply, and
        // becomes "HELLO" only when all-caps applies alone.
        if (!TextUtils.isEmpty(typedText)) {
            final String applyCaseAndPadding = firstCharUpper
                    ? typedText.substring(0, 1).toUpperCase() + typedText.substring(1)
                    : allUpper ? typedText.toUpperCase() : typedText;
            suggestions.add(0, new SuggestedWord(applyCaseAndPadding, "", Integer.MAX_VALUE,
                    0, DictionaryBase.DICTIONARY_USER_TYPED,
                    -1, -1));
        }

        SuggestedWord.sort(suggestions);

        // When the top suggestion differs from the typed text only in case, swap the first two entries.
        if (isCapitalized
                && autoCorrect && typedText.equalsIgnoreCase(firstWord)) {
            // This runs after sorting, so it exchanges whatever the sort placed at positions 0 and
            // 1. With a single entry nothing moves.
            if (suggestions.size() > 1) {
                SuggestedWord autoCorrectWordSuggestion1 = suggestions.get(0);
                SuggestedWord autoCorrectWordSuggestion2 = suggestions.get(1);
                suggestions.set(0, autoCorrectWordSuggestion2);
                suggestions.set(1, autoCorrectWordSuggestion1);
            }
        }
        // Correction is passed inverted as the second flag, and the sixth flag is true while the
        // word is not yet complete. autoCorrectAllowed is passed along unchanged, null included.
        return new SuggestionInfo(suggestions, !correction,
                autoCorrect, false, false,
                !suggestionFilter.isCompleteWord(),
                sequenceNumber, autoCorrectAllowed);
    }

    /**
     * Next-word path. There is no suffix handling and no auto-correction, only case formatting, a
     * check against repeating the preceding word, sorting, and removal of very low scores.
     */
    private SuggestionInfo getNextWordSuggestions(final SuggestionFilter suggestionFilter,
                                                  final InputConnector inputConnection, final DictionaryGroup dictionaryGroup,
                                                  final ProximityInfo proximityInfo, final int[] keyCodes, int sequenceNumber) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        final SuggestionSettings suggestionSettings = new SuggestionSettings(settings.isBlockPotentiallyOffensive(), keyCodes);
        final SuggestionInfoList suggestionInfoList = getSuggestionsImpl(suggestionFilter, inputConnection, dictionaryGroup, proximityInfo, suggestionSettings, 0);

        ArrayList<SuggestedWord> suggestions = DomainListFactory.toList(suggestionInfoList);
        final int suggestionsCount = suggestions.size();
        // Unlike the typed-word path, first-letter capitals come from isAutoCapitalized rather
        // than isFirstCharUpper. Caps modes 5, 1, 7 and 3 are read the same way as in that path.
        final boolean isFirstCharCapitalized = suggestionFilter.isAutoCapitalized() || suggestionFilter.getCapsMode() == 5 || suggestionFilter.getCapsMode() == 1;
        final boolean isAllUpperCase = suggestionFilter.isAllCapsInput() || suggestionFilter.getCapsMode() == 7 || suggestionFilter.getCapsMode() == 3;
        if (isFirstCharCapitalized || isAllUpperCase) {
            for (int i = 0; i < suggestionsCount; ++i) {
                suggestions.set(i,
                        WordCaseFormatter.applyCaseAndPadding(suggestions.get(i),
                                dictionary.getLocale(), isAllUpperCase, isFirstCharCapitalized, 0));
            }
        }

        // Do not offer the preceding word again as the top prediction.
        if (suggestions.size() > 1
                && TextUtils.equals(suggestions.get(0).word,
                suggestionFilter.getPrecedingWord())) {
            // remove(0) returns the first entry, and add puts it back at index 1. The size check
            // leaves a lone entry in place.
            suggestions.add(1, suggestions.remove(0));
        }
        SuggestedWord.sort(suggestions);

        // The loop walks backwards so that removing an entry never shifts one not yet checked. Any
        // score below -2,000,000,000 is dropped.
        for (int i = suggestions.size() - 1; i >= 0; i--) {
            if (suggestions.get(i).score < -2000000000) {
                suggestions.remove(i);
            }
        }

        // The sequence number here is the one getSuggestions passed in, not the 0 used for the
        // candidate fetch.
        return new SuggestionInfo(suggestions, true, false, false, false, false, sequenceNumber);
    }

    @Override
    public SuggestionInfo getSuggestions(SuggestionFilter suggestionFilter,
                                         InputConnector inputConnection, DictionaryGroup dictionaryGroup,
                                         ProximityInfo proximityInfo, int[] keyCodes,
                                         int sequenceNumber, int updateNumber) {

        // Elapsed time since boot is measured around each path and reported separately for
        // next-word and typed-word requests.
        final long startTime = SystemClock.elapsedRealtime();

        final SuggestionInfo suggestionInfo;
        // updateNumber, not sequenceNumber, becomes the sequence number of the result.
        if (suggestionFilter.isNextWordPrediction()) {
            suggestionInfo = getNextWordSuggestions(suggestionFilter, inputConnection, dictionaryGroup,
                    proximityInfo, keyCodes, updateNumber);
            PerformanceTracker.getInstance().recordNextWord(SystemClock.elapsedRealtime() - startTime);
        } else {
            suggestionInfo = getWordSuggestions(suggestionFilter, inputConnection, dictionaryGroup,
                    proximityInfo, keyCodes, updateNumber);
            PerformanceTracker.getInstance().recordWord(SystemClock.elapsedRealtime() - startTime);
        }
        return suggestionInfo;
    }

    @Override
    public SuggestionInfo getSuggestionsForText(String word, boolean isAllUpperCase,
                                                boolean isFirstCharCapitalized, ProximityInfo proximityInfo, int[] xCoordinates,
                                                int sequenceNumber) {
        // Returns null unless the navigation feature is on and a navigation dictionary is
        // registered. Otherwise it returns the navigation manager's suggestions, or an empty list
        // when the manager returns null, with sequence number 0.
        NavigationManager navigationManager = (NavigationManager) dictionary.getDictionary("navigation");
        if (NavigationFeature.isNavigationFeatureOn() && navigationManager != null) {
            ArrayList<SuggestedWord> suggestions = DomainListFactory.createEmpty();
            ArrayList<SuggestedWord> suggestionsList = navigationManager.collectSuggestions(word,
                    isFirstCharCapitalized, isAllUpperCase, proximityInfo,
                    xCoordinates, sequenceNumber);
            if (suggestionsList != null) {
                suggestions.addAll(suggestionsList);
            }
            return new SuggestionInfo(suggestions, true, false, false, false, false, 0);
        }
        return null;
    }

    /**
     * Fetches raw candidates. Both suggestion paths call it with sequence number 0.
     */
    protected abstract SuggestionInfoList getSuggestionsImpl(
            SuggestionFilter suggestionFilter, InputConnector inputConnection,
            DictionaryGroup dictionaryGroup, ProximityInfo proximityInfo,
            SuggestionSettings suggestionSettings, int sequenceNumber);

    /**
     * Hook that deleteWord calls when the previous word matches the last word learned by addWord.
     */
    protected abstract void addToHistoryDictionary(HistoryDictionary historyDictionary,
                                                   String suggestion, DictionaryGroup dictionaryGroup, String suggestionPrevious);

    /**
     * Hook that addWord calls when a blocking dictionary is registered.
     */
    protected abstract void addToBlockingDictionary(BlockingDictionary blockingDictionary,
                                                    String suggestion, DictionaryGroup dictionaryGroup, String suggestionPrevious);

    /**
     * Hook that addWord calls with level 1, where someFlag is true when the previous word has a
     * positive frequency.
     */
    protected abstract void addToHistoryDictionaryWithLevel(HistoryDictionary historyDictionary,
                                                            String suggestion, DictionaryGroup dictionaryGroup,
                                                            String suggestionPrevious, boolean someFlag, int level);

    /**
     * Hook that deleteWord calls for confidence 3, always with someFlag true.
     */
    protected abstract void addToBlockingDictionaryFlagged(BlockingDictionary blockingDictionary,
                                                           String suggestion, DictionaryGroup dictionaryGroup,
                                                           String suggestionPrevious, boolean someFlag);

    @Override
    public void initDictionary(String mainDictionaryName) {
        // Only the user dictionary is loaded here, under the main dictionary's name. Without a
        // user dictionary the call does nothing.
        final DictionaryStorage userDict =
                (DictionaryStorage) dictionary.getDictionary("user");
        if (userDict != null) {
            userDict.load(mainDictionaryName);
        }
    }

    @Override
    public void finishInput() {
    }

    @Override
    public void setCustomValue(String registerName, String valueName) {
        dictionary.reloadDictionary(registerName, valueName);
    }

    @Override
    public void setLocale(Locale localeString) {
        dictionary.setLocale(localeString);
    }

    @Override
    public void loadLocale(Locale localeString, SettingsReader settingsReader) {
        dictionary.setLocaleAndSettings(localeString, settingsReader);
    }

    @Override
    public boolean isInitialized() {
        // True only when a user dictionary is registered and reports itself loaded.
        final DictionaryStorage userDict =
                (DictionaryStorage) dictionary.getDictionary("user");
        if (userDict == null || !userDict.isLoaded()) {
            return false;
        }
        return true;
    }

    /**
     * Learns a committed word, a word no dictionary knows (frequency zero or less) included.
     * Returns false without learning when suggestionPrevious is empty.
     */
    @Override
    public boolean addWord(String word, DictionaryGroup dictionaryGroup, String suggestionPrevious,
                           int confidence, SuggestionFilter suggestionFilter) {
        if (TextUtils.isEmpty(suggestionPrevious)) {
            return false;
        }

        // Stored first, so a later deleteWord matches this value.
        this.currentWord = suggestionPrevious;
        // A frequency of zero or less sends false to the history hook, and a positive frequency
        // sends true.
        final int frequency = dictionary.getFrequency(suggestionPrevious);

        final HistoryDictionary historyDictionary =
                (HistoryDictionary) dictionary.getDictionary("history");
        if (historyDictionary != null) {
            addToHistoryDictionaryWithLevel(historyDictionary, word,
                    dictionaryGroup, suggestionPrevious, frequency > 0, 1);
        }

        // Each dictionary is looked up by name and skipped when absent. The method still returns
        // true when neither dictionary is present.
        final BlockingDictionary blockingDictionary =
                (BlockingDictionary) dictionary.getDictionary("blocking");
        if (blockingDictionary != null) {
            addToBlockingDictionary(blockingDictionary, word, dictionaryGroup, suggestionPrevious);
        }
        return true;
    }

    @Override
    public void release() {
        dictionary.flushHotDictionary();
    }

    @Override
    public void unloadLocale(String localeString) {
        dictionary.reloadDictionaryType(localeString);
    }

    @Override
    public boolean isInDictionary(String word) {
        return dictionary.isValidWord(word);
    }

    @Override
    public void deleteWord(String word, DictionaryGroup dictionaryGroup, String suggestionPrevious,
                           int confidence, SuggestionFilter suggestionFilter) {
        // Confidence 2 or an empty previous word skips everything. The history hook runs only when
        // the previous word equals currentWord from the last addWord. Confidence 3 also reaches
        // the blocking hook, whether or not that match holds.
        if (confidence != 2 && !TextUtils.isEmpty(suggestionPrevious)) {
            if (suggestionPrevious.equals(currentWord)) {
                final HistoryDictionary historyDictionary =
                        (HistoryDictionary) dictionary.getDictionary("history");
                if (historyDictionary != null) {
                    addToHistoryDictionary(historyDictionary, word,
                            dictionaryGroup, suggestionPrevious);
                }
            }

            if (confidence == 3) {
                final BlockingDictionary blockingDictionary =
                        (BlockingDictionary) dictionary.getDictionary("blocking");
                if (blockingDictionary != null) {
                    addToBlockingDictionaryFlagged(blockingDictionary, word,
                            dictionaryGroup, suggestionPrevious, true);
                }
            }
        }
    }

    @Override
    public String getLocaleName() {
        // The result is the facilitator's dictionary debug info.
        return dictionary.getDictionaryDebugInfo();
    }

    @Override
    public boolean hasWord(String word) {
        return dictionary.hasDictionary(word);
    }

    @Override
    public final NavigationListener getCorrectionState() {
        return listener;
    }

    /**
     * The navigation dictionary's black list. Without a loaded navigation dictionary an empty
     * list is returned, so nothing counts as blocked.
     */
    @Override
    public BlackListStore getBlacklist() {
        NavigationManager navigationManager = (NavigationManager) dictionary.getDictionary("navigation");
        if (navigationManager != null && navigationManager.getBlacklist() != null) {
            return navigationManager.getBlacklist();
        }
        return new NavigationBlackList();
    }

}
