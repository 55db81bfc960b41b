/*
 * Provides suggestions by querying the facilitator with the filter's query text. It learns by
 * storing only the previous word in the history and blocking dictionaries, stamped with the
 * current thread's CPU time. Its dictionary group depends on the language: the locales th, lo_LA
 * and km_KH build it from recent text, languages with spaces build it from the connector's
 * suggestions, and all others build it from an input state chosen by the lookup result. A static
 * helper returns a short list of common words per language code.
 */
package com.android.inputmethod.core.prediction;

import android.content.Context;
import android.os.SystemClock;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.internal.learning.BlockingDictionary;
import com.android.inputmethod.core.dictionary.internal.learning.HistoryDictionary;
import com.android.inputmethod.core.engine.DictionaryGroup;
import com.android.inputmethod.core.engine.suggestion.SuggestionInfoList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.InputState;
import com.android.inputmethod.latin.SuggestionFilter;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.utils.InputTextUtils;
import com.bralerix.inputmethod.keyboard.input.InputConnector;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;

import java.util.ArrayList;

public class CommonWordSuggestionProvider extends BaseSuggestionProvider {

    public CommonWordSuggestionProvider(Context context, DictionaryFacilitator dictionary) {
        super(context, dictionary);
    }

    // Frequently typed words for the given locale string; English is the fallback.
    public static ArrayList<String> getCommonWordsForLanguage(String language) {
        ArrayList<String> words = new ArrayList<>();
        if ("in".equals(language) || language.startsWith("in_")) {
            words.add("iya");
            words.add("aku");
            words.add("ya");
            words.add("ok");
            words.add("oh");
            words.add("di");
            words.add("iyo");
            words.add("y");
            words.add("gk");
            words.add("apa");
        } else if ("es".equals(language) || language.startsWith("es_")) {
            words.add("si");
            words.add("y");
            words.add("no");
            words.add("ya");
            words.add("que");
            words.add("hola");
            words.add("yo");
            words.add("pero");
            words.add("te");
            words.add("a");
        } else if ("pt".equals(language) || language.startsWith("pt_")) {
            words.add("eu");
            words.add("e");
            words.add("ta");
            words.add("não");
            words.add("oi");
            words.add("vou");
            words.add("sim");
            words.add("to");
            words.add("a");
            words.add("bom");
        } else if ("de".equals(language) || language.startsWith("de_")) {
            words.add("ja");
            words.add("ich");
            words.add("ok");
            words.add("was");
            words.add("und");
            words.add("das");
            words.add("du");
            words.add("wie");
            words.add("ne");
            words.add("aber");
        } else if ("fr".equals(language) || language.startsWith("fr_")) {
            words.add("oui");
            words.add("ok");
            words.add("je");
            words.add("tu");
            words.add("hhh");
            words.add("et");
            words.add("merci");
            words.add("mais");
            words.add("non");
            words.add("c'est");
        } else if ("ru".equals(language) || language.startsWith("ru_")) {
            words.add("я");
            words.add("а");
            words.add("ну");
            words.add("да");
            words.add("не");
            words.add("ты");
            words.add("это");
            words.add("привет");
            words.add("хорошо");
            words.add("так");
        } else if ("tl".equals(language) || language.startsWith("tl_")) {
            words.add("ok");
            words.add("wala");
            words.add("di");
            words.add("ano");
            words.add("haha");
            words.add("i");
            words.add("sige");
            words.add("sa");
            words.add("hindi");
            words.add("may");
        } else if ("ar".equals(language) || language.startsWith("ar_")) {
            words.add("لا");
            words.add("انا");
            words.add("اي");
            words.add("بس");
            words.add("مش");
            words.add("اه");
            words.add("والله");
            words.add("الله");
            words.add("انت");
            words.add("ايه");
        } else if ("iw".equals(language) || language.startsWith("iw_")) {
            words.add("אני");
            words.add("לא");
            words.add("מה");
            words.add("כן");
            words.add("זה");
            words.add("טוב");
            words.add("את");
            words.add("אז");
            words.add("אבל");
            words.add("יש");
        } else if ("fa".equals(language) || language.startsWith("fa_")) {
            words.add("سلام");
            words.add("من");
            words.add("اره");
            words.add("نه");
            words.add("تو");
            words.add("باشه");
            words.add("خب");
            words.add("ن");
            words.add("چرا");
            words.add("از");
        } else if ("ur".equals(language) || language.startsWith("ur_")) {
            words.add("انا");
            words.add("لا");
            words.add("مش");
            words.add("الله");
            words.add("م");
            words.add("ا");
            words.add("انت");
            words.add("بس");
            words.add("طب");
            words.add("هو");
        } else {
            // Fallback list for every code not matched above, English codes included.
            words.add("I");
            words.add("ok");
            words.add("I'm");
            words.add("no");
            words.add("yes");
            words.add("lol");
            words.add("oh");
            words.add("you");
            words.add("how");
            words.add("hi");
        }
        return words;
    }

