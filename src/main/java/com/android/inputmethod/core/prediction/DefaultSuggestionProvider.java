/*
 * Provides suggestions from all of the facilitator's dictionaries and learns word pairs in the
 * history dictionary. Both blocking hooks are empty, so addWord and deleteWord never write to a
 * blocking dictionary through this provider. Its dictionary group comes from the last word before
 * the cursor in languages with spaces, and otherwise from the lookup's correction.
 */
package com.android.inputmethod.core.prediction;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.internal.learning.BlockingDictionary;
import com.android.inputmethod.core.dictionary.internal.learning.HistoryDictionary;
import com.android.inputmethod.core.engine.DictionaryGroup;
import com.android.inputmethod.core.engine.suggestion.SuggestionInfoList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

public class DefaultSuggestionProvider extends BaseSuggestionProvider {

    public DefaultSuggestionProvider(Context context, DictionaryFacilitator dictionary) {
        super(context, dictionary);
    }

    @Override
    protected SuggestionInfoList getSuggestionsImpl(SuggestionFilter suggestionFilter,
                                                    InputConnector inputConnector, DictionaryGroup dictionaryGroup,
                                                    ProximityInfo proximityInfo, SuggestionSettings suggestionSettings,
                                                    int sequenceNumber) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // The whole filter is passed with the group's source name and the raw input codes. The
        // sequence number is not forwarded, and the offensive-word setting is read again here
        // instead of being taken from suggestionSettings.
        return dictionary.getSuggestionsFromAll(suggestionFilter, dictionaryGroup.sourceName, proximityInfo,
                settings.isBlockPotentiallyOffensive(), suggestionSettings.inputCodes);
    }

    @Override
    protected void addToHistoryDictionary(final HistoryDictionary historyDictionary,
                                          final String suggestion, final DictionaryGroup dictionaryGroup,
                                          final String suggestionPrevious) {
        // Records the suggestion together with the previous word as a pair.
        historyDictionary.addWord(suggestion, suggestionPrevious);
    }

    /**
     * The body is empty, so no blocking entry is ever written by this hook.
     */
    @Override
    protected void addToBlockingDictionary(final BlockingDictionary blockingDictionary,
                                           final String suggestion, final DictionaryGroup dictionaryGroup,
                                           final String suggestionPrevious) {
    }

    @Override
    protected void addToHistoryDictionaryWithLevel(HistoryDictionary historyDictionary,
                                                   String suggestion, DictionaryGroup dictionaryGroup,
                                                   String suggestionPrevious, boolean someFlag, int level) {
        // level is not used; only the frequency flag goes with the word pair.
        historyDictionary.addWord(suggestion, suggestionPrevious, someFlag);
    }

    /**
     * The body is empty, so deleteWord with confidence 3 has no blocking effect for this provider.
     */
    @Override
    protected void addToBlockingDictionaryFlagged(BlockingDictionary blockingDictionary,
                                                  String suggestion, DictionaryGroup dictionaryGroup,
                                                  String suggestionPrevious, boolean someFlag) {
    }

    @Override
    public DictionaryGroup getDictionaryGroup(SuggestionFilter suggestionFilter, SuggestionResult dictionaryLookup, InputConnector inputConnector) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings.hasSpacesInLanguage()) {
            // Asks for 2 words when the current word is complete and 1 otherwise.
            return new DictionaryGroup(inputConnector.getLastWordBeforeCursor(settings.getWordSeparators(),
                    suggestionFilter.isCompleteWord() ? 2 : 1));
        } else {
            // The EMPTY sentinel, compared by reference, gives a null source. Any other result
            // supplies its correction, so dictionaryLookup must not be null here.
            return new DictionaryGroup(SuggestionResult.EMPTY == dictionaryLookup ? null : dictionaryLookup.correction);
        }
    }
}