    @Override
    protected SuggestionInfoList getSuggestionsImpl(SuggestionFilter suggestionFilter,
                                                    InputConnector inputConnector, DictionaryGroup dictionaryGroup,
                                                    ProximityInfo proximityInfo, SuggestionSettings suggestionSettings,
                                                    int sequenceNumber) {
        // Passes only the query text, not the whole filter, and forwards the sequence number
        // unchanged.
        return dictionary.getSuggestions(suggestionFilter.getQuery(), dictionaryGroup, proximityInfo,
                suggestionSettings, sequenceNumber);
    }

    @Override
    protected void addToHistoryDictionary(HistoryDictionary historyDictionary,
                                          String suggestion, DictionaryGroup dictionaryGroup,
                                          String suggestionPrevious) {
        // Only suggestionPrevious is recorded; suggestion and the group are not used.
        historyDictionary.addWord(suggestionPrevious);
    }

    @Override
    protected void addToBlockingDictionary(BlockingDictionary blockingDictionary,
                                           String suggestion, DictionaryGroup dictionaryGroup,
                                           String suggestionPrevious) {
        blockingDictionary.addWord(suggestionPrevious);
    }

    @Override
    protected void addToHistoryDictionaryWithLevel(HistoryDictionary historyDictionary,
                                                   String suggestion, DictionaryGroup dictionaryGroup,
                                                   String suggestionPrevious, boolean someFlag, int level) {
        // The group's default dictionary and the thread CPU time in milliseconds, cast to int, are
        // passed along with the word, and level is passed through.
        historyDictionary.addWordWithLevel(dictionaryGroup.getDefaultDictionary(),
                suggestionPrevious, someFlag, (int) SystemClock.currentThreadTimeMillis(), level);
    }

    @Override
    protected void addToBlockingDictionaryFlagged(BlockingDictionary blockingDictionary,
                                                  String suggestion, DictionaryGroup dictionaryGroup,
                                                  String suggestionPrevious, boolean someFlag) {
        // Same shape as the history call, but with a fixed last argument of 1 instead of a level.
        blockingDictionary.addBlocked(dictionaryGroup.getDefaultDictionary(),
                suggestionPrevious, someFlag, (int) SystemClock.currentThreadTimeMillis(),
                1);
    }

    @Override
    public DictionaryGroup getDictionaryGroup(SuggestionFilter suggestionFilter, SuggestionResult dictionaryLookup, InputConnector inputConnector) {
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // The th, lo_LA and km_KH checks come first, so these locales use recent text even when
        // the settings report a language with spaces.
        if (KeyboardUiUtil.isLocaleExact("th") ||
                KeyboardUiUtil.isLocaleExact("lo_LA") ||
                KeyboardUiUtil.isLocaleExact("km_KH")) {
            return new DictionaryGroup(InputTextUtils.fromRecentText(inputConnector.getRecentText()));
        } else if (settings.hasSpacesInLanguage()) {
            // Asks for 2 words when the current word is complete and 1 otherwise.
            return new DictionaryGroup(inputConnector.getSuggestions(settings.getWordSeparators(),
                    suggestionFilter.isCompleteWord() ? 2 : 1));
        } else {
            // Compares with the SuggestionResult.EMPTY instance by reference. That sentinel gives
            // InputState.forMode(0), and any other result, null included, gives InputState.EMPTY.
            return new DictionaryGroup(SuggestionResult.EMPTY == dictionaryLookup ? InputState.forMode(0) : InputState.EMPTY);
        }
    }
}
